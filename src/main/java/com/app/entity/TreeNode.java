/*
 * Node of the course directory tree that StringToJson builds, with an open map of extra attributes
 * and ordered children.
 */
package com.app.entity;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 课程目录树节点，index为整棵树中的先序编号
 */
public class TreeNode {
	private String id;
	private String name;
	private int index;
	private int level;
	private Map<String, Object> exAttribute = new HashMap<String, Object>();
	/**
	 * A LinkedHashSet keeps children in insertion order; TreeNode does not override equals, so two
	 * nodes with the same id are both kept.
	 */
	private Set<TreeNode> nodes = new LinkedHashSet<TreeNode>();

	public TreeNode(String id, String name, int index, int level) {
		this.id = id;
		this.name = name;
		this.index = index;
		this.level = level;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public int getLevel() {
		return level;
	}

	public Map<String, Object> getExAttribute() {
		return exAttribute;
	}

	public Set<TreeNode> getNodes() {
		return nodes;
	}
}
