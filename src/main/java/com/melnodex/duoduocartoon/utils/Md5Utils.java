/*
 * Computes MD5 digests of strings, in a named charset or the platform default, or of raw bytes,
 * and returns the full 16 bytes, the middle 8 bytes, or a lowercase hex string. Each entry point
 * gets its own digest object from getDigest, so concurrent calls never share a digest in progress.
 * Null or empty input returns null before any hashing, and md5Hex returns "" instead.
 */
package com.melnodex.duoduocartoon.utils;

import base.core.app.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/**
	 * Only a prototype, created lazily under getDigest's lock; it is cloned and never used to hash
	 * directly.
	 */
	private static MessageDigest digest = null;

	/**
	 * 按指定编码取字节后做 md5
	 */
	public static byte[] md5Bytes(String str, String charSet) throws UnsupportedEncodingException {
		if (str == null || str.length() == 0) {
			return null;
		}
		MessageDigest objAlgorithm = getDigest();
		if (objAlgorithm == null) {
			throw new IllegalAccessError("no md5 algorithm");
		}
		// An unknown charset name makes getBytes throw UnsupportedEncodingException before any
		// hashing happens.
		return objAlgorithm.digest(str.getBytes(charSet));
	}

	public static String md5Hex(String str) {
		String hexStr = "";
		// Uses the default-charset overload, so a null or empty str comes back as the empty
		// string.
		byte[] digestBytes = md5Bytes(str);
		if (digestBytes == null) {
			return hexStr;
		}
		for (byte digestByte : digestBytes) {
			// Masking turns the signed byte into 0 to 255: -1 becomes 255 and prints as "ff"
			// rather than a sign-extended value, while 10 prints as "a" and is padded to "0a"
			// below, giving two characters per byte and 32 in all.
			int value = digestByte & 0xff;
			String str2 = Integer.toHexString(value);
			if (str2.length() == 1) {
				str2 = "0" + str2;
			}
			hexStr += str2;
		}
		return hexStr;
	}

	/**
	 * 返回：digest 中间的 8 个字节
	 */
	public static byte[] md5HalfBytes(String str, String charSet) throws UnsupportedEncodingException {
		if (str == null || str.length() == 0) {
			return null;
		}
		MessageDigest objAlgorithm = getDigest();
		if (objAlgorithm == null) {
			throw new IllegalAccessError("no md5 algorithm");
		}
		byte[] bytes = objAlgorithm.digest(str.getBytes(charSet));
		byte[] bytes8 = new byte[8];
		// Takes digest bytes 4 through 11 of the 16, so digest index 4 lands at index 0 of the
		// result.
		System.arraycopy(bytes, 4, bytes8, 0, 8);
		return bytes8;
	}



	/**
	 * 返回：digest后的字节字数组
	 */
	public static byte[] md5Bytes(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		MessageDigest objAlgorithm = getDigest();
		if (objAlgorithm == null) {
			throw new IllegalAccessError("no md5 algorithm");
		}
		// String.getBytes() with no argument uses the platform default charset, so this matches
		// md5Bytes(str, charSet) only when charSet is that default.
		return objAlgorithm.digest(str.getBytes());
	}

	/**
	 * 返回：digest后的字节字数组
	 */
	public static byte[] md5Bytes(byte[] bts) {
		if (bts == null || bts.length == 0) {
			return null;
		}
		MessageDigest objAlgorithm = getDigest();
		if (objAlgorithm == null) {
			throw new IllegalAccessError("no md5 algorithm");
		}
		return objAlgorithm.digest(bts);
	}

	/**
	 * 返回：digest 中间的 8 个字节
	 */
	public static byte[] md5HalfBytes(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		MessageDigest objAlgorithm = getDigest();
		if (objAlgorithm == null) {
			throw new IllegalAccessError("no md5 algorithm");
		}
		byte[] bytes = objAlgorithm.digest(str.getBytes());
		byte[] bytes8 = new byte[8];
		System.arraycopy(bytes, 4, bytes8, 0, 8);
		return bytes8;
	}

	/**
	 * 返回：digest 中间的 8 个字节
	 */
	public static byte[] md5HalfBytes(byte[] bts) {
		if (bts == null || bts.length == 0) {
			return null;
		}
		MessageDigest objAlgorithm = getDigest();
		if (objAlgorithm == null) {
			throw new IllegalAccessError("no md5 algorithm");
		}
		byte[] md5Bytes = objAlgorithm.digest(bts);
		byte[] newBytes = new byte[8];
		System.arraycopy(md5Bytes, 4, newBytes, 0, 8);
		return newBytes;
	}


	/**
	 * Creates the MD5 instance once and hands each call its own copy of it. If the algorithm is
	 * missing or cannot be copied it returns null, and every caller turns that into IllegalAccessError.
	 */
	private static synchronized MessageDigest getDigest() {
		if (digest == null) {
			try {
				digest = MessageDigest.getInstance("md5");
			} catch (NoSuchAlgorithmException e) {
				Logger.logException(e);
				return null;
			}
		}
		try {
			return (MessageDigest) digest.clone();
		} catch (CloneNotSupportedException e) {
			Logger.logException(e);
			return null;
		}
	}

}
