/*
 * Hashes a string with MD5 and writes the digest as hex, two digits per byte.
 */
package com.dalmeza.guanker.handler;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil {

	/** MD5 of the UTF-8 bytes of s as 32 lower-case hex digits. */
	public static String getMD5forString(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xf after the shift drops the sign bits of negative bytes: byte
				// 0xff (-1) gives f and f, and 0x0a gives 0 and a, so each byte yields two digits.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
