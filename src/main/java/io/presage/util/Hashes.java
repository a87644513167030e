/*
 * Hashes a string with the named MessageDigest algorithm and returns lowercase hex, or null when
 * the algorithm is unavailable.
 */
package io.presage.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashes {

	public static String hash(String s, String algorithm) {
		String hash = null;
		try {
			final MessageDigest md = MessageDigest.getInstance(algorithm);
			final byte[] digest = md.digest(s.getBytes());
			final StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Adding 0x100 forces three hex digits, and dropping the first digit keeps a
				// leading zero: 0x0a gives "10a", then "0a".
				hex.append(Integer
						.toHexString(0x0100 + (digest[i] & 0x00FF)).substring(1,
								3));
			}
			hash = hex.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}

	public static String md5(String s) {
		return hash(s, "MD5");
	}

}
