/*
 * Application entity that stores a single requires-delegation flag, which stays false until it is
 * set.
 */
package org.valtaro.af.domain;

import org.valtaro.af.framework.Entity;

public class Aplicacion extends Entity {

	boolean requiereDelegacion;

	public void setRequiereDelegacion(boolean requiereDelegacion) {
		this.requiereDelegacion = requiereDelegacion;
	}

	public boolean isRequiereDelegacion() {
		return requiereDelegacion;
	}

}
