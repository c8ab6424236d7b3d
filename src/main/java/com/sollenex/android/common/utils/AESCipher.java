/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as uppercase hex. The string-key methods turn the key's ASCII bytes into an AES key and pass on
 * to the Key overloads. Those return null for a null key, and print any cipher error and return
 * null, so a key of a length AES rejects also ends in null.
 */
package com.sollenex.android.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 * 注：16位密钥可支持AES128；32位密钥可支持AES256
 */
public class AESCipher {
	private static final String ALGORITHMSTR = "AES/CBC/PKCS5Padding";

	public static String decrypt(String cipherText, String key, String iv) throws Exception{
		Key keyObj = generateKey(key);
		return decrypt(cipherText, keyObj, iv, ALGORITHMSTR);
	}

	public static String encrypt(String content, String key, String iv) throws Exception{
		Key keyObj = generateKey(key);
		return encrypt(content, keyObj, iv, ALGORITHMSTR);
	}

	/**
	 * 解密
	 */
	public static String decrypt(String content, Key key, String iv, String algorithmStr) throws Exception{
		if (key == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(algorithmStr);
			// The IV is the string's bytes in the default charset; CBC needs exactly 16 of them,
			// and any other length makes init throw, which the outer catch turns into null.
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
			byte[] byteMi = parseHexStr2Byte(content);
			byte[] byteMing = null;
			try {
				byteMing = cipher.doFinal(byteMi);
				return new String(byteMing);
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}

	/**
	 * 加密
	 */
	public static String encrypt(String content, Key key, String iv, String algorithmStr) throws Exception{
		if (key == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(algorithmStr);
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
			byte[] byteContent = content.getBytes();
			byte[] byteMi = null;
			try {
				byteMi = cipher.doFinal(byteContent);
				return parseByte2HexStr(byteMi);
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}

	/**
	 * 获取AES密钥对象
	 */
	private static Key generateKey(String key) throws UnsupportedEncodingException {
		byte[] encodeFormat = key.getBytes("ASCII");
		return new SecretKeySpec(encodeFormat, "AES");
	}

	/**
	 * 将16进制转换为二进制
	 */
	private static byte[] parseHexStr2Byte(String hexStr) {
		if (hexStr.length() < 1)
			return null;
		// Two hex digits make one byte and an odd trailing digit is ignored, e.g. "FF" gives high
		// 15 and low 15, so 255, stored as byte -1.
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),
					16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

	/**
	 * 将二进制转换成16进制
	 */
	private static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than eight f's;
			// one-digit results are padded, so byte 10 becomes "0A".
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}
}
