/*
 * Trims a video address, decodes HTML entities such as &amp;, and puts the platform host in front
 * of paths starting with /.
 */
package com.app.util;

import org.apache.commons.lang.StringEscapeUtils;

public class VideoUtil {

	/**
	 * 统一不同形式的视频地址：还原HTML转义字符，站内相对地址补全为平台地址
	 */
	public static String formatUrlHtml(String url) {
		String u = StringEscapeUtils.unescapeHtml(url.trim());
		return u.startsWith("/") ? "http://learn.example" + u : u;
	}
}
