/*
 * Turns a text into a stored form chosen per constant: letters for PATS_SPECIAL, the text
 * unchanged for NO_ENCRYPTION, and a hex digest otherwise, with SSHA256 first appending MAGIC_SALT
 * and hashing a shifted UTF-16 byte form. fromName maps an external name to a constant and falls
 * back to PATS_SPECIAL.
 */
package com.peltalor.stas;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public enum EncryptionType
{
	/**
	 * The first argument is the external name matched by fromName; the second is the MessageDigest
	 * algorithm handed to digest.
	 */
	PATS_SPECIAL("PATS", ""), 
	SHA256("SHA-256", "SHA-256"), 
	SSHA256("SSHA-256", "SHA-256"), 
	SHAPATS("SHAPATS", ""), 
	NO_ENCRYPTION("PPT", "PPT");
	
	private static final EncryptionType DEFAULT = PATS_SPECIAL;
	private static final String MAGIC_SALT = "MAGIC_SALT_PLACEHOLDER";
	
	private String name;
	private String algorithm;
	
	EncryptionType(String name, String algorithm)
	{
		this.name = name;
		this.algorithm = algorithm;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getAlgorithm()
	{
		return algorithm;
	}
	
	public String encrypt(String text) throws NoSuchAlgorithmException
	{
		// Null or empty input gives null for every constant, before any hashing.
		if (text == null || text.length() == 0)
			return null;
		
		switch (this)
		{
			case PATS_SPECIAL:
				return encodePats(text);
			case NO_ENCRYPTION:
				return text;
			case SSHA256:
				text += MAGIC_SALT;
				try {
					byte[] b = text.getBytes("UTF-16");
					// Drops the byte order mark and the first byte, padding one zero byte at the end.
					return digest(Arrays.copyOfRange(b, 3, b.length+1), getAlgorithm()).toUpperCase();
				} catch (UnsupportedEncodingException e) {
					// Fall through.
				}
			default:
				break;
		}
		
		// Reached by SHA256, by SHAPATS, and by SSHA256 when UTF-16 is unavailable (with the salt
		// already appended); hashes the default-charset bytes and gives lowercase hex.
		return digest(text.getBytes(), getAlgorithm());
	}
	
	/**
	 * Encodes the text up to the first space by XOR-stirring each character
	 * with the key and mapping the result onto a letter.
	 */
	private static String encodePats(String plain)
	{
		String key = "ENCODING_KEY_PLACEHOLDER";
		int keyLen = key.length();
		
		int spacePos = plain.indexOf( 32 );
	    // Only the characters before the first space (char 32) are encoded; for "ab cd" maxLen is
	    // 2, and a leading space gives an empty result.
	    int maxLen = ( spacePos > plain.length() || spacePos < 0 ) ? plain.length() : spacePos;
	    
	    char[] code = new char[ maxLen ];
	    
	    for ( int keyPos = 0, pos = 0; pos < maxLen; ++pos, ++keyPos )
	    {
	      if ( keyPos == keyLen )
	        keyPos = 0;
	      
	      char chPlain = plain.charAt( pos );
	      char chCode = chPlain;
	      
	      // Each character is XORed keyLen / 3 times with successive key characters plus one,
	      // starting at keyPos and wrapping once past the key's end.
	      for ( int stir = 0; stir < keyLen / 3; ++stir )
	          chCode = (char)( chCode ^ ( key.charAt( ( stir + keyPos >= keyLen ) ? ( stir + keyPos - keyLen ) : ( stir + keyPos ) ) + 1 ) );
	      
	             
	      // A char is unsigned, so this fires only when the stirring left zero.
	      if ( chCode <= 0 )
	        chCode = key.charAt( keyPos );
	           
	      int value = chCode % 52;
	             
	      // Remainders 0 to 25 become 'A' to 'Z' and 26 to 51 become 'a' to 'z'; for example 100 %
	      // 52 = 48, and 48 + 71 = 119, which is 'w'.
	      chCode = (char)( value + ( ( value < 26 ) ? 65 : 71 ) );
	      code[pos] = chCode;
	    }
	    return new String(code);
	}
	
	/**
	 * Hashes the input with the given algorithm and returns
	 * the digest as a zero-padded hex string.
	 */ 
	private static String digest(byte[] in, String hashAlgorithm) throws NoSuchAlgorithmException
	{
		MessageDigest messageDigest = MessageDigest.getInstance(hashAlgorithm);

		messageDigest.update(in);
		byte[] data = messageDigest.digest();

		// BigInteger drops leading zero digits, so a first byte of 0x0A gives "a" until padded
		// back to "0a"; a SHA-256 result ends at 64 characters.
		String hexString = new BigInteger(1, data).toString(16);

		int requiredLength = data.length * 2;

		if(hexString.length() < requiredLength)
		{
		   int prefixSize = requiredLength - hexString.length();

		   for(int i=0; i<prefixSize; i++)
		      hexString = "0" + hexString;
		}
		return (hexString);
	}
	
	public static EncryptionType fromName(String name)
	{
		for(EncryptionType encType : values())
		{
			if(encType.getName().equals(name))
				return encType;
		}
		// Matching is exact on the external name; an unknown or null name gives PATS_SPECIAL.
		return DEFAULT;
	}
	
	public static EncryptionType getDefault()
	{
		return DEFAULT;
	}
}
