/*
 * Module node in a tree of Modulo objects, where each node keeps its parent and a Vector of
 * children and is identified by codModulo. Insertion finds the parent code by a depth-first search
 * from this node and appends the child, which resets the child's parent and clears its root flag.
 * Equality compares both the module code and the application code.
 */
package org.valtaro.af.domain;

import java.util.ListIterator;
import java.util.Vector;

import org.valtaro.af.framework.Entity;
import org.valtaro.af.utiles.datastructure.Nodo;


public class Modulo extends Entity implements Nodo {
    boolean isRoot;

    boolean isLeaf;

    Modulo parent;

    Vector childs = new Vector();

	String codModulo;
	
    String descripcion;

	String codAplicacion;
   
    
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getDescripcion() {
		return descripcion;
	}

    /**
     * Returns false and leaves the tree unchanged when no node with codNodoPadre can be reached
     * from here.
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
    
    
    /**
     * No duplicate check is made, so adding the same node twice lists it twice.
     */
    public void addNodoHijo(Nodo nodoHijo) {
        nodoHijo.setParent(this);
        nodoHijo.setIsRoot(false);
        this.getChilds().add(nodoHijo);
    }

	public Modulo getModuloParent() {
		return this.parent;
	}

	/**
	 * Runs a pre-order search in which this node matches only when flagged root, and each child is
	 * compared before its subtree is searched; the first hit wins. Example: root "1" has children
	 * A and B, and A has child C; a search for "C" checks A, descends into A, finds C and never
	 * visits B.
	 */
	public Nodo busquedaNodo(String codNodo) {
		
		if (this.isIsRoot() && this.getCodNodo().equals(codNodo) ) 
			return this;
		
		Nodo nodo = null ;
		
		ListIterator listIterator = this.getChilds().listIterator();
		while (listIterator.hasNext() && nodo == null) {
			Nodo nodoHijo = (Nodo)listIterator.next();

			if (nodoHijo.getCodNodo().equals(codNodo))
				return nodoHijo;
			else {
				nodo = nodoHijo.busquedaNodo(codNodo);
			}
		}
		return nodo;
	}

	public Vector getChilds() {
		return childs;
	}

	public void setCodModulo(String codModulo) {
		this.codModulo = codModulo;
	}

	/**
	 * Two modules are equal only when both codModulo and codAplicacion match.
	 */
	public boolean equals(Object object) {
		if ((object instanceof Modulo) &&
			 (this.codModulo.equals(((Modulo)object).getCodModulo()))
			) {
			if (
			 (this.codAplicacion.equals(((Modulo)object).getCodAplicacion()))
			)
			return true;
		};
		return false;
	}

	public void setCodAplicacion(String codAplicacion) {
		this.codAplicacion = codAplicacion;
	}

	public String getCodAplicacion() {
		return codAplicacion;
	}

    public String getCodNodo() {
        return this.getCodModulo(); 
    }

    public String getCodModulo() {
        return codModulo;
    }

    public Nodo getNodo(String codNodo) {
        return this.busquedaNodo(codNodo);
    }

    public Nodo getParent() {
        return this.parent;
    }

    /**
     * Leaf status comes from the child count; the stored isLeaf flag is not read here.
     */
    public boolean isIsLeaf() {
        return (this.getChilds().size() == 0);
    }

    public boolean isIsRoot() {
        return isRoot;
    }

	public void setChilds(java.util.Vector children) {
		this.childs = children;
	}

    public void setIsLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    /**
     * Marking a node as root also sets its code to "1", which is the code busquedaNodo then
     * matches for the root.
     */
    public void setIsRoot(boolean isRoot) {
        this.isRoot = isRoot;
        if (isRoot) {
        	this.codModulo = "1";
        }
    }

    public void setParent(Nodo parent) {
        this.parent = (Modulo) parent;
    }
}
