/*
 * Tests the main ConnectionPool, built by nuevoPool from a MAX_CONEXIONES parameter and the host,
 * port and database of the POOL bean. The cases cover one connection per user, what a full pool
 * does with a new user, transaction registration and the views in getPoolState, lazy close, and a
 * rejected password.
 */
package org.valtaro.af.jdbc.pool;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.valtaro.af.jdbc.Contexto;
import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.valtaro.af.jdbc.pool.view.ConnectionView;

public class ConnectionPoolTest {

	private ConnectionPool nuevoPool(int maximo) {
		ConnectionPool base = (ConnectionPool) Contexto.bean("POOL");
		Map<String, String> parametros = new HashMap<String, String>();
		// The maximum goes in as a string under MAX_CONEXIONES in the map given to the
		// constructor.
		parametros.put("MAX_CONEXIONES", String.valueOf(maximo));
		ConnectionPool pool = new ConnectionPool(parametros);
		pool.setHost(base.getHost());
		pool.setPort(base.getPort());
		pool.setDataBase(base.getDataBase());
		return pool;
	}

	@Test
	public void unaConexionPorUsuarioYLaMismaParaElMismoUsuario() throws Exception {
		ConnectionPool pool = nuevoPool(5);
		Connection juan = pool.getConnection(Contexto.usuario("juan"));
		assertTrue(ConnectionPool.testConnection(juan));
		// Asking again for the same user returns the same connection object, while another user
		// gets a distinct one.
		assertSame(juan, pool.getConnection(Contexto.usuario("juan")));
		assertNotSame(juan, pool.getConnection(Contexto.usuario("maria")));
		pool.destroy();
		assertTrue(juan.isClosed());
	}

	@Test
	public void conElPoolLlenoElNuevoUsuarioTomaElLugarDeLaMasRecienteUsada() throws Exception {
		ConnectionPool pool = nuevoPool(2);
		Connection juan = pool.getConnection(Contexto.usuario("juan"));
		Connection maria = pool.getConnection(Contexto.usuario("maria"));
		// With a maximum of 2 both slots are taken, so the third user is served by closing the
		// most recently used connection, the second user's, while the first stays open and the
		// pool still lists 2 connections.
		Connection pedro = pool.getConnection(Contexto.usuario("pedro"));

		assertTrue(ConnectionPool.testConnection(pedro));
		assertTrue(maria.isClosed());
		assertFalse(juan.isClosed());
		assertEquals(2, ((List) pool.getPoolState().get("connections")).size());
	}

	@Test
	public void transaccionesYEstadoDelPool() throws Exception {
		ConnectionPool pool = nuevoPool(5);
		ConnectionUser juan = Contexto.usuario("juan");
		String clave = pool.registerConnectionForTransaction(juan);

		// Registering stores the key on the ConnectionUser, and unregistering clears it again.
		assertEquals(clave, juan.getTransactionKey());
		// While registered, a plain getConnection for that user returns the transaction's
		// connection.
		assertSame(pool.getConnection(juan), pool.getConnectionWithinTransaction(clave));
		ConnectionView vista = (ConnectionView) ((List) pool.getPoolState().get("connections")).get(0);
		assertEquals("juan", vista.getUser());
		assertTrue(vista.isInTransaction());
		assertEquals("ACTIVE", vista.getStatus());
		// The parameters map in the state reports HOST, here the value copied from the POOL bean.
		assertEquals("localhost", ((Map) pool.getPoolState().get("parameters")).get("HOST"));

		pool.unregisterConnectionForTransaction(clave);
		assertNull(juan.getTransactionKey());
		assertFalse(((ConnectionView) ((List) pool.getPoolState().get("connections")).get(0)).isInTransaction());
	}

	@Test
	public void lazyCloseCierraYLaSiguientePideOtra() throws Exception {
		ConnectionPool pool = nuevoPool(5);
		Connection primera = pool.getConnection(Contexto.usuario("maria"));
		// Lazy close shuts the user's current connection at once, so the next request opens a new
		// one.
		pool.lazyCloseConnection(Contexto.usuario("maria"));
		assertTrue(primera.isClosed());
		assertNotSame(primera, pool.getConnection(Contexto.usuario("maria")));
	}

	@Test(expected = SQLException.class)
	public void claveIncorrectaEsUnaSQLException() throws Exception {
		// A ConnectionUser with a password the database does not accept makes getConnection throw
		// SQLException.
		nuevoPool(5).getConnection(new ConnectionUser("juan", "C000"));
	}
}
