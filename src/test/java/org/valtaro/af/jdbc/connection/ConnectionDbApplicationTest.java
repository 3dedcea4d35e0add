/*
 * Tests ConnectionDbApplication transactions, which are keyed by a string, running the shared
 * persistence from PersistenceTest. Writes are made as juan and reads as maria, so rows that are
 * not committed stay invisible to the reader until the commit.
 */
package org.valtaro.af.jdbc.connection;

import static org.junit.Assert.*;

import java.sql.SQLException;

import org.junit.Test;
import org.valtaro.af.jdbc.Contexto;
import org.valtaro.af.jdbc.persistence.PersistenceTest;
import org.valtaro.af.jdbc.persistence.PersistenceTest.PersistenciaPersonas;
import org.valtaro.af.jdbc.storedprocedure.JdbcTemplate;

public class ConnectionDbApplicationTest {

	private final ConnectionDbApplication conexiones = (ConnectionDbApplication) Contexto.bean("connectionDbApplication");

	/**
	 * Counts the people with the given name through listarPersonas run as maria, outside juan's
	 * transaction.
	 */
	private int personas(PersistenciaPersonas persistencia, String nombre) throws Exception {
		return persistencia.retrieveEntities("listarPersonas", PersistenceTest.valores("P_NOMBRE", nombre), Contexto.usuario("maria")).size();
	}

	@Test
	public void commitYRollbackDeUnaTransaccion() throws Exception {
		PersistenciaPersonas persistencia = PersistenceTest.persistencia();
		ConnectionUser juan = Contexto.usuario("juan");
		String confirmada = "Tomas" + System.nanoTime(), revertida = "Ulises" + System.nanoTime();

		String clave = conexiones.initTransaction(juan);
		// A second initTransaction for a user who is already in a transaction returns the same key
		// instead of opening a new one.
		assertEquals(clave, conexiones.initTransaction(juan));
		persistencia.executeProcedure("altaPersona", PersistenceTest.valores("P_NOMBRE", confirmada, "P_EDAD", "40"), juan);
		assertEquals(0, personas(persistencia, confirmada));
		conexiones.commitTransaction(clave);
		assertEquals(1, personas(persistencia, confirmada));

		// The key is still open after the commit: this insert joins the same transaction, and the
		// rollback discards only this insert.
		persistencia.executeProcedure("altaPersona", PersistenceTest.valores("P_NOMBRE", revertida, "P_EDAD", "40"), juan);
		conexiones.rollbackTransaction(clave);
		conexiones.finishTransaction(juan, clave);
		assertFalse(juan.isInTransaction());
		assertEquals(0, personas(persistencia, revertida));
	}

	@Test
	public void lasFallasDeLaTransaccionLlegan() throws Exception {
		try {
			// A user whose password does not match must fail at initTransaction with SQLException.
			conexiones.initTransaction(new ConnectionUser("juan", "C000"));
			fail();
		} catch (SQLException e) {
		}
		try {
			// A key that no transaction owns must throw.
			conexiones.getConnectionInTransaction("inexistente");
			fail();
		} catch (Exception e) {
		}

		ConnectionUser juan = Contexto.usuario("juan");
		String clave = conexiones.initTransaction(juan);
		((JdbcTemplate) Contexto.bean("jdbcTemplateAf")).execute("INSERT INTO pendientes VALUES ('Nadie')", juan);
		try {
			conexiones.commitTransaction(clave);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("pendientes"));
		} finally {
			// Closed in finally so juan's transaction is released whatever the commit does.
			conexiones.finishTransaction(juan, clave);
		}
	}
}
