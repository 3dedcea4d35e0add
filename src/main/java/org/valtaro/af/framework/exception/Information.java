/*
 * Exception subtype that only forwards its message to AbstractException's constructor.
 */
package org.valtaro.af.framework.exception;

public class Information extends AbstractException {

	public Information(String _message) {
		super(_message);
	}

}
