package org.valtaro.af.framework;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class EntityFactoryTest {

	@Test
	public void timestampEnCampoDeTextoQuedaConElFormatoDeFecha() {
		Persona persona = new Persona();
		Timestamp fecha = new Timestamp(new GregorianCalendar(2026, Calendar.MARCH, 5, 10, 30).getTimeInMillis());
		EntityFactory.setValueForKey(persona, "FechaAlta", fecha);
		assertEquals("05/03/2026", persona.getFechaAlta());
	}
}
