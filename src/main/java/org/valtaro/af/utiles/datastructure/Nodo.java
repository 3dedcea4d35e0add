package org.valtaro.af.utiles.datastructure;

import java.util.Vector;

/** 
 * Nodo de un árbol
 * 
 */
public interface Nodo {

	/**
	 * @param isRoot
	 *            The isRoot to set.
	 */
	public void setIsRoot(boolean isRoot);

	/**
	 * @return Returns the isRoot.
	 */
	public boolean isIsRoot();

	/**
	 * @param isLeaf
	 *            The isLeaf to set.
	 */
	public void setIsLeaf(boolean isLeaf);

	/**
	 * @return Returns the isLeaf.
	 */
	public boolean isIsLeaf();

	/**
	 * @param parent
	 *            The parent to set.
	 */
	public void setParent(Nodo parent);

	/**
	 * @return Returns the parent.
	 */
	public Nodo getParent();

	/**
	 * @param childs
	 *            The childs to set.
	 */
	public void setChilds(Vector childs);

	/**
	 * @return Returns the childs.
	 */
	public Vector getChilds();

	/**
	 * @return Returns the codNodo.
	 */
	public String getCodNodo();

	public Nodo getNodo(String codNodo);

	/**
	 * Returns false when no node has the given parent code.
	 */
	public boolean addNodo(Nodo nodo, String codNodoPadre);

	public void addNodoHijo(Nodo nodoHijo);

	/**
	 * Depth-first search by code; returns null when nothing in the subtree matches.
	 */
	public Nodo busquedaNodo(String codNodo);

}
