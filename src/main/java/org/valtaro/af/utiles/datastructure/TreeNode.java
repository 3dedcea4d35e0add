/*
 * Holds one node of a display tree as a bean: id, text, icon settings, a free-form attribute map,
 * an expanded flag and a Vector of child nodes that together form the tree. The leaf flag is
 * stored on its own and is not derived from the children, so code that adds children must also set
 * it; toString walks the whole subtree.
 */
package org.valtaro.af.utiles.datastructure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.valtaro.af.framework.Entity;

public class TreeNode extends Entity {

	String id;
	String text;
	boolean leaf = true;
	Vector children = new Vector();
	String iconCls;
	String attribute;
	Map attributes = new HashMap();
	String icon;
	String name;
	String value;
	boolean expanded = true;
	private Integer depth;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public boolean getLeaf() {
		return this.leaf;
	}

	public void setChildren(Vector children) {
		this.children = children;
	}

	public Vector getChildren() {
		return this.children;
	}

	public String toString() {
		String texto = "\n id: " + this.id + "\n" + "text: " + this.text + "\n" + "leaf: "
				+ this.leaf + "\n" + "children: " + imprimirHijos() + "\n";
		return texto;
	}

	private String imprimirHijos() {
		String texto = new String();
		if (children != null) {
			Iterator iter = this.children.iterator();
			while (iter.hasNext()) {
				// Every child must be a TreeNode or this cast throws ClassCastException; each
				// child's text nests its own children, so the output covers the whole subtree.
				TreeNode tn = (TreeNode) iter.next();
				texto += tn.toString();
			}
		}
		return texto;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getAttribute() {
		return this.attribute;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return this.icon;
	}

	/**
	 * Stores into the attributes map, which is separate from the single attribute field set by
	 * setAttribute(String).
	 */
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public String getAttribute(String name) {
		// A value stored under this name that is not a String makes the cast throw
		// ClassCastException; a name never set returns null.
		return (String) attributes.get(name);
	}
	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	public Map getAttributes() {
		return this.attributes;
	}

	public void setExpanded(boolean exp) {
		this.expanded = exp;
	}

	public boolean getExpanded() {
		return this.expanded;
	}

	/**
	 * @return the depth
	 */
	public Integer getDepth() {
		return depth;
	}

	/**
	 * @param depth
	 *            the depth to set
	 */
	public void setDepth(Integer depth) {
		this.depth = depth;
	}

}
