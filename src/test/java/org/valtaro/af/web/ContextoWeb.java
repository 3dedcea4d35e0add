/*
 * Provides a shared mock web container for the tests: a static XmlWebApplicationContext loaded
 * from a classpath web.xml, with the Contexto application context as parent, registered as the
 * root context of a MockServletContext. request builds a request with a new session, binds it to
 * the current thread so request- and session-scoped beans resolve, and fills the ContextoSession
 * bean; sesion returns just that session.
 */
package org.valtaro.af.web;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.domain.Usuario;
import org.valtaro.af.jdbc.Contexto;

/** El contenedor web de las pruebas: el contexto web.xml como contexto raiz, y sesiones con su request. */
public class ContextoWeb {

	/**
	 * Shared by every test class in the JVM, because the static block runs once per class load.
	 */
	public static final MockServletContext servletContext = new MockServletContext();
	public static final XmlWebApplicationContext wac = new XmlWebApplicationContext();

	static {
		wac.setServletContext(servletContext);
		// With Contexto as parent, beans missing from web.xml are looked up in the main context.
		wac.setParent(Contexto.get());
		wac.setConfigLocations(new String[] {"classpath:org/valtaro/af/web/web.xml"});
		wac.refresh();
		// Registered under the root attribute, so code that finds the web context through the
		// servlet context gets this one.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
	}

	/** Un request en curso con una sesion nueva; con usuario, su ContextoSession lo tiene en la aplicacion SALUD */
	public static MockHttpServletRequest request(String usuario, String clave) {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		request.setSession(new MockHttpSession(servletContext));
		request.setContextPath("/af");
		// getBean for contextoSession resolves through the request bound here, and tests later
		// find the same object in the session under contextoSession.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		ContextoSession contexto = (ContextoSession) wac.getBean("contextoSession");
		contexto.setCodAplicacionSeleccionada("SALUD");
		// With a null user, the context keeps only the application code.
		if (usuario != null) {
			Usuario datos = new Usuario();
			datos.setUsuarioId(usuario);
			datos.setPassword(clave);
			contexto.setUsuario(datos);
			// The user id is also stored as a plain session attribute.
			request.getSession().setAttribute("usuario", usuario);
		}
		return request;
	}

	public static MockHttpSession sesion(String usuario, String clave) {
		return (MockHttpSession) request(usuario, clave).getSession();
	}
}
