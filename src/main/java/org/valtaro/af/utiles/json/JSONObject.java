package org.valtaro.af.utiles.json;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A <code>JSONObject</code> is an unordered collection of name/value pairs, parsed
 * from its JSON text. Its map holds nested objects as <code>JSONObject</code> and
 * arrays as <code>JSONArray</code>.
 */
public class JSONObject {

	/** Objeto JSON leido */
	private final org.json.JSONObject object;

	/**
	 * Construct a JSONObject from a source JSON text.
	 * @param source A string beginning with <code>{</code> and ending with <code>}</code>.
	 * @throws JSONException If there is a syntax error in the source string.
	 */
	public JSONObject(String source) throws JSONException {
		try {
			object = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Get the members of the object: nested objects as JSONObject, arrays as JSONArray
	 * and null values as null.
	 * @return HashMap with the members.
	 */
	public HashMap getMap() throws JSONException {
		HashMap map = new HashMap();
		for (Iterator it = object.keys(); it.hasNext(); ) {
			String key = (String) it.next();
			Object value = object.get(key);
			if (value instanceof org.json.JSONObject) {
				value = new JSONObject(value.toString());
			} else if (value instanceof org.json.JSONArray) {
				value = new JSONArray(value.toString());
			} else if (value == org.json.JSONObject.NULL) {
				value = null;
			}
			map.put(key, value);
		}
		return map;
	}
}
