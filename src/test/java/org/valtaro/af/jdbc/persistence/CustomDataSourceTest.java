/*
 * Tests CustomDataSource, a report data source over a Vector of HashMap rows. With the flag set to
 * true, columns keyed "n.NAME" are ordered by n, and a field can be found by the name that follows
 * the prefix; with the single-argument constructor the keys are used as they are.
 */
package org.valtaro.af.jdbc.persistence;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

import net.sf.jasperreports.engine.design.JRDesignField;

import org.junit.Test;

public class CustomDataSourceTest {

	/**
	 * Two rows, Ana and Beto, each with a balance of 10.5, stored under the given key names.
	 */
	private static Vector filas(String nombre, String saldo) {
		Vector datos = new Vector();
		for (String n : new String[] {"Ana", "Beto"}) {
			HashMap fila = new HashMap();
			fila.put(nombre, n);
			fila.put(saldo, new BigDecimal("10.5"));
			datos.add(fila);
		}
		return datos;
	}

	@Test
	public void columnasOrdenadasPorSuIndice() throws Exception {
		CustomDataSource fuente = new CustomDataSource(filas("1.NOMBRE", "2.SALDO"), true);
		assertEquals(2, fuente.getColumnCount());
		assertEquals("1.NOMBRE", fuente.getColumnName(0));
		assertEquals("2.SALDO", fuente.getColumnName(1));
		// Asking for a column name past the last one gives null rather than an exception.
		assertNull(fuente.getColumnName(2));

		assertTrue(fuente.next());
		JRDesignField campo = new JRDesignField();
		campo.setName("NOMBRE");
		// Field NOMBRE finds column 1.NOMBRE, so the index prefix is skipped when matching.
		assertEquals("Ana", fuente.getFieldValue(campo));
		assertEquals("Ana", fuente.getString(0));
		// The BigDecimal 10.5 comes back as a Double from getDouble, and index 5, which is out of
		// range, gives null from getString.
		assertEquals(Double.valueOf(10.5), fuente.getDouble(1));
		assertNull(fuente.getString(5));
		assertTrue(fuente.next());
		assertEquals("Beto", fuente.getFieldValue("NOMBRE"));
		assertFalse(fuente.next());

		// reset goes back to before the first row, so next lands on Ana again.
		fuente.reset();
		assertTrue(fuente.next());
		assertEquals("Ana", fuente.getFieldValue("NOMBRE"));
	}

	@Test
	public void columnasPorNombre() throws Exception {
		CustomDataSource fuente = new CustomDataSource(filas("NOMBRE", "SALDO"));
		assertEquals(2, fuente.getColumnCount());
		assertTrue(fuente.next());
		assertEquals("Ana", fuente.getFieldValue("NOMBRE"));
		// Looked up by name, the value comes back as the stored BigDecimal without conversion.
		assertEquals(new BigDecimal("10.5"), fuente.getFieldValue("SALDO"));
		assertTrue(new CustomDataSource(new Vector(), false).isEmpty());
	}
}
