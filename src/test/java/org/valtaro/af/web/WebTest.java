/*
 * Checks the framework's web base classes against the servlet context, requests and Spring context
 * that ContextoWeb supplies. The Struts action and form share one ActionServlet, changed only in
 * where it finds its context. Message lookups in actions, forms and controllers are checked for a
 * hit, argument substitution, an unknown key and an unknown source name. Other tests cover the
 * filter's need for init, how the handler mapping turns bean names into URLs, and how page
 * wrappers resolve a module code.
 */
package org.valtaro.af.web;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.valtaro.af.context.ContextoModulo;
import org.valtaro.af.domain.Modulo;
import org.valtaro.af.web.filters.BaseFilter;
import org.valtaro.af.web.spring.BaseSimpleFormController;
import org.valtaro.af.web.spring.ServiceUrlHandlerMapping;
import org.valtaro.af.web.struts.BaseForm;
import org.valtaro.af.web.struts.SecureBaseAction;
import org.valtaro.af.web.wrappers.ControladorWrappers;
import org.valtaro.af.web.wrappers.Page;
import org.valtaro.main.web.spring.controllers.JSONService;

public class WebTest {

	/** El ActionServlet de Struts, en el contexto de las pruebas */
	static final ActionServlet servlet = new ActionServlet() {
		// The servlet is never initialised, so without this override it would have no config to
		// take a context from.
		public ServletContext getServletContext() {
			return ContextoWeb.servletContext;
		}
	};

	/** Una accion segura de la aplicacion */
	static class AccionInicio extends SecureBaseAction {
		protected ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) {
			return mapping.findForward("Inicio");
		}
	}

	/** Un formulario de la aplicacion que exige el nombre */
	static class FormularioPersona extends BaseForm {
		String nombre;

		public void doValidate(ActionMapping mapping, HttpServletRequest request, List errors) {
			// Adds the error.nombre message from the salud source when nombre is empty or null;
			// validate then counts it and lists its text in the request's errors attribute.
			addErrorIfStringEmpty(errors, "error.nombre", nombre, "salud");
		}
	}

	/**
	 * Before init the filter passes nothing on, so the chain sees no request; after init it passes
	 * the same request object on.
	 */
	@Test
	public void baseFilterContinuaLaCadenaSoloTrasInit() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		BaseFilter filtro = new BaseFilter();
		MockFilterChain cadena = new MockFilterChain();
		filtro.doFilter(request, new MockHttpServletResponse(), cadena);
		assertNull(cadena.getRequest());

		filtro.init(new MockFilterConfig(ContextoWeb.servletContext));
		filtro.doFilter(request, new MockHttpServletResponse(), cadena);
		assertSame(request, cadena.getRequest());
	}

	@Test
	public void secureBaseActionSinSesionOSinUsuarioVaAlLogin() throws Exception {
		ActionMapping mapping = new ActionMapping();
		mapping.addForwardConfig(new ActionForward("Login", "/login.jsp", false));
		mapping.addForwardConfig(new ActionForward("Inicio", "/inicio.jsp", false));
		AccionInicio accion = new AccionInicio();
		accion.setServlet(servlet);

		HttpServletResponse respuesta = new MockHttpServletResponse();
		// A request without a session and one whose session has no user both get Login; only the
		// request logged in with a user and password gets Inicio, from doExecute.
		assertEquals("Login", accion.execute(mapping, null, new MockHttpServletRequest(), respuesta).getName());
		assertEquals("Login", accion.execute(mapping, null, ContextoWeb.request(null, null), respuesta).getName());
		assertEquals("Inicio", accion.execute(mapping, null, ContextoWeb.request("juan", "clave"), respuesta).getName());
		assertEquals("juan", accion.getContextoSession().getUsuario().getUsuarioId());
		assertEquals("Debe ingresar el nombre", accion.getMessageFromContext("admin", "error.nombre", null));
	}

	@Test
	public void baseFormValidaConLosMensajesDeLaAplicacion() {
		FormularioPersona formulario = new FormularioPersona();
		formulario.setServlet(servlet);
		MockHttpServletRequest request = new MockHttpServletRequest();
		ActionErrors errores = formulario.validate(new ActionMapping(), request);
		assertEquals(1, errores.size());
		assertEquals(java.util.Arrays.asList("Debe ingresar el nombre"), request.getAttribute("errors"));
		// Arguments fill the placeholders, an unknown key comes back as itself and an unknown
		// source name as an empty string.
		assertEquals("La edad 200 no es valida", formulario.getMessageFromContext("siteClassifier", "error.edad", new Object[] {"200"}));
		assertEquals("error.inexistente", formulario.getMessageFromContext("salud", "error.inexistente", null));
		assertEquals("", formulario.getMessageFromContext("otra", "error.nombre", null));

		formulario.nombre = "Ana";
		// With no errors validate returns null, but still resets the errors attribute to an empty
		// list, clearing the first call's message on this reused request.
		assertNull(formulario.validate(new ActionMapping(), request));
		assertTrue(((List) request.getAttribute("errors")).isEmpty());
	}

	@Test
	public void baseSimpleFormControllerDaLosMensajesDeSusFuentes() {
		BaseSimpleFormController controlador = new BaseSimpleFormController() {
		};
		HashMap fuentes = new HashMap();
		fuentes.put("salud", ContextoWeb.wac.getBean("messageSourceSalud"));
		// Lookups go only to the sources in this map, keyed by name; admin is absent, so it yields
		// an empty string.
		controlador.setMessageSources(fuentes);
		assertEquals("La edad 5 no es valida", controlador.getMessageFromContext("salud", "error.edad", new Object[] {"5"}));
		assertEquals("", controlador.getMessageFromContext("admin", "error.edad", null));
	}

	@Test
	public void serviceUrlHandlerMappingRegistraUrlsYServiciosJson() throws Exception {
		StaticWebApplicationContext contexto = new StaticWebApplicationContext();
		contexto.registerSingleton("inicio", org.springframework.web.servlet.mvc.UrlFilenameViewController.class);
		contexto.registerSingleton("pacientes", JSONService.class);
		contexto.refresh();
		ServiceUrlHandlerMapping mapeo = new ServiceUrlHandlerMapping();
		Properties urls = new Properties();
		urls.setProperty("inicio.do", "inicio");
		// Mappings must be set before the context, since handlers are registered when the context
		// is set; inicio.do gains a leading slash.
		mapeo.setMappings(urls);
		mapeo.setApplicationContext(contexto);

		assertSame(contexto.getBean("inicio"), mapeo.getHandlerMap().get("/inicio.do"));
		// pacientes is in no mapping; as a JSONService bean it is published under an Ant-style
		// pattern that matches its name at any depth, as the /consultas request shows.
		assertSame(contexto.getBean("pacientes"), mapeo.getHandlerMap().get("/**/pacientes.json"));
		assertSame(contexto.getBean("pacientes"), mapeo.getHandler(new MockHttpServletRequest("GET", "/consultas/pacientes.json")).getHandler());
	}

	@Test
	public void controladorWrappersDaLasPaginasDelXml() {
		ControladorWrappers wrappers = (ControladorWrappers) ContextoWeb.wac.getBean("controladorWrappers");
		ContextoModulo modulos = new ContextoModulo();
		Modulo alta = new Modulo();
		alta.setCodModulo("3");
		alta.setDescripcion("Alta de Paciente");
		modulos.addModulo(alta);

		// Code 3 resolves to the module registered under it; the page name joins its description,
		// its code and the JSP path from the wrapper configuration.
		Page pagina = wrappers.getPage("3", modulos);
		assertSame(alta, pagina.getModulo());
		assertEquals("Alta de Paciente -- 3 -- pacientes/alta.jsp", pagina.getPageName());
		assertEquals("plantillas/base.jsp", pagina.getPageWrapper().getBaseTemplateUrl());
		assertEquals("Pagina inexistente", wrappers.getErrorPage("404").getDescripcion());
	}
}
