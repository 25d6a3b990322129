package com.peltalor.util.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * An output stream that encrypts (AES in counter mode) what is written to it before passing it
 * on. Each stream makes a key of its own, which it does not keep anywhere: what it writes cannot
 * be read back from the file.
 */
public class EncryptingOutputStream extends FilterOutputStream {

	private final Cipher cipher;

	public EncryptingOutputStream(OutputStream out) throws IOException {
		super(out);
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			SecretKey key = generator.generateKey();
			// A fresh random IV for each stream, 16 bytes to match the AES block size.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		} catch (GeneralSecurityException e) {
			throw new IOException("Unable to set up encryption", e);
		}
	}

	@Override
	public void write(int b) throws IOException {
		// Sent through the array method because FilterOutputStream.write(int) would pass the plain
		// byte straight on.
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// update returns null when it has no output, for example on a zero-length write.
		byte[] encrypted = cipher.update(b, off, len);
		if (encrypted != null)
			out.write(encrypted);
	}
}
