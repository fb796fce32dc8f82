/*
 * Converts platform JSON text into plain Java. toJava walks the values recursively, turning
 * objects into HashMaps and arrays into ArrayLists, and toTreeNode builds the directory tree with
 * the same helpers. Any parse or type error is caught at the public entry point.
 */
package com.app.util;

import com.app.entity.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把平台返回的JSON转为Map、List和目录树；无法解析时返回null
 */
public class StringToJson {

	public static Map<String, Object> parseJSON2Map(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> parseJSON2ListMap(String json) {
		try {
			// The cast is unchecked, so an array of non-objects such as [1,2] still returns a list
			// and fails only when an element is read as a Map.
			return (List<Map<String, Object>>) toJava(new JSONArray(json));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 目录树节点：id、name、index、level、exAttribute和子节点nodes
	 */
	public static TreeNode parseJSON2TreeNode(String json) {
		try {
			return toTreeNode(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	private static TreeNode toTreeNode(JSONObject o) throws JSONException {
		// Missing fields default to an empty string and 0 through the opt getters.
		TreeNode node = new TreeNode(o.optString("id"), o.optString("name"), o.optInt("index"), o.optInt("level"));
		JSONObject ex = o.optJSONObject("exAttribute");
		if (ex != null) {
			node.getExAttribute().putAll(toMap(ex));
		}
		JSONArray nodes = o.optJSONArray("nodes");
		// A missing nodes key gives a leaf; a child that is not an object throws, and the whole
		// parse then returns null.
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			node.getNodes().add(toTreeNode(nodes.getJSONObject(i)));
		}
		return node;
	}

	private static Map<String, Object> toMap(JSONObject o) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(o.get(key)));
		}
		return map;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		// JSON null becomes Java null, so {"a":null} maps a to null instead of to JSONObject.NULL.
		return value == JSONObject.NULL ? null : value;
	}
}
