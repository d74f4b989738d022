/*
 * Generic ordered tree in which addChild links both directions, so a node can report its position
 * among its siblings.
 */
package com.solmeno.core.tree;

import java.util.ArrayList;
import java.util.List;

/** A node of a generic tree: its data and its ordered children. */
public class TreeNode<T> {

	private final T data;
	private final List<TreeNode<T>> children = new ArrayList<TreeNode<T>>();
	private TreeNode<T> parent;

	public TreeNode(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	/**
	 * Returns the live list; a child added through it gets no parent and reports index -1.
	 */
	public List<TreeNode<T>> getChildren() {
		return children;
	}

	public void addChild(TreeNode<T> child) {
		child.parent = this;
		children.add(child);
	}

	public int getChildCount() {
		return children.size();
	}

	public TreeNode<T> getChildAt(int index) {
		return children.get(index);
	}

	/** The position of this node among its parent's children, or -1 for a root. */
	public int getIndex() {
		if(parent != null) {
			for(int i = 0; i < parent.children.size(); i++) {
				// Uses an identity test, so nodes holding equal data are told apart; the scan is
				// linear.
				if(parent.children.get(i) == this) {
					return i;
				}
			}
		}
		return -1;
	}
}
