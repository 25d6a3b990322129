package com.peltalor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import org.apache.log4j.Logger;

/**
 * Plays the alert sounds. Each sound is loaded once under its id; playing is queued and done one
 * sound after the other on a thread of its own, so a caller never waits for a sound.
 */
public class PlaySoundsManager {

	private static final Logger logger = Logger.getLogger(PlaySoundsManager.class);

	private static PlaySoundsManager instance;

	/**
	 * Read and written under its own lock, since loading and queuing can run on different threads.
	 */
	private final Map<Integer, byte[]> sounds = new HashMap<Integer, byte[]>();

	private final ExecutorService player = Executors.newSingleThreadExecutor(new NamedThreadFactory("PlaySounds"));

	private PlaySoundsManager() {
	}

	public static synchronized PlaySoundsManager getInstance() {
		if (instance == null)
			instance = new PlaySoundsManager();
		return instance;
	}

	/**
	 * Loads the sound at the url under the id given; a null url removes the sound of that id.
	 */
	public void loadSound(Integer soundId, URL url) {
		if (url == null) {
			synchronized (sounds) {
				sounds.remove(soundId);
			}
			return;
		}
		try {
			InputStream in = url.openStream();
			// The whole file is kept as bytes so every play can open a fresh stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				StreamUtils.copy(in, out);
			} finally {
				in.close();
			}
			synchronized (sounds) {
				sounds.put(soundId, out.toByteArray());
			}
		} catch (Exception e) {
			// On failure, the sound loaded earlier under that id stays.
			logger.warn("Unable to load sound " + soundId + " from " + url, e);
		}
	}

	/**
	 * Plays the sound of the id given after those queued before it; nothing when no sound is
	 * loaded under that id.
	 */
	public void queuePlay(final int soundId) {
		final byte[] data;
		synchronized (sounds) {
			// The bytes are taken at queue time, so a later reload does not change a sound already
			// queued.
			data = sounds.get(Integer.valueOf(soundId));
		}
		if (data == null)
			return;
		player.execute(new Runnable() {
			public void run() {
				play(data);
			}
		});
	}

	private void play(byte[] data) {
		try {
			AudioInputStream stream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
			final Clip clip = AudioSystem.getClip();
			final Object done = new Object();
			clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP) {
					synchronized (done) {
						done.notifyAll();
					}
				}
			});
			clip.open(stream);
			synchronized (done) {
				// Started while holding the lock, so the STOP notify cannot run before wait
				// releases the lock and be missed.
				clip.start();
				// Waits at most 10 seconds; the clip is then closed even if it is still playing.
				done.wait(10000);
			}
			clip.close();
		} catch (Exception e) {
			logger.warn("Unable to play sound", e);
		}
	}
}
