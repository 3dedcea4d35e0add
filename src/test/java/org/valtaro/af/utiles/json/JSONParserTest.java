/*
 * Checks JSONParser in both directions: parsing JSON text into a map that Persona.lazyInit uses to
 * fill itself and its nested address object, and writing an entity to JSON with optional ERROR,
 * EXCEPTION and WARNING keys. The last test builds objects with JSONStringer, including a value
 * that supplies its own JSON.
 */
package org.valtaro.af.utiles.json;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;
import org.valtaro.af.framework.Persona;

public class JSONParserTest {

	@Test
	public void textoJsonLlenaLaEntidadYSuEntidadHija() {
		HashMap valores = JSONParser.parseJsonToEntity(
				"{\"nombre\":\"Ana\",\"edad\":30,\"direccion\":{\"calle\":\"Mayor\"},\"telefonos\":[1,2],\"fechaAlta\":null}");
		Persona persona = new Persona();
		persona.lazyInit(valores);

		assertEquals("Ana", persona.getNombre());
		assertEquals(30, persona.getEdad());
		assertEquals("Mayor", persona.getDireccion().getCalle());
		// An array of numbers leaves the phone list empty, and a JSON null leaves the date null.
		assertTrue(persona.getTelefonos().isEmpty());
		assertNull(persona.getFechaAlta());
	}

	@Test
	public void textoInvalidoDaUnMapaVacio() {
		// Malformed text gives an empty map instead of an exception.
		assertTrue(JSONParser.parseJsonToEntity("{nombre:").isEmpty());
	}

	@Test
	public void entidadAJsonConYSinMensajes() throws Exception {
		Persona persona = new Persona();
		persona.setNombre("Ana");

		String json = JSONParser.parseEntityToJSONString(persona);
		assertEquals("Ana", new org.json.JSONObject(json).getString("nombre"));

		org.json.JSONObject conMensajes = new org.json.JSONObject(
				JSONParser.parseEntityToJSONString(persona, "fallo \"x\"\nlinea", null, "cuidado"));
		assertEquals("Ana", conMensajes.getString("nombre"));
		// Double quotes in the error become single quotes and a line break becomes a spaced dash;
		// a key whose message is null is left out.
		assertEquals("fallo 'x' - linea", conMensajes.getString("ERROR"));
		assertEquals("cuidado", conMensajes.getString("WARNING"));
		assertFalse(conMensajes.has("EXCEPTION"));

		// With a null entity, only the given message keys appear.
		assertEquals("{\"EXCEPTION\":\"x\"}", JSONParser.parseEntityToJSONString(null, null, "x", null));
	}

	@Test
	public void jsonStringerConstruyeUnObjeto() {
		String texto = new JSONStringer().object().key("JSON").value("Hola").endObject().toString();
		assertEquals("{\"JSON\":\"Hola\"}", texto);
		JSONString precio = new JSONString() {
			public String toJSONString() { return "{\"monto\":10}"; }
		};
		assertEquals("{\"precio\":{\"monto\":10}}", new JSONStringer().object().key("precio").value(precio).endObject().toString());
		// An object that is still open, with no endObject, gives null from toString.
		assertNull(new JSONStringer().object().toString());
	}
}
