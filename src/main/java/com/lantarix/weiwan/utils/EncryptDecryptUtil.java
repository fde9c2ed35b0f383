package com.lantarix.weiwan.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the stored login (prefs "default_user"): AES with a fixed key in
 * this class, the cipher text kept as Base64 text. "" stays "".
 */
public class EncryptDecryptUtil {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	/**
	 * AES takes a 16, 24 or 32 byte key; any other length makes init throw, and both methods then
	 * return "".
	 */
	private static final byte[] KEY = "lantarix.weiwan!".getBytes();

	public static String encrypt(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String decrypt(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// Any exception here, such as bad Base64 or bad padding, yields "", the same as an
			// empty input.
			byte[] out = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
