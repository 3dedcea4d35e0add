/*
 * Exercises session services against the test web context from ContextoWeb: General.crearUsuario
 * loading a user's actions and modules, Usuario load failures, domain lookups that depend on the
 * session user, server date and time, and Seguridad building a menu string that Menu.tabla turns
 * into HTML. Each test starts from a fresh mock session, and several change the ContextoSession
 * stored in it, either its user or its selected application, before calling the code under test.
 */
package org.valtaro.af.session;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.jdbc.utiles.FechaHora;
import org.valtaro.af.session.seguridad.Menu;
import org.valtaro.af.session.seguridad.Seguridad;
import org.valtaro.af.web.ContextoWeb;

public class SessionTest {

	@Test
	public void crearUsuarioCargaSusAccionesYSusModulos() throws Exception {
		HttpSession sesion = ContextoWeb.sesion("juan", "clave");
		General general = new General();
		general.crearUsuario(sesion, "juan");
		Usuario usuario = general.getUsuario();

		// A granted action reads back as SI.
		assertEquals("SI", usuario.getAccion("ALTA_PACIENTE"));
		// The test does not rely on the order of listarAcciones, so the array is sorted first.
		assertEquals(Arrays.asList("ALTA_PACIENTE", "BAJA_PACIENTE"), Arrays.asList(sort(usuario.listarAcciones())));
		// The padded code is accepted, so surrounding spaces are ignored when matching a module.
		assertTrue(usuario.validarUsuarioModulo(" 3 "));
		assertFalse(usuario.validarUsuarioModulo("99"));
		// A known module code gives a number, 2 for this one, and an unknown code gives -1.
		assertEquals(2, usuario.getModulo("3"));
		assertEquals(-1, usuario.getModulo("99"));
		assertNull(usuario.getError());
	}

	/**
	 * Sorts in place and returns the same array so it can be used inline.
	 */
	private static Object[] sort(Object[] valores) {
		Arrays.sort(valores);
		return valores;
	}

	@Test
	public void unUsuarioInexistenteDejaElErrorDelProcedimiento() throws Exception {
		Usuario usuario = new Usuario();
		usuario.setUsuario("nadie");
		HttpSession sesion = ContextoWeb.sesion("juan", "clave");
		// A failed load leaves the procedure's message in getError, and that user's accesses do
		// not load either.
		assertFalse(usuario.cargarUsuario(sesion));
		assertEquals("Usuario inexistente: nadie", usuario.getError());
		assertFalse(usuario.cargarAccesos(sesion));
	}

	@Test
	public void dominiosFechaYHoraDelServidor() throws Exception {
		HttpSession sesion = ContextoWeb.sesion("maria", "mala");
		// With the session's starting credentials the domain lookup throws; it succeeds only after
		// the user is replaced below.
		try {
			new General().domainCampo(sesion, "SEXO");
			fail();
		} catch (Exception e) {
		}
		org.valtaro.af.domain.Usuario maria = new org.valtaro.af.domain.Usuario();
		maria.setUsuarioId("maria");
		maria.setPassword("secreto");
		((ContextoSession) sesion.getAttribute("contextoSession")).setUsuario(maria);
		// A domain comes back as one dash-delimited string of code and description pairs; an
		// unknown domain gives a lone dash and sets the error.
		assertEquals("-F-Femenino-M-Masculino-", new General().domainCampo(sesion, "SEXO"));
		General general = new General();
		assertEquals("-", general.domainCampo(sesion, "NINGUNO"));
		assertEquals("Dominio inexistente: NINGUNO", general.getError());

		Date hoy = new Date();
		// fechaActual uses day-first text with slashes and fechaActualSigia uses year-first text
		// with dashes, both for today.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(hoy), General.fechaActual(sesion));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(hoy), General.fechaActualSigia(sesion));
		assertEquals(General.fechaActualSigia(sesion), FechaHora.fechaActualSigia(sesion));
		// Only the two-digit time shape is checked, since the clock value changes.
		assertTrue(General.horaActual(sesion).matches("\\d{2}:\\d{2}:\\d{2}"));
	}

	@Test
	public void armarMenuYSuHtml() throws Exception {
		MockHttpServletRequest request = ContextoWeb.request("juan", "clave");
		HttpSession sesion = request.getSession();
		Seguridad seguridad = new Seguridad();
		// armarMenu also stores the chosen delegation in the session.
		assertTrue(seguridad.armarMenu(sesion, "CENTRO"));
		// The menu comes back as one asterisk-separated string, with two numbers and then a label
		// for each item.
		assertEquals("0*1*Pacientes*1*0*Alta de Paciente*0*1*Ayuda*1*1*Contenido*", seguridad.getMenu());
		assertEquals("CENTRO", sesion.getAttribute("delegacion"));

		// The one-argument tabla links to redireccionar.redSal and removes the spaces from the
		// label in the descripcion parameter.
		String salud = Menu.tabla(seguridad.getMenu()).toString();
		assertTrue(salud.startsWith("<table cellspacing=\"0\" cellpadding=\"0\" id=\"menu1\" class=\"ddmx\"><tr><td>"));
		assertTrue(salud.contains("href=\"javascript:void(0)\">Pacientes</a>"));
		assertTrue(salud.contains("href=\"redireccionar.redSal?fromMenu=SI&descripcion=AltadePaciente\">Alta de Paciente</a></div>"));
		assertTrue(salud.contains("popUpAyuda('static/html/salud/ManualDelUsuario.htm')\">Contenido</a>"));

		((ContextoSession) sesion.getAttribute("contextoSession")).setCodAplicacionSeleccionada("ARCHIV");
		// After the selected application is switched, armarMenu builds a different menu; the
		// overload that takes the request renders it with redireccionar.red links and the
		// puntaMenuLista image.
		assertTrue(seguridad.armarMenu(sesion, "CENTRO"));
		String archivo = Menu.tabla(seguridad.getMenu(), request).toString();
		assertTrue(archivo.contains("href=\"redireccionar.red?fromMenu=SI&descripcion=Busqueda\">B\u00fasqueda</a>"));
		assertTrue(archivo.contains("puntaMenuLista.gif"));
	}
}
