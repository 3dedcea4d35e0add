package org.valtaro.af.web.session;

import javax.servlet.http.HttpSession;

/**
 * <p>El objeto <strong>SessionWrapper</strong> asocia una sesion HTTP del pool de sesiones
 * con el usuario que la usa.</p>
 */
public class SessionWrapper {

	/** Sesion HTTP */
	private HttpSession session;
	/** Id del usuario de la sesion */
	private String userId;

	public SessionWrapper(HttpSession session) {
		this.session = session;
	}

	public SessionWrapper(HttpSession session, String userId) {
		this.session = session;
		this.userId = userId;
	}

	public HttpSession getSession() {
		return session;
	}

	public String getSessionId() {
		return session.getId();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
