/*
 * Runs the same checks against ConnectionPool2 and ConnectionPool3. Each pool is built with fixed
 * constructor values and then restarted against the host, port and database of the POOL bean. The
 * shared probar routine takes a one-connection pool through a connection per user, freeing and
 * reuse, a second user, a transaction and destroy. The other tests cover busy connections,
 * connections bound to a transaction, a request that waits while every connection is in a
 * transaction, and the monitor of a ConnectionWrapper.
 */
package org.valtaro.af.jdbc.pool;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;
import org.valtaro.af.jdbc.Contexto;

public class ConnectionPool2y3Test {

	/**
	 * Only the connection settings of this bean are read; the pools under test are separate
	 * instances.
	 */
	private static final ConnectionPool base = (ConnectionPool) Contexto.bean("POOL");

	private static ConnectionPool2 pool2(String maximo) throws Exception {
		ConnectionPool2 pool = new ConnectionPool2(5, false, 600000, 600000);
		// The maximum connection count goes in as a string, after the host settings and before the
		// two timing values, so each test picks it through the helper's parameter.
		pool.restart(base.getHost(), base.getPort(), base.getDataBase(), maximo, "600000", "600000");
		return pool;
	}

	private static ConnectionPool3 pool3(String maximo) throws Exception {
		ConnectionPool3 pool = new ConnectionPool3(5, false, 600000, 600000);
		pool.restart(base.getHost(), base.getPort(), base.getDataBase(), maximo, "600000", "600000");
		return pool;
	}

	@Test
	public void connectionPool2() throws Exception {
		probar(pool2("1"));
	}

	@Test
	public void connectionPool3() throws Exception {
		probar(pool3("1"));
	}

	/** Una conexion en uso no se entrega a otro pedido del mismo usuario */
	@Test
	public void unaConexionOcupadaNoSeEntregaDeNuevo() throws Exception {
		for (AbstractConnectionPool pool : new AbstractConnectionPool[] {pool2("2"), pool3("2")}) {
			Connection primera = pool.getConnection(Contexto.usuario("juan"));
			pool.free(primera);
			// After free, the same user gets back the very connection it released.
			assertSame(primera, pool.getConnection(Contexto.usuario("juan")));
			// That connection is in use again, so a second request from the same user gets a
			// different one; the maximum of 2 leaves room for it.
			assertNotSame(primera, pool.getConnection(Contexto.usuario("juan")));
			pool.destroy();
		}
	}

	/** La conexion de una transaccion no pasa a otro usuario */
	@Test
	public void laConexionDeUnaTransaccionNoPasaAOtroUsuario() throws Exception {
		for (AbstractConnectionPool pool : new AbstractConnectionPool[] {pool2("1"), pool3("1")}) {
			String clave = pool.registerConnectionForTransaction(Contexto.usuario("maria"));
			Connection maria = pool.getConnectionWithinTransaction(clave);
			pool.free(maria);
			// With a maximum of 1 and the only connection bound to a transaction, another user's
			// request returns null rather than the freed transaction connection.
			assertNull(pool.getConnection(Contexto.usuario("juan")));
			assertSame(maria, pool.getConnectionWithinTransaction(clave));
			// Freeing a transaction connection does not close it, and the key still reaches the
			// same object.
			assertFalse(maria.isClosed());
			pool.unregisterConnectionForTransaction(clave);
			pool.destroy();
		}
	}

	/** Con todas las conexiones en transaccion, el pedido espera a que se libere una */
	@Test
	public void conTodasEnTransaccionElPedidoEspera() throws Exception {
		// Only ConnectionPool3 is checked for waiting.
		final ConnectionPool3 pool = pool3("1");
		String clave = pool.registerConnectionForTransaction(Contexto.usuario("maria"));
		// A one-element array lets the anonymous thread pass its result back to the test thread.
		final Connection[] juan = new Connection[1];
		Thread pedido = new Thread() {
			public void run() {
				try {
					// Any exception is swallowed, so a failed request just leaves the slot null
					// and the later assertNotNull fails.
					juan[0] = pool.getConnection(Contexto.usuario("juan"));
				} catch (Exception e) {
				}
			}
		};
		// The loop below polls until the thread is in a timed wait, which shows the request is
		// blocked, or until it has ended.
		pedido.start();
		while (pedido.isAlive() && pedido.getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);
		assertNull(juan[0]);
		// Ending the transaction frees the only connection, which lets the waiting request finish;
		// join then waits at most 30 seconds.
		pool.unregisterConnectionForTransaction(clave);
		pedido.join(30000);
		assertNotNull(juan[0]);
		pool.destroy();
	}

	@Test
	public void elMonitorDeUnaConexionSeVuelveAEncender() {
		// Turning the monitor on and back off on a free wrapper must not throw; nothing else is
		// asserted.
		ConnectionWrapper conexion = new ConnectionWrapper();
		conexion.setLibre(true);
		conexion.Monitorear(true);
		conexion.Monitorear(false);
	}

	/** Un pool de una sola conexion: conexion por usuario, liberar y reusar, otro usuario, transaccion, destroy */
	private void probar(AbstractConnectionPool pool) throws Exception {
		// Both callers pass a maximum of 1, which the checks below depend on.
		Connection juan = pool.getConnection(Contexto.usuario("juan"));
		assertTrue(ConnectionPool.testConnection(juan));
		pool.free(juan);
		assertSame(juan, pool.getConnection(Contexto.usuario("juan")));
		pool.free(juan);

		Connection maria = pool.getConnection(Contexto.usuario("maria"));
		// With room for one connection, the second user gets a different connection object even
		// though the first one was freed.
		assertNotSame(juan, maria);
		assertTrue(ConnectionPool.testConnection(maria));

		pool.free(maria);
		String clave = pool.registerConnectionForTransaction(Contexto.usuario("maria"));
		// The transaction gets the connection that the same user freed just before.
		assertSame(maria, pool.getConnectionWithinTransaction(clave));
		assertTrue(pool.unregisterConnectionForTransaction(clave));

		pool.destroy();
		// destroy may close connections after it returns, so the test polls up to 50 times at 100
		// ms, about five seconds, before checking.
		for (int i = 0; i < 50 && !maria.isClosed(); i++) Thread.sleep(100);
		assertTrue(juan.isClosed());
		assertTrue(maria.isClosed());
	}
}
