/*
 * Keeps the shared SessionPool in step with the container's HTTP sessions. Each new session is
 * registered under its id and each destroyed one is removed. When a userId attribute is bound,
 * that id is copied into the session's pool entry. When a session is destroyed, the user's
 * database connection is first closed through the POOL bean. The Spring context and the pool are
 * fetched lazily from the first session seen and cached in fields for later events.
 */
package org.valtaro.af.web.session;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.framework.Logic;
import org.valtaro.af.jdbc.pool.AbstractConnectionPool;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SessionListener extends Logic implements  HttpSessionListener, HttpSessionAttributeListener   {     
	private WebApplicationContext wac;
	private SessionPool sessionPool;

	public SessionPool getSessionPool(HttpSession session){
		if(sessionPool == null) {
			sessionPool = (SessionPool)getWac(session).getBean("sessionPool");	
		}
		return sessionPool;
		
	}

	public WebApplicationContext getWac(HttpSession session) {
		if (wac == null) {
			ServletContext servletContext = session.getServletContext();
			wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		}
		return wac;
	}

	protected  ContextoSession getContextoSession(HttpSession session) {
		ContextoSession contextoSession = (ContextoSession)session.getAttribute("contextoSession");
		return contextoSession;		
	}

	public SessionListener() { }

	public void sessionCreated(HttpSessionEvent sessionEvent) {            
		HttpSession session = sessionEvent.getSession();

		getSessionPool(session).addSession(session);
	}

	public void sessionDestroyed(HttpSessionEvent se) { 
		INFO("Sesion DESTROYED");
		HttpSession session = se.getSession();
		/**
		 * Cerrar la conexion del usuario
		 */
		try {
			
			ContextoSession contextoSession = (ContextoSession) session.getAttribute("contextoSession");
			// A connection is closed only when the context, its user and its connection are all
			// present. Any exception is printed and swallowed, so the pool entry is still removed
			// below.
			if((contextoSession!=null) && (contextoSession.getUsuario()!=null) && (contextoSession.getConnectionUser() !=null)) {
				AbstractConnectionPool POOL = (AbstractConnectionPool)getWac(session).getBean("POOL");
				POOL.lazyCloseConnection( contextoSession.getConnectionUser() );
			}
			
		} catch(Exception ex) { ex.printStackTrace(); }

		getSessionPool(session).removeSession(session.getId());
	}



	public void attributeAdded(HttpSessionBindingEvent sessionEvent) {
		INFO("Atributo agregado: "+sessionEvent.getName());
		// Only the userId attribute is mirrored, and it is stored as text via toString.
		// attributeReplaced does nothing, so a later change of the value does not reach the
		// wrapper.
		if(sessionEvent.getName().equals("userId")) {
			HttpSession session = sessionEvent.getSession();			
			SessionWrapper sessionWrapper = getSessionPool(session).getSessionWrapper(session.getId());			
			sessionWrapper.setUserId(sessionEvent.getValue().toString());
		}
	}

	public void attributeRemoved(HttpSessionBindingEvent sessionEvent) {
		DEBUG("Atributo removido: "+sessionEvent.getName());	
	}

	public void attributeReplaced(HttpSessionBindingEvent httpSessionBindingEvent) { 
	}
}
