/*
 * Tests ConectionDb, which gives each HTTP session a connection from the pool in
 * conf/applicationContext.xml, and Query, which runs SQL on that connection and walks the rows.
 * Sessions come from ContextoWeb with a user and password, and the ContextoSession stored under
 * "contextoSession" holds the ConnectionUser and its transaction flag. The tests cover the pooled
 * connection against the transaction connection, whether committed and rolled back rows are
 * visible to another user, and that failures when committing reach the caller.
 */
package org.valtaro.af.jdbc.connection;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.jdbc.Contexto;
import org.valtaro.af.jdbc.Query;
import org.valtaro.af.jdbc.pool.AbstractConnectionPool;
import org.valtaro.af.web.ContextoWeb;

public class ConectionDbTest {

	@Test
	public void laConexionDelUsuarioDeLaSesionYLaDeSuTransaccion() throws Exception {
		HttpSession sesion = ContextoWeb.sesion("juan", "clave");
		ConectionDb conexiones = ConectionDb.getConectionDbFromContext(sesion);
		Connection conexion = conexiones.conectionDb(sesion);
		// Outside a transaction the session's connection is the same object the pool hands out for
		// that user, so the pool keeps one connection per user.
		assertSame(conexion, ((AbstractConnectionPool) Contexto.bean("POOL")).getConnection(Contexto.usuario("juan")));

		ContextoSession contexto = (ContextoSession) sesion.getAttribute("contextoSession");
		// initTransaction returns a key; while the transaction is open, conectionDb(sesion) has to
		// give the transaction's connection instead of the pooled one.
		String clave = conexiones.initTransaction(contexto.getConnectionUser());
		assertTrue(contexto.isInTransaction());
		assertSame(conexiones.getConnectionInTransaction(clave), conexiones.conectionDb(sesion));
		// Closing with the same user and key clears the transaction flag on the session's context.
		conexiones.finishTransaction(contexto.getConnectionUser(), clave);
		assertFalse(contexto.isInTransaction());
	}

	@Test
	public void sinUsuarioEnElContextoNoHayConexion() throws Exception {
		// A session with no user must fail when asked for a connection; any exception type is
		// accepted.
		HttpSession sesion = ContextoWeb.sesion(null, null);
		try {
			ConectionDb.getConectionDbFromContext(sesion).conectionDb(sesion);
			fail();
		} catch (Exception e) {
		}
	}

	/**
	 * Opens a transaction on the session, then gives the Query empty row vectors before
	 * armarRegistros, which fills them from the raw ResultSet run on the Query's own connection.
	 */
	private Query consulta(HttpSession sesion, String sql) throws Exception {
		Query query = new Query();
		query.setSession(sesion);
		query.comenzarTransaccion(sesion);
		query.setRegistros(new Vector());
		query.setRegistrosHash(new Vector());
		query.armarRegistros(query.getConnection().createStatement().executeQuery(sql));
		return query;
	}

	@Test
	public void queryArmaRegistrosYConfirmaORevierte() throws Exception {
		HttpSession juan = ContextoWeb.sesion("juan", "clave");
		Query query = consulta(juan, "SELECT codigo, descripcion FROM tb_paises ORDER BY codigo");
		assertTrue(query.tieneFilas());
		// Two rows, with the cursor on the first; masFilas moves to the next row and returns false
		// once the last one has been passed.
		assertEquals(2, query.cantidadRegistros());
		assertEquals("AR", query.getColumna(0));
		assertEquals("Argentina", query.getColumna("descripcion"));
		assertTrue(query.masFilas());
		assertEquals("UY", query.getColumna(0));
		assertFalse(query.masFilas());

		// A code of "P" plus up to five digits makes a clash with rows left by earlier runs
		// unlikely.
		String pais = "P" + System.nanoTime() % 100000;
		Query alta = new Query();
		alta.comenzarTransaccion(juan);
		alta.getConnection().createStatement().executeUpdate("INSERT INTO tb_paises VALUES ('" + pais + "', 'Nuevo')");
		alta.ejecutarRollback();
		HttpSession maria = ContextoWeb.sesion("maria", "secreto");
		// maria reads over her own connection, so after the rollback she sees no row, and after
		// the commit further down she sees it.
		assertFalse(consulta(maria, "SELECT * FROM tb_paises WHERE codigo = '" + pais + "'").tieneFilas());

		alta.getConnection().createStatement().executeUpdate("INSERT INTO tb_paises VALUES ('" + pais + "', 'Nuevo')");
		alta.ejecutarCommit();
		assertEquals("Nuevo", consulta(maria, "SELECT descripcion FROM tb_paises WHERE codigo = '" + pais + "'").getColumna(0));
		// The inserted row is deleted and committed so the table is left as it was.
		alta.getConnection().createStatement().executeUpdate("DELETE FROM tb_paises WHERE codigo = '" + pais + "'");
		alta.ejecutarCommit();
	}

	@Test
	public void lasFallasAlConfirmarLlegan() throws Exception {
		HttpSession pedro = ContextoWeb.sesion("pedro", "otra");
		// The test relies on this insert making any later commit fail, both through
		// Query.ejecutarCommit and through ConectionDb.commitTransaction.
		String pendiente = "INSERT INTO pendientes VALUES ('Nadie')";
		Query alta = new Query();
		alta.comenzarTransaccion(pedro);
		alta.getConnection().createStatement().executeUpdate(pendiente);
		try {
			alta.ejecutarCommit();
			fail();
		} catch (Exception e) {
		}

		ConectionDb conexiones = ConectionDb.getConectionDbFromContext(pedro);
		ContextoSession contexto = (ContextoSession) pedro.getAttribute("contextoSession");
		String clave = conexiones.initTransaction(contexto.getConnectionUser());
		conexiones.getConnectionInTransaction(clave).createStatement().executeUpdate(pendiente);
		try {
			conexiones.commitTransaction(clave);
			fail();
		} catch (Exception e) {
		} finally {
			// The transaction is closed in finally, so pedro's transaction state is released even
			// when the commit does not throw.
			conexiones.finishTransaction(contexto.getConnectionUser(), clave);
		}

		Connection cerrada = conexiones.conectionDb(pedro);
		cerrada.close();
		// Once the connection is closed, transaction must return false instead of throwing.
		assertFalse(conexiones.transaction(cerrada, null));
	}
}
