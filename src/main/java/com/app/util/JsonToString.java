/*
 * Turns a map into JSON object text using org.json's JSONObject.
 */
package com.app.util;

import java.util.Map;

import org.json.JSONObject;

public class JsonToString {

	public static String MapToJson(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
