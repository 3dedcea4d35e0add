/*
 * Declares a check whose result is an array of strings.
 */
package org.valtaro.af.clientUI.util.validators;

public interface Validator {
	public String[] validate ();
}
