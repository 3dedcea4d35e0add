/*
 * Sends GWT-RPC requests through AbstractRpcService and reads the JSON reply. The JSON argument
 * reaches process as a value map, and the returned object comes back as JSON. Errors, other
 * exceptions, warnings and a missing session user come back under ERROR, EXCEPTION and WARNING
 * keys.
 */
package org.valtaro.af.web.services;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.framework.Persona;
import org.valtaro.af.framework.exception.Warning;
import org.valtaro.af.web.ContextoWeb;

public class AbstractRpcServiceTest {

	/** El servicio RPC de una aplicacion: devuelve la persona pedida, o falla segun lo pedido */
	static class ServicioPersonas extends AbstractRpcService {
		/**
		 * valores holds the request's JSON fields, nested objects included, and lazyInit copies
		 * them into the returned Persona.
		 */
		public Object process(HashMap valores) throws Exception {
			if ("error".equals(valores.get("nombre"))) throw new org.valtaro.af.framework.exception.Error("Persona \"invalida\"");
			if ("excepcion".equals(valores.get("nombre"))) throw new IllegalStateException("sin datos");
			if ("aviso".equals(valores.get("nombre")))
				getContextoSession().getConnectionUser().setWarning(new Warning("ATENCION: datos incompletos"));
			Persona persona = new Persona();
			persona.lazyInit(valores);
			return persona;
		}
	}

	/** Llama a execute como lo hace un cliente GWT 1.5.3 (RPC version 5) y lee el JSON de la respuesta //OK */
	private JSONObject ejecutar(String usuario, String json) throws Exception {
		MockHttpServletRequest request = ContextoWeb.request(usuario, "clave");
		request.setMethod("POST");
		request.setContentType("text/x-gwt-rpc; charset=utf-8");
		request.setCharacterEncoding("UTF-8");
		// Six GWT-RPC strings follow: base URL, policy, interface, method, parameter type and the
		// JSON argument. After them come indices into those strings and a parameter count of 1.
		request.setContent(("5|0|6|http://localhost/af/personas/|politica|org.valtaro.af.ui.client.service.MessageService|execute|"
				+ "java.lang.String|" + json + "|1|2|3|4|1|5|6|").getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		ServicioPersonas servicio = new ServicioPersonas();
		servicio.setServletContext(ContextoWeb.servletContext);
		servicio.afterPropertiesSet();
		servicio.handleRequest(request, response);
		assertTrue(response.getContentAsString(), response.getContentAsString().startsWith("//OK"));
		// After //OK comes a JSON array; element 1 is an array whose first string is the service's
		// JSON result.
		return new JSONObject(new JSONArray(response.getContentAsString().substring(4)).getJSONArray(1).getString(0));
	}

	@Test
	public void jsonDeEntradaProcesoYJsonDeSalida() throws Exception {
		JSONObject salida = ejecutar("juan", "{\"nombre\":\"Ana\",\"direccion\":{\"calle\":\"Mayor\"}}");
		assertEquals("Ana", salida.getString("nombre"));
		assertEquals("Mayor", salida.getJSONObject("direccion").getString("calle"));
		assertFalse(salida.has("ERROR"));
	}

	@Test
	public void erroresExcepcionesAvisosYSesionCaducada() throws Exception {
		// No session user gives the expired-session message, an Error's double quotes come back as
		// single ones, and other exceptions come back as class name and message.
		assertEquals("Sesi\u00f3n caducada. Debe reconectarse", ejecutar(null, "{}").getString("ERROR"));
		assertEquals("Persona 'invalida'", ejecutar("juan", "{\"nombre\":\"error\"}").getString("ERROR"));
		assertEquals("java.lang.IllegalStateException: sin datos", ejecutar("juan", "{\"nombre\":\"excepcion\"}").getString("EXCEPTION"));

		JSONObject aviso = ejecutar("juan", "{\"nombre\":\"aviso\"}");
		assertEquals("ATENCION: datos incompletos", aviso.getString("WARNING"));
		assertEquals("aviso", aviso.getString("nombre"));
		// The warning reaches the reply, and the test expects it gone from the contextoSession
		// bean after the call.
		assertNull(((ContextoSession) ContextoWeb.wac.getBean("contextoSession")).getConnectionUser().getWarning());
	}
}
