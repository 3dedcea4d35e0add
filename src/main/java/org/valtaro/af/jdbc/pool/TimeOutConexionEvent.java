/*
 * Timeout event whose source is the ConnectionWrapper that timed out.
 */
package org.valtaro.af.jdbc.pool;

import java.util.EventObject;

/**
 * conexion time out.
 */
public class TimeOutConexionEvent extends EventObject {
	public TimeOutConexionEvent(Object source) {
		super(source);
	}
}
