/*
 * Tests GenerarCombo against the test database with a session built by ContextoWeb: getParametros
 * sets the package, the table, the filter values and a numeric mode, elementosCombo fills the
 * records and reports success, and getRegistro iterates ComboAtributos. It also checks that the
 * package name is validated, and checks the static lists of ComboElemento.
 */
package org.valtaro.af.jdbc.combo;

import static org.junit.Assert.*;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.valtaro.af.web.ContextoWeb;

public class GenerarComboTest {

	@Test
	public void elementosDeUnaTablaYDeTbRecursos() throws Exception {
		HttpSession sesion = ContextoWeb.sesion("juan", "clave");
		GenerarCombo paises = new GenerarCombo();
		// With mode 0 and no filters, each row carries its code and description in codigo and
		// atributo, and text stays empty.
		paises.getParametros("PC_COMBOS", "TB_PAISES", new String[0], 0);
		assertTrue(paises.elementosCombo(sesion));
		Iterator registros = paises.getRegistro();
		ComboAtributos argentina = (ComboAtributos) registros.next();
		assertEquals("AR", argentina.getCodigo());
		assertEquals("Argentina", argentina.getAtributo());
		assertEquals("", argentina.getText());
		// Rows are expected in code order, so AR comes before UY.
		assertEquals("UY", ((ComboAtributos) registros.next()).getCodigo());

		GenerarCombo recursos = new GenerarCombo();
		// With mode 1 and the filter CLINICA, the rows carry text, especialidad, fecha baja and
		// tiene agenda as well.
		recursos.getParametros("PC_COMBOS", "TB_RECURSOS", new String[] {"CLINICA"}, 1);
		assertTrue(recursos.elementosCombo(sesion));
		registros = recursos.getRegistro();
		ComboAtributos consultorio = (ComboAtributos) registros.next();
		assertEquals("R1", consultorio.getCodigo());
		assertEquals("Planta baja", consultorio.getText());
		assertEquals("CLINICA", consultorio.getEspecialidad());
		// Only the date prefix is compared, because the value may carry a time part after it.
		assertTrue(consultorio.getFechaBaja().startsWith("2026-01-31"));
		assertEquals("N", consultorio.getTieneAgenda());
		assertFalse(registros.hasNext());
		// With the last two constructor arguments null, tieneAgenda falls back to "S", while R1's
		// row from the database gives "N".
		assertEquals("S", new ComboAtributos("R2", "", "", "", null, null).getTieneAgenda());
	}

	@Test
	public void unPaqueteQueNoEsUnIdentificadorNoSeLlama() throws Exception {
		GenerarCombo combo = new GenerarCombo();
		// A package name holding ";" is rejected before any call is made: elementosCombo returns
		// false, the message names package.table, and getRegistro still gives an empty iterator
		// rather than null.
		combo.getParametros("PC_COMBOS;DROP", "TB_PAISES", new String[0], 0);
		assertFalse(combo.elementosCombo(ContextoWeb.sesion("juan", "clave")));
		assertEquals("Nombre de paquete o tabla invalido: PC_COMBOS;DROP.TB_PAISES", combo.getException());
		assertFalse(combo.getRegistro().hasNext());
	}

	@Test
	public void listasDeComboElemento() {
		assertEquals("UNO", ((Combo) new ComboElemento().getCombo().get(0)).getDescripcion());
		// Eleven fixed entries, and the last one, at index 10, has code "9".
		assertEquals(11, ComboElemento.getTablas().size());
		assertEquals("9", ((Combo) ComboElemento.getTablas().get(10)).getCodigo());
	}
}
