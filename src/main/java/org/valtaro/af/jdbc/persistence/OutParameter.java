/*
 * Marks an entry as output: getParameterType always returns false, so it is skipped as input and
 * used as a column-to-property mapping.
 */
package org.valtaro.af.jdbc.persistence;

/**
 * <p>Parametro tipo out.</p>
 *
 */

public class OutParameter extends PersistenceMapEntry {
	/*------------------------------------------------ 
	 * Atributos
	 *------------------------------------------------ */
	private boolean parameterType = false;

	
	@Override
	public boolean getParameterType() {
		return false;
	}

}
