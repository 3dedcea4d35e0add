/*
 * SessionListener keeps a SessionPool of live sessions. The tests fire the container events by
 * hand and check that the pool tracks user ids. They also check that it invalidates sessions by
 * user or without one, and that destroying a session closes the user's database connection. A last
 * test checks that invalidation copes with a session removed from the pool by another thread.
 */
package org.valtaro.af.web.session;

import static org.junit.Assert.*;

import java.sql.Connection;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.jdbc.connection.ConectionDb;
import org.valtaro.af.web.ContextoWeb;

public class SessionListenerTest {

	private final SessionListener listener = new SessionListener();

	private MockHttpSession crear(String usuario, String clave) {
		MockHttpSession sesion = ContextoWeb.sesion(usuario, clave);
		// The pool learns the user id only from the later userId attribute event, which anonymous
		// sessions never get.
		listener.sessionCreated(new HttpSessionEvent(sesion));
		if (usuario != null) listener.attributeAdded(new HttpSessionBindingEvent(sesion, "userId", usuario));
		return sesion;
	}

	@Test
	public void elPoolSigueLasSesionesYSusUsuarios() throws Exception {
		MockHttpSession juan = crear("juan", "clave");
		MockHttpSession anonima = crear(null, null);
		SessionPool pool = listener.getSessionPool(juan);
		assertEquals("juan", pool.getSessionWrapper(juan.getId()).getUserId());
		assertTrue(pool.existUserIdInPool("juan"));
		assertFalse(pool.existUserIdInPool("maria"));

		// Only the session without a user id is invalidated and dropped from the pool.
		pool.invalidarSessionesSinUsuarioId();
		assertTrue(anonima.isInvalid());
		assertNull(pool.getSessionWrapper(anonima.getId()));

		pool.invalidarSessionUsuario("juan");
		assertTrue(juan.isInvalid());
		assertFalse(pool.existUserIdInPool("juan"));
	}

	@Test
	public void alDestruirseLaSesionSeCierraLaConexionDelUsuario() throws Exception {
		MockHttpSession maria = crear("maria", "secreto");
		Connection conexion = ConectionDb.getConectionDbFromContext(maria).conectionDb(maria);
		assertNotNull(((ContextoSession) maria.getAttribute("contextoSession")).getConnectionUser());

		listener.sessionDestroyed(new HttpSessionEvent(maria));
		assertTrue(conexion.isClosed());
		assertNull(listener.getSessionPool(maria).getSessionWrapper(maria.getId()));
	}

	/** Otro pedido quita una sesion del pool mientras se invalidan las sesiones */
	@Test
	public void invalidarEsperaAQueOtroPedidoTermineConElPool() throws Exception {
		// Runs once with a user-id session and invalidateAllSessionsInPool, and once with an
		// anonymous session and invalidarSessionesSinUsuarioId.
		for (final boolean sinUsuario : new boolean[] {false, true}) {
			final SessionPool pool = new SessionPool();
			MockHttpSession sesion = new MockHttpSession();
			if (sinUsuario) pool.addSession(sesion); else pool.addSession("juan", sesion);
			final Throwable[] falla = new Throwable[1];
			Thread invalidar = new Thread() {
				public void run() {
					try {
						if (sinUsuario) pool.invalidarSessionesSinUsuarioId(); else pool.invalidateAllSessionsInPool("otra");
					} catch (Throwable t) {
						falla[0] = t;
					}
				}
			};
			synchronized (pool) {
				invalidar.start();
				while (invalidar.isAlive() && invalidar.getState() != Thread.State.BLOCKED) Thread.sleep(10);
				pool.removeSession(sesion.getId());
			}
			invalidar.join(10000);
			assertNull(falla[0]);
		}
	}
}
