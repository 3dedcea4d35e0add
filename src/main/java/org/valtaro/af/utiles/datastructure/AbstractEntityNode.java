package org.valtaro.af.utiles.datastructure;

import java.util.ListIterator;
import java.util.Vector;

import org.valtaro.af.framework.Entity;

/** 
 * Nodo de un árbol
 * 
 */
public class AbstractEntityNode extends Entity
	implements Nodo {

	// Campos auxiliares
	boolean isRoot;
	boolean isLeaf;
	Nodo parent;
	Vector childs = new Vector();
	String codNodo;
	String codNodoPadre;

	/**
	 * @param isRoot
	 *            The isRoot to set.
	 */
	public void setIsRoot(boolean isRoot) {
		this.isRoot = isRoot;
		if (isRoot) {
			// A root always takes code "1", so getNodo("1") on the root returns the root itself.
			this.codNodo = "1";
		}
	}

	/**
	 * @return Returns the isRoot.
	 */
	public boolean isIsRoot() {
		return this.isRoot;
	}

	/**
	 * @param isLeaf
	 *            The isLeaf to set.
	 */
	public void setIsLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

	/**
	 * @return Returns the isLeaf.
	 */
	public boolean isIsLeaf() {
		// Derived from the child count, so the value passed to setIsLeaf is never read here.
		return (this.getChilds().size() == 0);
	}

	/**
	 * @param parent
	 *            The parent to set.
	 */
	public void setParent(Nodo parent) {
		this.parent = parent;
	}

	/**
	 * @return Returns the parent.
	 */
	public Nodo getParent() {
		return this.parent;
	}

	/**
	 * @param childs
	 *            The childs to set.
	 */
	public void setChilds(Vector childs) {
		this.childs = childs;
	}

	/**
	 * @return Returns the childs.
	 */
	public Vector getChilds() {
		return this.childs;
	}

	/**
	 * @param codNodo
	 *            The codNodo to set.
	 */
	public void setCodNodo(String codNodo) {
		this.codNodo = codNodo;
	}

	/**
	 * @return Returns the codNodo.
	 */
	public String getCodNodo() {
		return this.codNodo;
	}

	/**
	 * @param codNodoPadre
	 *            The codNodoPadre to set.
	 */
	public void setCodNodoPadre(String codNodoPadre) {
		this.codNodoPadre = codNodoPadre;
	}

	/**
	 * @return Returns the codNodoPadre.
	 */
	public String getCodNodoPadre() {
		return this.codNodoPadre;
	}

	public Nodo getNodo(String codNodo) {
		return this.busquedaNodo(codNodo);
	}

	/**
	 * Returns false and leaves the tree unchanged when no node carries codNodoPadre.
	 */
	public boolean addNodo(Nodo nodo, String codNodoPadre) {
		boolean isAdded = false;
		Nodo nodoPadre = this.busquedaNodo(codNodoPadre);
		if (nodoPadre != null) {
			nodoPadre.addNodoHijo(nodo);
			return true;
		}
		return isAdded;
	}

	public void addNodoHijo(Nodo nodoHijo) {
		// The child is linked to this node and marked non-root before it is added.
		nodoHijo.setParent(this);
		nodoHijo.setIsRoot(false);
		this.getChilds().add(nodoHijo);
	}

	/**
	 * Busca en profundidad el nodo con el código indicado.
	 */
	public Nodo busquedaNodo(String codNodo) {
		// Only a root compares its own code; other nodes are checked by their parent's loop, so a
		// child is never tested twice.
		if (this.isIsRoot()) {
			if (this.getCodNodo().equals(codNodo)) {
				return this;
			}
		}
		Nodo found = null;
		ListIterator listIterator = this.getChilds().listIterator();
		// Depth-first: the first child or descendant with a matching code wins. Every child must
		// have a non-null code, or the equals call throws.
		while (listIterator.hasNext() && (found == null)) {
			Nodo child = (Nodo) listIterator.next();
			if (child.getCodNodo().equals(codNodo)) {
				return child;
			}
			found = child.busquedaNodo(codNodo);
		}
		return found;
	}

	@Override
	public boolean equals(Object object) {
		// Equality depends on codNodo alone, which must be non-null on this side.
		if ((object instanceof Nodo) && this.codNodo.equals(((Nodo) object).getCodNodo())) {
			return true;
		}
		return false;
	}

}
