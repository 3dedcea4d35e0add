/*
 * Covers small utilities: the StringRegexp text helpers, the local address lookup in NetUtil,
 * replacing a Warning's message, and strict parsing into java.sql.Date by DateFormatter.
 */
package org.valtaro.af.utiles.text;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.valtaro.af.jdbc.transaction.Warning;
import org.valtaro.af.utiles.date.DateFormatter;
import org.valtaro.af.utiles.net.NetUtil;

public class UtilesTest {

	@Test
	public void stringRegexp() {
		assertEquals("a-b-c", StringRegexp.replaceWithRegularExpression("a b c", " ", "-"));
		assertEquals("NOMBRE", StringRegexp.replaceWithValue("*NOMBRE", "\\*", ""));
		assertEquals("Nombre", StringRegexp.firstCharacterToUpperCase("nombre"));
		assertEquals("nombre", StringRegexp.firstCharacterToLowerCase("Nombre"));
		assertEquals("[org.Clase]", StringRegexp.getPatternSubstring("lista[org.Clase].prop", "\\[[\\w\\.]+\\]"));
		assertTrue(StringRegexp.containsExpression("a.b", "\\."));
		assertFalse(StringRegexp.containsExpression("ab", "\\."));
		// padLeftForLength adds the pad text on the left until the length is reached, so 7 becomes
		// four characters.
		assertEquals("0007", StringRegexp.padLeftForLength("7", "0", 4));
		// Every match of the pattern is returned, in order.
		assertEquals(Arrays.asList("12", "345"), StringRegexp.searchPatternMatches("a12b345", "\\d+"));
		// The input is the UTF-8 bytes of ñ read as ISO-8859-1, and decode must restore the
		// original character.
		assertEquals("\u00f1", StringRegexp.decode(new String("\u00f1".getBytes(java.nio.charset.StandardCharsets.UTF_8), java.nio.charset.StandardCharsets.ISO_8859_1)));
	}

	@Test
	public void traerIpLocalDevuelveUnaDireccionDelSitioONull() throws Exception {
		String ip = NetUtil.traerIpLocal();
		// Getting no address is allowed, but any address returned must be site-local.
		if (ip != null) assertTrue(InetAddress.getByName(ip).isSiteLocalAddress());
	}

	@Test
	public void warningReemplazaSuMensaje() {
		Warning aviso = new Warning("ATENCION: primero");
		aviso.setMensaje("ATENCION: segundo");
		assertEquals("ATENCION: segundo", aviso.getMessage());
	}

	@Test
	public void dateFormatterRechazaFechasInexistentesOConTextoDeMas() {
		assertEquals("2026-03-05", DateFormatter.convertStringToSqlDate("05/03/2026").toString());
		// A day that does not exist in February and extra text after a valid date are both
		// rejected, each with a message that names the input.
		for (String fecha : new String[] {"31/02/2026", "05/03/2026x"}) {
			try {
				DateFormatter.convertStringToSqlDate(fecha);
				fail(fecha);
			} catch (IllegalArgumentException e) {
				assertEquals("Fecha invalida: " + fecha, e.getMessage());
			}
		}
	}
}
