/*
 * Exercises EntityFactory, which writes values into entity fields by reflection and converts each
 * value to the field's type. It uses the Persona, Direccion and Telefono test entities and covers
 * type conversion, creating instances from a class name, and dotted paths through nested entities
 * and collections.
 */
package org.valtaro.af.framework;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class EntityFactoryTest {

	@Test
	public void timestampEnCampoDeTextoQuedaConElFormatoDeFecha() {
		Persona persona = new Persona();
		Timestamp fecha = new Timestamp(new GregorianCalendar(2026, Calendar.MARCH, 5, 10, 30).getTimeInMillis());
		// The key starts with a capital letter while the field is fechaAlta, so the first letter's
		// case is expected not to matter; a Timestamp going into a String field is written as
		// dd/MM/yyyy, and the time of day is dropped.
		EntityFactory.setValueForKey(persona, "FechaAlta", fecha);
		assertEquals("05/03/2026", persona.getFechaAlta());
	}

	@Test
	public void createEntityInstanceDeUnaClaseDesconocidaEsNull() {
		assertTrue(EntityFactory.createEntityInstance("org.valtaro.af.framework.Direccion") instanceof Direccion);
		// An unknown class name is expected to give null rather than an exception.
		assertNull(EntityFactory.createEntityInstance("org.valtaro.af.NoExiste"));
	}

	@Test
	public void setValueForKeyConvierteLosValores() {
		Persona persona = new Persona();
		EntityFactory.setValueForKey(persona, "edad", new BigDecimal("41.7"));
		EntityFactory.setValueForKey(persona, "documento", new BigDecimal("30111222"));
		EntityFactory.setValueForKey(persona, "saldo", new BigDecimal("10.25"));
		EntityFactory.setValueForKey(persona, "peso", new BigDecimal("70.5"));
		EntityFactory.setValueForKey(persona, "activo", "S");
		// 41.7 into an int gives 41, so the fraction is cut off; "S" means true; 1E+3 into a
		// String field must come out as "1000" in plain digits, not in scientific notation.
		EntityFactory.setValueForKey(persona, "importe", new BigDecimal("1E+3"));
		assertEquals(41, persona.getEdad());
		assertEquals(30111222L, persona.getDocumento());
		assertEquals(10.25, persona.getSaldo(), 0);
		assertEquals(70.5f, persona.getPeso(), 0);
		assertTrue(persona.getActivo());
		assertEquals("1000", persona.getImporte());

		// A string that is not a number overwrites the earlier 41 with 0 instead of throwing or
		// leaving the old value.
		EntityFactory.setValueForKey(persona, "edad", "cuarenta");
		assertEquals(0, persona.getEdad());
		EntityFactory.setValueForKey(persona, "activo", "N");
		assertFalse(persona.getActivo());
		EntityFactory.setValueForKey(persona, "documento", 9001);
		assertEquals(9001L, persona.getDocumento());
		// On a collection field the value is appended instead of replacing the collection, so the
		// size goes from 0 to 1.
		EntityFactory.setValueForKey(persona, "telefonos", new Telefono());
		assertEquals(1, persona.getTelefonos().size());
	}

	@Test
	public void rutasGettersYSetters() {
		Persona persona = new Persona();
		// direccion starts as null, so the dotted path has to create the Direccion before it sets
		// its calle.
		EntityFactory.setValueForKeyField(persona, "direccion.calle", "Mayor");
		assertEquals("Mayor", persona.getDireccion().getCalle());

		// This overload goes through setNombre, and getValueForKey reads through the getter, with
		// "Nombre" matching regardless of case; a property that does not exist reads as null.
		EntityFactory.setValueForKeyMethod(persona, "nombre", "Ana");
		assertEquals("Ana", EntityFactory.getValueForKey(persona, "Nombre"));
		assertNull(EntityFactory.getValueForKey(persona, "Inexistente"));

		EntityFactory.setValueForKeyMethod(persona, "edad", 7);
		assertEquals(7, persona.getEdad());
		// anteriores is a null List, and a path through it must neither throw nor touch any other
		// field, so nombre keeps "Ana".
		EntityFactory.setValueForKeyField(persona, "anteriores.nombre", "Otra");
		assertEquals("Ana", persona.getNombre());
	}
}
