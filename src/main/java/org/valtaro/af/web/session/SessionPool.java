package org.valtaro.af.web.session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

import org.valtaro.af.framework.Entity;

/**
 * Maps session id to SessionWrapper. Mutators lock on the pool, but getSessionsMap hands out the
 * live map without locking.
 */
public class SessionPool extends Entity {
	HashMap<String,SessionWrapper> sessionsMap = new HashMap<String,SessionWrapper>();

	public SessionPool() { };

	public void setSessionsMap(HashMap sessionsMap) {
		this.sessionsMap = sessionsMap;
	}

	public HashMap getSessionsMap() {
		return sessionsMap;
	}

	public synchronized SessionWrapper getSessionWrapper( String sessionId) {
		return (SessionWrapper) getSessionsMap().get(sessionId);
	}

	/**
	 * Agregar una session a la lista de sessiones
	 *
	 * @param usuario 
	 * @param session 
	 */
	public synchronized void addSession(String usuario, HttpSession session) {
		getSessionsMap().put(session.getId(), new SessionWrapper(session,usuario));
	}

	/**
	 * Agregar una session a la lista de sessiones
	 * @param session
	 */
	public synchronized void addSession( HttpSession session) {
		getSessionsMap().put(session.getId(), new SessionWrapper(session));
	}

	/**
	 * Remover una session de la lista de sessiones
	 */
	public synchronized void removeSession( String sessionId) {
		getSessionsMap().remove(sessionId);
	}

	
	/**
	 * Precondition: sessionId is in the pool. invalidate triggers sessionDestroyed, which also
	 * removes the id. The lock is reentrant, so a second removal is harmless.
	 */
	public synchronized void invalidateSessionInPool(String sessionId){
		HttpSession session = getSessionWrapper(sessionId).getSession();
		session.invalidate();
		session = null;
		removeSession(sessionId);
	}

	
	/**
	 * Invalida todas las sesiones del pool
	 * excepto la de la sesionId pasada como parametro.
	 * @param sessionId
	 */
	public synchronized void invalidateAllSessionsInPool(String sessionId) {
		// Keys are copied first because invalidating a session removes its entry from the map
		// during the loop. The session passed in stays valid.
		Object[] keys = getSessionsMap().keySet().toArray();

		for (int k = 0; k < keys.length; k++) {
			String sessionKey = (String) keys[k];

			if(!sessionId.equals(sessionKey)) {				
				HttpSession session = getSessionWrapper(sessionKey).getSession();
				session.invalidate();	
				session = null;
			}
		}
	}

	/**
	 * Metodo para revisar si existe en el pool de sessiones el objeto userId
	 * con un acceso en el ultimo minuto
	 * @param userId
	 * @return boolean
	 */
	public synchronized boolean existUserIdInPool(String userId) {
		// Recorrer todo el pool con un iterador.		  
		
		Collection values = getSessionsMap().values();
		Iterator it = values.iterator();

		while(it.hasNext()){
			SessionWrapper sessionWrapper = (SessionWrapper) it.next();
			
			String userIdIteration = sessionWrapper.getUserId();
			if(userIdIteration!=null){
				if (userIdIteration.equals(userId)){
					// Counts as active if accessed under 60000 ms ago. For example, 30 s ago
					// matches and 90 s ago does not.
					if(System.currentTimeMillis()-sessionWrapper.getSession().getLastAccessedTime() < (60 *1000)  ){
						return true;
					}
				}
			}

		}		
		return false;
	}
	
	
	/**
	 * Invalida TODAS las sessiones que correspondan con el 'userId' pasado como parametro
	 * @param userId
	 */
	public synchronized void invalidarSessionUsuario( String userId) {
		// Recorrer una copia del pool, ya que invalidar una sesion la quita del mapa
		
		Collection values = new ArrayList(getSessionsMap().values());

		Iterator itValues = values.iterator();

		while(itValues.hasNext()){
			SessionWrapper sessionWrapper = (SessionWrapper) itValues.next();
			
			String userIdIteration = sessionWrapper.getUserId();
			
			if(userIdIteration!=null){
				if (userIdIteration.equals(userId)){

					invalidateSessionInPool( sessionWrapper.getSessionId());

				}
			}

		}

	}
	
	
	/**
	 * Invalida todas las sessiones sin UserId registrado
	 */
	public synchronized void invalidarSessionesSinUsuarioId() {
		try{
			Object[] values = getSessionsMap().values().toArray();
			
			for (int i = 0; i < values.length; i++) {
				String userIdIteration = ((SessionWrapper)values[i]).getUserId();
				
				// Both a null and an empty user id count as having no user.
				if(userIdIteration==null || userIdIteration.equals("")){
					invalidateSessionInPool(((SessionWrapper)values[i]).getSessionId());
				} 			
			}

		}catch(NegativeArraySizeException NASE){
			NASE.printStackTrace();
			// The map is replaced with an empty one, so every tracked session is forgotten.
			setSessionsMap(new HashMap<String,SessionWrapper>());
		}

	}


}
