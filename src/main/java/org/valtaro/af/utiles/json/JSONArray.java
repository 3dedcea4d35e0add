package org.valtaro.af.utiles.json;

/**
 * A <code>JSONArray</code> is an ordered sequence of values, parsed from its JSON text.
 */
public class JSONArray extends org.json.JSONArray {

	public JSONArray(String source) {
		super(source);
	}
}
