/*
 * Tests Persistence and the stored procedure layer against the test database. Procedures declared
 * in procedimientos.xml run by name with a map of parameters and a ConnectionUser, and their
 * cursors are mapped to entities, maps or plain values. The tests also cover procedures built at
 * run time from a PersistenceMap, the factory's cache, JdbcTemplate statements, warnings and
 * errors left on the user, how a call gives back its connection, and the retry after ORA-04068.
 * The persistence is built once and shared, ConnectionDbApplicationTest included.
 */
package org.valtaro.af.jdbc.persistence;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.valtaro.af.framework.Persistence;
import org.valtaro.af.framework.Persona;
import org.valtaro.af.framework.Telefono;
import org.valtaro.af.framework.exception.Error;
import org.valtaro.af.jdbc.Contexto;
import org.valtaro.af.jdbc.connection.ConnectionDbApplication;
import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.valtaro.af.jdbc.persistence.maps.OrdererDataMapper;
import org.valtaro.af.jdbc.storedprocedure.JdbcTemplate;

public class PersistenceTest {

	/** La persistencia de una aplicacion */
	public static class PersistenciaPersonas extends Persistence {
	}

	/**
	 * Built lazily by persistencia() and shared by every caller.
	 */
	private static PersistenciaPersonas persistencia;

	/** Una persistencia con los procedimientos de procedimientos.xml sobre conf/applicationContext.xml */
	public static synchronized PersistenciaPersonas persistencia() {
		if (persistencia == null) {
			persistencia = new PersistenciaPersonas();
			// procedimientos.xml is loaded as a child of the context from Contexto.get(), so its
			// beans can refer to the pool and the template defined there.
			persistencia.setApplicationContext(new ClassPathXmlApplicationContext(
					new String[] {"org/valtaro/af/jdbc/persistence/procedimientos.xml"}, Contexto.get()));
		}
		return persistencia;
	}

	@BeforeClass
	public static void cargarProcedimientos() {
		// Makes sure the static field is set before any test uses it directly.
		persistencia();
	}

	public static Map valores(Object... claveValor) {
		Map valores = new HashMap();
		// Takes keys and values in turn, so valores("A", 1, "B", 2) gives {A=1, B=2}; an odd count
		// of arguments throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < claveValor.length; i += 2) valores.put(claveValor[i], claveValor[i + 1]);
		return valores;
	}

	/** Un procedimiento de PC_PERSONAS con un parametro de entrada */
	private static PersistenceMap mapa(String sp, String parametro, String tipo) {
		// Builds a procedure of PC_PERSONAS with a single IN parameter whose SQL type is given by
		// a key such as VARCHAR or NUMERIC.
		PersistenceMap mapa = new PersistenceMap();
		mapa.setPackageName("PC_PERSONAS");
		mapa.setSp(sp);
		PersistenceMapEntry entrada = new PersistenceMapEntry();
		entrada.setParameterType(PersistenceMapEntry.IN);
		entrada.setParameterName(parametro);
		entrada.setSqlTypeKey(tipo);
		mapa.getPersistenceMapEntries().add(entrada);
		return mapa;
	}

	@Test
	public void retrieveEntitiesMapeaElCursorAEntidades() throws Exception {
		// The parameter name is in lower case here and in upper case elsewhere, so the lookup is
		// expected to ignore case.
		Vector personas = persistencia.retrieveEntities("listarPersonas", valores("p_nombre", "Ana"), Contexto.usuario("juan"));

		assertEquals(1, personas.size());
		Persona ana = (Persona) personas.get(0);
		assertEquals("Ana", ana.getNombre());
		assertEquals(30, ana.getEdad());
		assertEquals("1234.57", ana.getImporte());
		// Cursor columns go to nested entities and collections as well; importe comes back as text
		// with two decimals, and fechaAlta in yyyy-MM-dd HH:mm, not in the dd/MM/yyyy of
		// EntityFactory.
		assertEquals("2026-03-05 10:30", ana.getFechaAlta());
		assertEquals("Mayor", ana.getDireccion().getCalle());
		assertEquals("555-1234", ((Telefono) ana.getTelefonos().iterator().next()).getNumero());
		assertEquals("Ana", ((Persona) persistencia.retrieveGenericData("listarPersonas",
				valores("P_NOMBRE", "Ana"), Contexto.usuario("juan")).get(0)).getNombre());
	}

	@Test
	public void unaColumnaNumberYLosDataMappers() throws Exception {
		// For a cursor with a single NUMBER column each row is the bare BigDecimal, not a map.
		Map conteo = persistencia.executeProcedure("contarPersonas", valores("P_EDAD_MINIMA", "45"), Contexto.usuario("juan"));
		assertEquals(new BigDecimal(1), ((List) conteo.get("CURSOR")).get(0));

		Map fila = (Map) persistencia.retrieveEntities("listarPersonasOrdenadas", valores("P_NOMBRE", "Beto"),
				Contexto.usuario("juan")).get(0);
		// Rows mapped by OrdererDataMapper are maps keyed "position.COLUMN": NOMBRE is column 1
		// and CALLE is column 5.
		assertEquals("Beto", fila.get("1.NOMBRE"));
		assertEquals("Sur", fila.get("5.CALLE"));

		PersistenceMap mapa = mapa("SP_LISTAR_PERSONAS", "P_NOMBRE", "VARCHAR");
		// A procedure built from a map at run time, with no entity mapping, returns its rows as
		// maps keyed by the column name in upper case.
		Map dinamico = persistencia.executeProcedure(mapa, valores("p_nombre", "Ana"), Contexto.usuario("juan"));
		assertEquals("Mayor", ((Map) ((List) dinamico.get("CURSOR")).get(0)).get("CALLE"));

		ResultSet cerrado = ((Connection) ((ConnectionDbApplication) Contexto.bean("connectionDbApplication"))
				.extraerConnectionDePool(Contexto.usuario("juan"))).createStatement().executeQuery("SELECT nombre FROM personas");
		cerrado.close();
		try {
			// Reading from a ResultSet that is already closed must let the SQLException through
			// rather than give back a row.
			new OrdererDataMapper().mapRow(cerrado, 0);
			fail();
		} catch (SQLException e) {
		}
	}

	@Test
	public void maxRowsAlcanzadoDejaElAvisoDeAtencion() throws Exception {
		ConnectionUser juan = Contexto.usuario("juan");
		// listarPrimerasPersonas has a row limit: with no filter it stops at 2 rows and leaves a
		// warning on the user; a filtered call below the limit leaves none on a fresh user.
		Vector personas = persistencia.retrieveEntities("listarPrimerasPersonas", valores(), juan);
		assertEquals(2, personas.size());
		assertTrue(juan.getWarning().getMessage().startsWith("ATENCION: Filtros muy generales"));
		ConnectionUser maria = Contexto.usuario("maria");
		assertEquals(1, persistencia.retrieveEntities("listarPrimerasPersonas", valores("P_NOMBRE", "Ana"), maria).size());
		assertNull(maria.getWarning());
	}

	@Test
	public void funcionYAltaConErrorOAtencion() throws Exception {
		// executeFunction returns the function's result under CANTIDAD; here the parameter is the
		// Integer 45 instead of a string.
		Map cantidad = persistencia.executeFunction("cantidadPersonas", valores("P_EDAD_MINIMA", 45), Contexto.usuario("maria"));
		assertEquals(1, ((BigDecimal) cantidad.get("CANTIDAD")).intValue());

		try {
			// An empty name makes the procedure report an error, and it is thrown as Error with
			// that text.
			persistencia.executeProcedure("altaPersona", valores("P_NOMBRE", "", "P_EDAD", 20), Contexto.usuario("juan"));
			fail();
		} catch (Error e) {
			assertTrue(e.getMessage(), e.getMessage().contains("El nombre es obligatorio"));
		}

		ConnectionUser juan = Contexto.usuario("juan");
		String nombre = "Zoe" + System.nanoTime();
		// A P_ERROR that starts with "ATENCION:" is not thrown: it is returned, also set as the
		// user's warning, and the insert stays in place.
		Map resultado = persistencia.executeProcedure("altaPersona", valores("P_NOMBRE", nombre, "P_EDAD", "15"), juan);
		assertEquals("ATENCION: " + nombre + " es menor de edad", resultado.get("P_ERROR"));
		assertEquals(resultado.get("P_ERROR"), juan.getWarning().getMessage());
		assertEquals(1, persistencia.retrieveEntities("listarPersonas", valores("P_NOMBRE", nombre), juan).size());
	}

	@Test
	public void laFabricaDevuelveElMismoProcedimientoPorPaqueteYNombre() throws Exception {
		GenericStoredProcedureFactory fabrica = new GenericStoredProcedureFactory();
		fabrica.setJdbcTemplate((JdbcTemplate) Contexto.bean("jdbcTemplateAf"));
		PersistenceMap mapa = new PersistenceMap();
		mapa.setPackageName("PC_GENERAL");
		mapa.setSp("SP_FECHA");
		GenericStoredProcedure fecha = fabrica.getStoredProcedure(mapa);
		// The factory caches by package and procedure name, so the same map gives back the same
		// instance.
		assertSame(fecha, fabrica.getStoredProcedure(mapa));
		List filas = (List) fecha.execute(Contexto.usuario("maria"), valores()).get("CURSOR");
		assertTrue(((Map) filas.get(0)).get("FECHA").toString().matches("\\d{4}-\\d{2}-\\d{2}"));

		PersistenceMap contar = mapa("SP_CONTAR_PERSONAS", "P_EDAD_MINIMA", "NUMERIC");
		// A blank value for a NUMERIC parameter does not fail, and the count comes back as 0.
		filas = (List) fabrica.getStoredProcedure(contar).execute(Contexto.usuario("maria"), valores("P_EDAD_MINIMA", " ")).get("CURSOR");
		assertEquals(0, ((Number) ((Map) filas.get(0)).get("CANTIDAD")).intValue());
		try {
			// A null map is rejected with Error before anything runs.
			fabrica.getStoredProcedure(null);
			fail();
		} catch (Error e) {
			assertEquals("Debe definir el procedimiento almacenado.", e.getMessage());
		}
	}

	@Test
	public void jdbcTemplateEjecutaSentencias() throws Exception {
		JdbcTemplate plantilla = (JdbcTemplate) Contexto.bean("jdbcTemplateAf");
		ConnectionUser pedro = Contexto.usuario("pedro");
		plantilla.execute("UPDATE personas SET calle = 'Oeste' WHERE nombre = 'Carla'", pedro);
		Persona carla = (Persona) persistencia.retrieveEntities("listarPersonas", valores("P_NOMBRE", "Carla"), pedro).get(0);
		// The update made through the template is visible to the next read by the same user.
		assertEquals("Oeste", carla.getDireccion().getCalle());
		try {
			plantilla.execute("UPDATE tabla_inexistente SET x = 1", pedro);
			fail();
		} catch (Error e) {
			// A failing statement is wrapped in Error, and the message keeps the table name.
			assertTrue(e.getMessage().contains("tabla_inexistente"));
		}
	}

	/** Cada llamada devuelve su conexion una sola vez, y un commit que falla es un error */
	@Test
	public void unaLlamadaConfirmaAntesDeDevolverLaConexion() throws Exception {
		// An array, so the anonymous subclass can increment the count.
		final int[] devoluciones = {0};
		JdbcTemplate plantilla = new JdbcTemplate(new ConnectionDbApplication() {
			// closeDb is overridden to count the returns instead of giving the connection back;
			// the pool comes from the shared bean on the next line.
			public void closeDb(Connection cn2) { devoluciones[0]++; }
		});
		((ConnectionDbApplication) plantilla.getConnectionDb()).setConnectionPool(
				((ConnectionDbApplication) Contexto.bean("connectionDbApplication")).getConnectionPool());
		ConnectionUser pedro = Contexto.usuario("pedro");
		CallableStatementCreator cantidad = new CallableStatementCreator() {
			public CallableStatement createCallableStatement(Connection con) throws SQLException {
				return con.prepareCall("{ call PC_PERSONAS.FN_CANTIDAD_PERSONAS(45) }");
			}
		};
		plantilla.call(cantidad, new ArrayList(), pedro);
		// A call that succeeds gives its connection back exactly once.
		assertEquals(1, devoluciones[0]);

		// The pending insert makes the commit inside call fail, and that failure must surface as
		// Error naming the table.
		plantilla.execute("INSERT INTO pendientes VALUES ('Nadie')", pedro);
		try {
			plantilla.call(cantidad, new ArrayList(), pedro);
			fail();
		} catch (Error e) {
			assertTrue(e.getMessage(), e.getMessage().contains("pendientes"));
		}
	}

	/** ORA-04068: se reintenta la ejecucion y el primer intento que funciona termina la llamada */
	@Test
	public void elReintentoPorPaquetesDescartadosTerminaAlPrimerExito() throws Exception {
		final int[] ejecuciones = {0};
		final CallableStatement sentencia = (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {CallableStatement.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
				// Only the first execute throws; every later call succeeds, with boolean methods
				// returning false, int methods returning -1 (what getUpdateCount uses for no more
				// results) and all others null.
				if (metodo.getName().equals("execute") && ++ejecuciones[0] == 1)
					throw new SQLException("ORA-04068: existing state of packages has been discarded");
				if (metodo.getReturnType() == boolean.class) return false;
				return metodo.getReturnType() == int.class ? (Object) (-1) : null;
			}
		});
		((JdbcTemplate) Contexto.bean("jdbcTemplateAf")).call(new CallableStatementCreator() {
			public CallableStatement createCallableStatement(Connection con) {
				return sentencia;
			}
		}, new ArrayList(), Contexto.usuario("pedro"));
		// Two executions, one failure and one success: the retry stops after the first success.
		assertEquals(2, ejecuciones[0]);
	}
}
