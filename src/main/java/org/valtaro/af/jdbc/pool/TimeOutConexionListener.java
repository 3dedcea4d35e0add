package org.valtaro.af.jdbc.pool;

import java.util.EventListener;

/**
 * Escucha el evento de time out de una conexion.
 */
public interface TimeOutConexionListener extends EventListener {
	/**
	 * Called on the wrapper's Timer thread, so implementations must take their own locks.
	 */
	public void TimeOutConexionOccurred(TimeOutConexionEvent evt);
}
