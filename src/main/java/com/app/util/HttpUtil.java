/*
 * Sends form POSTs to the platform and returns the response body as text.
 */
package com.app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 与学习平台通信
 */
public class HttpUtil {

	/**
	 * 以表单字段POST参数，返回响应内容；无法连接平台时返回"NO_NET"。
	 */
	public static String getResultByPost(String url, Map<String, Object> map, Context context, SysRsa rsa) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> e : map.entrySet()) {
				// Null values are left out entirely, so {a: "x y", b: null} sends a=x+y.
				if (e.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 10 seconds, and hitting either one ends in the IOException path.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws for error statuses such as 404 or 500, so those come back as
			// NO_NET; a malformed URL does too, since it is an IOException.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			return "NO_NET";
		}
	}
}
