/*
 * Sends a context through an AbstractJmsProducer subclass to an in-VM ActiveMQ queue without
 * persistence and reads it back with a consumer on the same queue. It shows that the context
 * values and the session's user go out as one MapMessage, and that sending with no destination
 * fails with the framework Error.
 */
package org.valtaro.af.jms;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.MapMessage;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.Test;
import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.domain.Usuario;
import org.valtaro.af.framework.exception.Error;

public class AbstractJmsProducerTest {

	/** El productor de una aplicacion */
	static class ProductorContexto extends AbstractJmsProducer {
		/**
		 * processAndSend only forwards to the inherited send, so the test covers the base class's
		 * message building.
		 */
		public void processAndSend(ContextoSession contextSession, Map contextValues) throws Error {
			send(contextSession, contextValues);
		}
	}

	@Test
	public void enviaElContextoYElUsuarioComoMapMessage() throws Exception {
		ActiveMQConnectionFactory fabrica = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false");
		ActiveMQQueue cola = new ActiveMQQueue("af.contexto");
		Connection conexion = fabrica.createConnection();
		try {
			conexion.start();
			// The consumer exists before the send, so the message is held in the queue for it.
			MessageConsumer consumidor = conexion.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(cola);

			ProductorContexto productor = new ProductorContexto();
			productor.setConnectionFactory(fabrica);
			productor.setDestination(cola);
			Usuario usuario = new Usuario();
			usuario.setUsuarioId("juan");
			usuario.setPassword("clave");
			ContextoSession contexto = new ContextoSession();
			contexto.setUsuario(usuario);
			Map valores = new HashMap();
			valores.put("delegacion", "CENTRO");
			productor.processAndSend(contexto, valores);

			// receive waits at most 5000 ms; if nothing arrives, the message is null and the next
			// lines fail.
			MapMessage mensaje = (MapMessage) consumidor.receive(5000);
			assertEquals("CENTRO", mensaje.getString("delegacion"));
			assertEquals("juan", mensaje.getString("usuario"));
			// The password goes out in the encoded form that Key gives for the same plain value,
			// not as typed.
			assertEquals("C126435", mensaje.getString("password"));

			productor.setDestination(null);
			try {
				// With the destination cleared, send must throw the framework Error.
				productor.send(valores);
				fail();
			} catch (Error e) {
				assertNotNull(e.getMessage());
			}
		} finally {
			conexion.close();
		}
	}
}
