/*
 * Converts between JSON text and Java objects: JSON text is parsed into a HashMap, and objects are
 * mapped to JSON text with their null-valued members stripped. The four-argument overload then
 * appends ERROR, EXCEPTION and WARNING string members by splicing them in before the text's last
 * closing brace. Failures are printed to standard output rather than thrown, so callers get an
 * empty map or "{}" instead of an exception.
 */
package org.valtaro.af.utiles.json;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.mapper.MapperException;
import com.sdicons.json.model.JSONValue;

import java.util.HashMap;

import org.valtaro.af.framework.Logic;
import org.valtaro.af.utiles.text.StringRegexp;

/**
 * Clase utilitaria que encapsula funcionalidades relacionadas 
 * al parsing JSon
 * 
 */
public class JSONParser
	extends Logic {

	public JSONParser() {
		super();
	}

	public static HashMap parseJsonToEntity(String jsonString) {

		HashMap result = new HashMap();

		// A null input, or a JSONException during parsing, leaves the empty map as the result.
		if (jsonString != null) {
			try {

				JSONObject jsonObject = new JSONObject(jsonString);
				result = jsonObject.getMap();

			} catch (JSONException jsonex) {
				System.out.println(jsonex.toString());
			}
		}

		return result;
	}

	public static String parseEntityToJSONString(Object entity) {

		String result = "{}";

		if (entity != null) {

			JSONValue value = null;

			try {
				value = JSONMapper.toJSON(entity);
				// The cleanup below removes members like ,"b":null, so {"a":1,"b":null} becomes
				// {"a":1}; a null member with no comma before it, such as the first one, is kept.
				result = value.render(false);

				// Limpieza de las cadenas con valores nulos
				result = StringRegexp.replaceWithRegularExpression(result,
						",\"\\w+\":null", "");

			} catch (MapperException me) {
				me.printStackTrace();
				System.out.println(me.toString());
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}

		}

		return result;
	}

	/**
	 * @param entity -
	 *            JSon
	 * @param ERROR -
	 *            Columna para retornar Errores
	 * @param EXCEPTION -
	 *            Columna para retornar las Excepciones
	 * @param WARNING -
	 *            Columna para retornar las Advertencias
	 * 
	 * @return JSon - con columnas para manejo de Errores, Excepciones,
	 *         Advertencias
	 */
	public static String parseEntityToJSONString(Object entity, String ERROR,
			String EXCEPTION, String WARNING) {

		String result = "{}";

		if (entity != null) {

			JSONValue value = null;

			try {

				value = JSONMapper.toJSON(entity);
				result = value.render(false);

				// Limpieza de las cadenas con valores nulos
				result = StringRegexp.replaceWithRegularExpression(result,
						",\"\\w+\":null", "");

			} catch (MapperException me) {
				me.printStackTrace();
				System.out.println(me.toString());
				// Mapping failures are added to EXCEPTION so the message still reaches the caller
				// inside the returned JSON text.
				EXCEPTION = (EXCEPTION == null ? "" : EXCEPTION) + me.toString();
			} catch (Exception ex) {
				System.out.println(ex.toString());
				EXCEPTION = (EXCEPTION == null ? "" : EXCEPTION) + ex.toString();
			}

		}

		if (ERROR != null) {

			// Double quotes become single quotes and each CR or LF becomes " - ", so the message
			// cannot close the JSON string early or break the line.
			ERROR = StringRegexp
					.replaceWithRegularExpression(ERROR, "\"", "'");
			ERROR = StringRegexp.replaceWithRegularExpression(ERROR, "\r", " - ");
			ERROR = StringRegexp.replaceWithRegularExpression(ERROR, "\n", " - ");

			// Drops the last brace, adds a comma unless the text is still "{}", then closes again:
			// {"a":1} with ERROR x gives {"a":1,"ERROR":"x"}. Members follow in the order ERROR,
			// EXCEPTION, WARNING.
			result = result.substring(0, result.lastIndexOf('}'))
					+ ((result.equals("{}")) ? "" : ",") + "\"ERROR\":\""
					+ ERROR + "\"}";

		}

		if (EXCEPTION != null) {

			EXCEPTION = StringRegexp.replaceWithRegularExpression(EXCEPTION, "\"",
					"'");
			EXCEPTION = StringRegexp.replaceWithRegularExpression(EXCEPTION,
					"\r", " - ");
			EXCEPTION = StringRegexp.replaceWithRegularExpression(EXCEPTION,
					"\n", " - ");

			result = result.substring(0, result.lastIndexOf('}'))
					+ ((result.equals("{}")) ? "" : ",") + "\"EXCEPTION\":\""
					+ EXCEPTION + "\"}";

		}

		if (WARNING != null) {

			WARNING = StringRegexp.replaceWithRegularExpression(WARNING, "\"",
					"'");
			WARNING = StringRegexp.replaceWithRegularExpression(WARNING, "\r",
					" - ");
			WARNING = StringRegexp.replaceWithRegularExpression(WARNING, "\n",
					" - ");

			result = result.substring(0, result.lastIndexOf('}'))
					+ ((result.equals("{}")) ? "" : ",") + "\"WARNING\":\""
					+ WARNING + "\"}";

		}

		return result;
	}

}
