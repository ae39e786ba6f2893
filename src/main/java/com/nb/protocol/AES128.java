/*
 * Encrypts bytes with AES in ECB mode and PKCS5 padding, returning null instead of throwing if the
 * key or cipher setup fails.
 */
package com.nb.protocol;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES128 {

	/**
	 * AES-128加密（ECB模式，PKCS5填充）
	 * 
	 * @param data
	 *            数据源
	 * @param key
	 *            16字节密钥
	 * @return 加密后的数据，失败时返回null
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
