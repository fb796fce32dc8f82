/*
 * True for null, empty or whitespace-only strings, via Commons Lang.
 */
package com.app.util;

import org.apache.commons.lang.StringUtils;

public class SysUtil {

	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}
}
