/*
 * Exception subtype that only forwards its message to AbstractException's constructor.
 */
package org.valtaro.af.framework.exception;

public class Message extends AbstractException {

	public Message(String _message) {
		super(_message);
	}

}
