package org.valtaro.af.framework;

/** Entidad de prueba: la direccion de una persona. */
public class Direccion extends Entity {
	/**
	 * There is no setter; EntityFactory fills this field through dotted paths such as
	 * "direccion.calle".
	 */
	private String calle;

	public String getCalle() { return calle; }
}
