package org.valtaro.af.jdbc.pool;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;
import org.valtaro.af.jdbc.Contexto;

public class ConnectionPool2y3Test {

	private static final ConnectionPool base = (ConnectionPool) Contexto.bean("POOL");

	@Test
	public void connectionPool2() throws Exception {
		ConnectionPool2 pool = new ConnectionPool2(5, false, 600000, 600000);
		pool.restart(base.getHost(), base.getPort(), base.getDataBase(), "1", "600000", "600000");
		probar(pool);
	}

	@Test
	public void connectionPool3() throws Exception {
		ConnectionPool3 pool = new ConnectionPool3(5, false, 600000, 600000);
		pool.restart(base.getHost(), base.getPort(), base.getDataBase(), "1", "600000", "600000");
		probar(pool);
	}

	/** Un pool de una sola conexion: conexion por usuario, liberar y reusar, otro usuario, transaccion, destroy */
	private void probar(AbstractConnectionPool pool) throws Exception {
		Connection juan = pool.getConnection(Contexto.usuario("juan"));
		assertTrue(ConnectionPool.testConnection(juan));
		pool.free(juan);
		assertSame(juan, pool.getConnection(Contexto.usuario("juan")));

		Connection maria = pool.getConnection(Contexto.usuario("maria"));
		assertNotSame(juan, maria);
		assertTrue(ConnectionPool.testConnection(maria));

		pool.free(maria);
		String clave = pool.registerConnectionForTransaction(Contexto.usuario("maria"));
		assertSame(maria, pool.getConnectionWithinTransaction(clave));
		assertTrue(pool.unregisterConnectionForTransaction(clave));

		pool.destroy();
		for (int i = 0; i < 50 && !maria.isClosed(); i++) Thread.sleep(100);
		assertTrue(juan.isClosed());
		assertTrue(maria.isClosed());
	}
}
