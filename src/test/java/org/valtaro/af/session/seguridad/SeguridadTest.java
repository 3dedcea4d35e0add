/*
 * Checks that Key encodes a password and that Modulos normalises module codes and names.
 */
package org.valtaro.af.session.seguridad;

import static org.junit.Assert.*;

import org.junit.Test;

public class SeguridadTest {

	@Test
	public void keyEncriptaLaClaveSinDistinguirMayusculas() {
		Key clave = new Key();
		// Before any password is set, getPwd returns an error text instead of an encoded value.
		assertEquals("Error de interpretaci\u00f3n de pasword", clave.getPwd());
		clave.setPwd("clave");
		assertEquals("C126435", clave.getPwd());
		Key mayusculas = new Key();
		mayusculas.setPwd("CLAVE");
		// Upper and lower case give the same encoded value.
		assertEquals(clave.getPwd(), mayusculas.getPwd());
	}

	@Test
	public void modulosQuitaCerosYAcentos() {
		Modulos modulo = new Modulos();
		modulo.setCodigo("00010003");
		modulo.setNombre("B\u00fasqueda de \u00d1and\u00fa");
		// The eight-digit code string comes back as the number 3.
		assertEquals(3, modulo.getCodigo());
		// Accented letters and Ñ lose their marks in the name.
		assertEquals("Busqueda de Nandu", modulo.getNombre());
		assertEquals("Gestion", Modulos.convertirCaracteres("Gesti\u00f3n"));
	}
}
