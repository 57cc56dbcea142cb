/*
 * Encrypts a string with an RSA public key supplied by a native library and returns the ciphertext
 * as Base64 text, or null when any step fails.
 */
package com.telvitec.jinuary.usershop.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

@SuppressLint("TrulyRandom")
public class RSA {
	
	static{
		System.loadLibrary("yummy");
	}

	 public static native String getKey();  
	
	// 使用本地库提供的公钥加密，失败时返回 null
	public static String encrypt(String data) {
		String s = null;
		try {
			PublicKey pubKey = createPublicKey("RSA", getKey());
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			// PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, e.g. 245
			// bytes for a 2048-bit key; longer input throws and encrypt returns null.
			byte[] cipherText = cipher.doFinal(data.getBytes("UTF-8"));
			// Base64.DEFAULT inserts line breaks in long output and ends it with a newline.
			s = new String(Base64.encode(cipherText, Base64.DEFAULT)); 
		} catch (Exception e) {
		}
		return s; 
	}

	private static PublicKey createPublicKey(String type, String key)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] keyBytes;
		keyBytes = Base64.decode(key, Base64.DEFAULT);

		X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
		KeyFactory kf = KeyFactory.getInstance(type);
		return kf.generatePublic(spec);
	}
}
