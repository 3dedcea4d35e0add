/*
 * Logic subclass that only carries a ContextoModulo, set and read through its accessor pair.
 */
package org.valtaro.af.logic;

import org.valtaro.af.context.ContextoModulo;
import org.valtaro.af.framework.Logic;

public class ControladorModulo extends Logic {
	
	private ContextoModulo contextoModulo;

	public void setContextoModulo(ContextoModulo contextoModulo) {
		this.contextoModulo = contextoModulo;
	}

	public ContextoModulo getContextoModulo() {
		return contextoModulo;
	}
	
}
