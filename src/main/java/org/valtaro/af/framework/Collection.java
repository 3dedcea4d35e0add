package org.valtaro.af.framework;

import java.util.Vector;

/**
 * <p>El objeto <strong>Collection</strong> es una clase especial que encapsula un conjunto de 
 * objetos del mismo tipo heredados de la clase <strong>Entity</strong></p>
 */
public class Collection extends Entity {
//---ATRIBUTOS PRIVADOS-----------------------------------------
	
    /** Contiene la coleccion de objetos del mismo tipo */    
	private Vector values;

//---CONSTRUCTORES E INICIALIZADORES----------------------------------------------
    /**
     * <p><strong> Constructor</strong> de la clase. Crea un nuevo objeto <code>Collection</code> con atributos
     * por defecto.</p>
     */
	public Collection() {
	    // The vector starts empty, so getValues returns null only after setValues(null).
	    values = new Vector();
	}

//---MÉTODOS PÚBLICOS------------------------------------------------

	/**
     * <p>Asigna una colección de elementos al elemento actual</p>
     * @param values Collección de elementos a asignar en el elemento
     */
	public void setValues(Vector values) {
		// The given vector is stored by reference, not copied: later changes by the caller show up
		// in this collection, and the reverse holds too.
		this.values = values;
	}
	/**
     * <p>Devuelve el vector con los elementos pertenecientes al objeto</p>
     * @return Vector con elementos del objeto
     */
	public Vector getValues() {
		return values;
	}
}
