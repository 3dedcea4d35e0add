package org.valtaro.af.framework;

/** Entidad de prueba: un telefono de una persona. */
public class Telefono extends Entity {
	/**
	 * There is no setter; this field is filled by persistence, like the telefonos of a Persona.
	 */
	private String numero;

	public String getNumero() { return numero; }
}
