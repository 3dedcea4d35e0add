/*
 * Exception subtype that only forwards its message to AbstractException's constructor.
 */
package org.valtaro.af.framework.exception;

public class Warning extends AbstractException {

	public Warning(String _message) {
		super(_message);
	}

}
