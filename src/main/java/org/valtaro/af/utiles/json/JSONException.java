package org.valtaro.af.utiles.json;

/**
 * The <code>JSONException</code> is thrown when a JSON text can not be parsed.
 */
public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
