/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.telvitec.jinuary.common.ui;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {

	/** MD5 of the UTF-8 bytes as 32 lowercase hex digits. */
	public static String sign(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, printed as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The checked exception becomes an unchecked one; MD5 is a digest every Java platform
			// is required to provide.
			throw new IllegalStateException(e);
		}
	}
}
