/*
 * Rebuilds an RSA private key from decimal modulus and exponent strings. It then decrypts hex text
 * with that key under PKCS#1 padding and reads the result as UTF-8.
 */
package com.app.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.Cipher;

/**
 * RSA解密：平台用学生的公钥加密数据，以十六进制传输
 */
public class CodeSecurityUtil {

	public static RSAPrivateKey getPrivateKey(String modulus, String exponent) throws Exception {
		RSAPrivateKeySpec spec = new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(exponent));
		return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
	}

	public static String decryptByPrivateKey(String data, RSAPrivateKey privateKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] encrypted = new byte[data.length() / 2];
		for (int i = 0; i < encrypted.length; i++) {
			// Each pair of hex digits becomes one byte, so ff gives 255 cast to −1; with an odd
			// length the last digit is dropped.
			encrypted[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		// doFinal throws if the bytes do not form one correctly padded block for this key.
		return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
	}
}
