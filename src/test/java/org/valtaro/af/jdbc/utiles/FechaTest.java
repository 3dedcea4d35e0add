/*
 * Checks the date and time helpers of Fecha and FechaHora on dd/MM/yyyy text, HH:mm times, and
 * yyyyMMdd and yyyy-MM-dd forms. validarFecha and validarHora return a Spanish message for the
 * broken rule and null when the input passes. The comparison and conversion methods run on one day
 * written in several formats, so their results can be compared directly.
 */
package org.valtaro.af.jdbc.utiles;

import static org.junit.Assert.*;

import java.sql.Date;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class FechaTest {

	@Test
	public void validarFechaYHora() throws Exception {
		// The last flag allows equal dates: with it false, equal dates give a message, and with it
		// true they pass.
		assertEquals("La Fecha Desde no puede ser mayor a la Fecha Hasta", Fecha.validarFecha(null, "02/01/2026", "01/01/2026", true));
		assertEquals("Las fechas no pueden ser iguales", Fecha.validarFecha(null, "01/01/2026", "01/01/2026", false));
		assertNull(Fecha.validarFecha(null, "01/01/2026", "01/01/2026", true));
		// The session's fecha attribute acts as the current date, and Fecha Desde must fall after
		// it.
		MockHttpSession sesion = new MockHttpSession();
		sesion.setAttribute("fecha", "10/01/2026");
		assertEquals("La Fecha Desde debe ser mayor a la Fecha Actual", Fecha.validarFecha(sesion, "05/01/2026", "20/01/2026", true));
		assertNull(Fecha.validarFecha(sesion, "11/01/2026", "20/01/2026", true));

		assertEquals("La Hora Desde debe ser menor que la Hora Hasta", Fecha.validarHora("09:00", "09:00", false));
		assertEquals("La Hora Desde debe ser menor o igual a la Hora Hasta", Fecha.validarHora("10:00", "09:00", true));
		// An empty hour gives the missing-input message before any comparison.
		assertEquals("Debe ingresar Hora Desde y Hora Hasta", Fecha.validarHora("", "09:00", true));
		assertNull(Fecha.validarHora("08:00", "09:00", false));
	}

	@Test
	public void compararYConvertirFechas() throws Exception {
		assertEquals(1, Fecha.compararFechas("02/01/2026", "01/01/2026"));
		assertEquals(-1, FechaHora.compararFechas("01/01/2026", "02/01/2026"));
		assertEquals(0, FechaHora.compararFechasSigia("20260101", "20260101"));
		// A null date raises java.lang.Error with a fixed message instead of returning a value.
		try {
			Fecha.compararFechas(null, "01/01/2026");
			fail();
		} catch (Error e) {
			assertEquals("Error al comparar fechas, deben ser distintas de null", e.getMessage());
		}

		Date fecha = Fecha.formatoDate("05/03/2026");
		assertEquals("05/03/2026", FechaHora.formatoString(fecha));
		// Adding 30 days carries across a 31-day month into the next one, and the result comes
		// back as dd/MM/yyyy text.
		assertEquals("04/04/2026", FechaHora.addDias(fecha, 30));
		assertEquals(fecha, Fecha.darFecha("05/03/2026"));
		assertEquals(fecha, Fecha.darFecha("05", "03", "2026"));
		assertEquals(fecha, FechaHora.darFecha("05/03/2026"));
		assertEquals(fecha, FechaHora.getFormatofechaSalud("05/03/2026"));
		// The literal text nulldate gives null instead of failing.
		assertNull(Fecha.darFecha("nulldate"));

		// The Sigia helpers convert between dash-separated year-first text, compact year-first
		// digits and dd/MM/yyyy; getFormatofechaHoraSigia keeps the time part and getFechaCorta
		// drops it.
		assertEquals("05/03/2026", FechaHora.getFechaSigiaMostrar("2026-03-05"));
		assertEquals("05/03/2026", FechaHora.getFechaCorta("2026-03-05 10:30:00"));
		assertEquals("20260305", FechaHora.getFormatofechaSigia("2026-03-05"));
		assertEquals("20260305", FechaHora.getFechaSigiaConvertirMostrada("05/03/2026"));
		assertEquals("20260305 10:30:15", FechaHora.getFormatofechaHoraSigia("2026-03-05 10:30:15"));
		assertNull(FechaHora.getFechaSigiaMostrar(null));
	}
}
