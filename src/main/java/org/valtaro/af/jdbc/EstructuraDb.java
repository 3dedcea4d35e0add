/*
 * Immutable serializable triple of code, attribute and text strings, set in the constructor and
 * read through getters.
 */
package org.valtaro.af.jdbc;

import java.io.Serializable;

public class EstructuraDb implements Serializable {

	private String codigo;
	private String atributo;
	private String text;

	public EstructuraDb(String codigo, String atributo, String text) {
		this.codigo = codigo;
		this.atributo = atributo;
		this.text = text;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getAtributo() {
		return atributo;
	}

	public String getText() {
		return text;
	}

}
