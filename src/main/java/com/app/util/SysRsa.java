/*
 * Immutable pair of decimal strings, both set once in the constructor, that
 * CodeSecurityUtil.getPrivateKey takes as modulus and exponent.
 */
package com.app.util;

/**
 * 登录时平台下发的学生RSA私钥（十进制的模和私钥指数）
 */
public class SysRsa {
	private String sysRsaModulus;
	private String sysRsaPrivateExponent;

	public SysRsa(String sysRsaModulus, String sysRsaPrivateExponent) {
		this.sysRsaModulus = sysRsaModulus;
		this.sysRsaPrivateExponent = sysRsaPrivateExponent;
	}

	public String getSysRsaModulus() {
		return sysRsaModulus;
	}

	public String getSysRsaPrivateExponent() {
		return sysRsaPrivateExponent;
	}
}
