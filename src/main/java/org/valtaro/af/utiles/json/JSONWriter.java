package org.valtaro.af.utiles.json;

import java.io.Writer;

/**
 * <code>JSONWriter</code> provides a quick and convenient way of producing JSON text
 * on a Writer. See <code>JSONStringer</code>.
 */
public class JSONWriter extends org.json.JSONWriter {

	/**
	 * Only passes the writer on to the org.json JSONWriter; this type adds no behaviour of its
	 * own.
	 */
	public JSONWriter(Writer writer) {
		super(writer);
	}
}
