package com.peltalor.util.dingo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The dingo log player application, configured as the "DingoApp" bean of its Spring context: the
 * log players and the directory holding their logs. show() opens the player window; refreshLog()
 * replays the logs without a window and writes them back.
 */
public class DingoApp {

	private static final Logger logger = Logger.getLogger(DingoApp.class);

	/**
	 * Empty until setPlayers is called, so the loops over players do nothing before then.
	 */
	private LogPlayer[] players = new LogPlayer[0];

	private File logDirectory = new File(".");

	/**
	 * In server mode entries are replayed at the pace of their timestamps.
	 */
	private boolean serverMode;

	private LogComponent logComponent;

	public void setPlayers(LogPlayer[] players) {
		this.players = players;
	}

	public void setLogDirectory(String logDirectory) {
		this.logDirectory = new File(logDirectory);
	}

	public void setServerMode(boolean serverMode) {
		this.serverMode = serverMode;
	}

	/**
	 * Builds and shows the player window on the event thread. In server mode the log is fed into
	 * the table in real time, otherwise it is loaded at once.
	 */
	public void show() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Dingo - " + logDirectory.getAbsolutePath());
				// Closing the window ends the whole JVM, the replay thread included.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				final WarningPanel warnings = new WarningPanel(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						chooseDirectory();
					}
				});
				warnings.setText(logDirectory.getAbsolutePath());
				logComponent = new LogComponent(players, logDirectory, warnings);
				frame.setJMenuBar(createMenuBar(frame));
				frame.getContentPane().setLayout(new BorderLayout());
				frame.getContentPane().add(logComponent, BorderLayout.CENTER);
				frame.getContentPane().add(warnings, BorderLayout.SOUTH);
				frame.setSize(900, 700);
				frame.setVisible(true);
				if (serverMode) {
					// Replay waits between entries, so it runs on its own thread to keep the event
					// thread free.
					new Thread(new Runnable() {
						public void run() {
							try {
								logComponent.replay();
							} catch (Exception e) {
								logger.error("Dingo replay failed", e);
								warnings.showWarning(e.toString());
							}
						}
					}, "dingo-replay").start();
				} else {
					// Loading everything at once happens on the event thread.
					logComponent.reload(logDirectory);
				}
			}
		});
	}

	private JMenuBar createMenuBar(final JFrame frame) {
		JMenuBar menuBar = new JMenuBar();
		JMenu file = new JMenu("File");
		JMenuItem open = new JMenuItem("Open log directory...");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseDirectory();
			}
		});
		JMenuItem save = new JMenuItem("Save log to directory...");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File dir = askDirectory();
				if (dir != null) {
					logComponent.loadFile(dir);
				}
			}
		});
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.dispose();
				System.exit(0);
			}
		});
		file.add(open);
		file.add(save);
		file.addSeparator();
		file.add(exit);
		menuBar.add(file);
		return menuBar;
	}

	private void chooseDirectory() {
		File dir = askDirectory();
		if (dir != null) {
			logDirectory = dir;
			logComponent.reload(dir);
		}
	}

	private File askDirectory() {
		// The chooser opens at the current log directory. A cancelled dialog returns null.
		JFileChooser chooser = new JFileChooser(logDirectory);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(logComponent) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;
	}

	/**
	 * Reads every entry of the players' logs in sequence order, plays each enabled one (at the pace
	 * of the log in server mode) and writes them all back to the log directory.
	 */
	public void refreshLog() throws Exception {
		List<LogEntry> entries = new ArrayList<LogEntry>();
		for (LogPlayer player : players) {
			player.canRead(logDirectory);
		}
		long sequence = 0;
		// Runs until no player reports itself ready.
		while (isReady()) {
			LogEntry entry = null;
			for (LogPlayer player : players) {
				if (player.isReady()) {
					// The sequence is narrowed to int for the lookup.
					entry = player.getItemAt((int) sequence);
					if (entry != null) {
						break;
					}
				}
			}
			// Gaps in the sequence cost one empty pass each, as in LogComponent.nextItem.
			if (entry == null) {
				sequence++;
			} else {
				entries.add(entry);
			}
		}
		// -1 means no dated entry has been seen yet. The first dated entry sets the time base and
		// plays at once.
		long firstLogTime = -1;
		long start = System.currentTimeMillis();
		int failed = 0;
		for (LogEntry entry : entries) {
			// Disabled entries are neither played nor counted as failed. They are still counted in
			// the total and written back.
			if (!entry.isEnabled()) {
				continue;
			}
			// An entry without a date plays at once and does not move the time base.
			if (serverMode && entry.getHeader().getDate() != null) {
				long logTime = entry.getHeader().getDate().getTime();
				if (firstLogTime < 0) {
					firstLogTime = logTime;
				}
				// Logged offset minus elapsed time. For example, an entry logged 5000 ms after the
				// first, with 3000 ms already passed, waits 2000 ms. A negative result means
				// playback is behind, and the entry plays at once.
				long wait = (logTime - firstLogTime) - (System.currentTimeMillis() - start);
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
			boolean played = entry.play();
			if (!played) {
				failed++;
				entry.setFailureReason("play failed");
			}
			logger.info((played ? "played " : "FAILED ") + entry.getHeader().getSequence() + " " + entry);
			System.out.println((played ? "played " : "FAILED ") + entry.getHeader().getSequence() + " " + entry);
		}
		System.out.println(entries.size() + " entries replayed from " + logDirectory.getAbsolutePath() + ", " + failed + " failed");
		writeBack(entries);
	}

	private boolean isReady() {
		for (LogPlayer player : players) {
			if (player.isReady()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each player's log is rewritten with the entries it played.
	 */
	private void writeBack(List<LogEntry> entries) throws IOException {
		// Every player is reloaded before any entry is written. Each entry then goes back through
		// its own player.
		for (LogPlayer player : players) {
			MessageLogger.getLogs().put(player.getDisplayName(), new NamedCount(player.getDisplayName(), 10));
			player.load(logDirectory);
		}
		for (LogEntry entry : entries) {
			entry.getLogPlayer().writeItem(entry);
		}
		MessageLogger.closeAll();
	}
}
