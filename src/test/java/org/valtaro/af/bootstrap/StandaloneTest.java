/*
 * Checks that the standalone bootstrap loads the Spring configuration with the expected bean
 * wiring and scopes, and that the server can start and then reload; the second test passes as long
 * as neither main nor reload throws.
 */
package org.valtaro.af.bootstrap;

import static org.junit.Assert.*;

import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.valtaro.af.jdbc.connection.ConnectionDbApplication;
import org.valtaro.af.jdbc.persistence.GenericStoredProcedure;
import org.valtaro.af.jdbc.pool.ConnectionPool;

public class StandaloneTest {

	@Test
	public void laAplicacionCargaElContextoDeConf() {
		// FileSystemXmlApplicationContext reads a leading slash as relative to the working
		// directory, so the configuration file is looked up from where the tests run.
		StandaloneApplication aplicacion = new StandaloneApplication(
				new FileSystemXmlApplicationContext("/" + StandaloneApplication.SPRING_CONFIGURATION_FILE));

		ConnectionPool pool = (ConnectionPool) aplicacion.getBean("POOL");
		assertEquals("localhost", pool.getHost());
		// assertSame shows that connectionDbApplication holds the very POOL instance, so the pool
		// bean is shared rather than copied per consumer.
		assertSame(pool, ((ConnectionDbApplication) aplicacion.getBean("connectionDbApplication")).getConnectionPool());
		Object procedimiento = aplicacion.getBean("dinamicStoredProcedure");
		assertTrue(procedimiento instanceof GenericStoredProcedure);
		// Two lookups must give different objects, so dinamicStoredProcedure is expected to be a
		// prototype bean with a fresh instance on each getBean.
		assertNotSame(procedimiento, aplicacion.getBean("dinamicStoredProcedure"));
	}

	@Test
	public void elServidorArrancaYRecarga() {
		StandaloneServer.main(new String[0]);
		StandaloneServer.reload();
	}
}
