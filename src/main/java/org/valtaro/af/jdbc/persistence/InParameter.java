/*
 * Marks an entry as input: getParameterType always returns true, so the entry is declared as an
 * SQL parameter and given an input slot.
 */
package org.valtaro.af.jdbc.persistence;

/**
 * <p>Parametro tipo IN.</p>
 *
 */

public class InParameter extends PersistenceMapEntry {
	/*------------------------------------------------ 
	 * Atributos
	 *------------------------------------------------ */
	private boolean parameterType = true;

	
	@Override
	public boolean getParameterType() {
		return true;
	}

}
