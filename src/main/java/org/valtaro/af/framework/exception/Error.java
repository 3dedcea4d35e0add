/*
 * Exception type thrown on failures; its message goes to AbstractException's constructor.
 */
package org.valtaro.af.framework.exception;

public class Error extends AbstractException {

	public Error(String _message) {
		super(_message);
	}
}
