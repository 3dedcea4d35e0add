/*
 * Tests XMLReader reading a DOM document from a file path or a stream, and validating input
 * against an XSD. validate returns an empty collection for a valid document and throws the
 * framework Error, with a message naming the bad value, for an invalid one. read on a missing file
 * throws the same Error.
 */
package org.valtaro.af.utiles.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.junit.Test;
import org.valtaro.af.framework.exception.Error;

public class XMLReaderTest {

	/**
	 * A relative path resolves against the working directory, so these tests must run from the
	 * project root.
	 */
	private static final String CARPETA = "src/test/resources/org/valtaro/af/utiles/xml/";

	@Test
	public void leeUnArchivoYUnStream() throws Exception {
		XMLReader lector = new XMLReader();
		lector.setArchivo(CARPETA + "persona.xml");
		assertEquals("Ana", lector.read().getElementsByTagName("nombre").item(0).getTextContent());
		assertEquals("persona", lector.read(new ByteArrayInputStream("<persona/>".getBytes("UTF-8"))).getDocumentElement().getNodeName());
	}

	@Test
	public void validaContraElEsquema() throws Exception {
		XMLReader lector = new XMLReader();
		lector.setXMLSchema(CARPETA + "persona.xsd");
		// The same reader is reused with a new stream, and each validate reads the stream set
		// last.
		lector.setInputStream(new ByteArrayInputStream("<persona><nombre>Ana</nombre><edad>30</edad></persona>".getBytes("UTF-8")));
		assertTrue(lector.validate().isEmpty());

		lector.setInputStream(new ByteArrayInputStream("<persona><nombre>Ana</nombre><edad>treinta</edad></persona>".getBytes("UTF-8")));
		try {
			lector.validate();
			fail();
		} catch (Error e) {
			assertTrue(e.getMessage(), e.getMessage().contains("treinta"));
		}

		XMLReader desdeArchivo = new XMLReader();
		desdeArchivo.setXMLSchema(CARPETA + "persona.xsd");
		desdeArchivo.setArchivo(CARPETA + "persona.xml");
		assertTrue(desdeArchivo.validate().isEmpty());
		// Validation also passes when a file stream is set after the file path.
		desdeArchivo.setInputStream(new FileInputStream(CARPETA + "persona.xml"));
		assertTrue(desdeArchivo.validate().isEmpty());
	}

	@Test(expected = Error.class)
	public void archivoInexistenteEsUnError() throws Exception {
		XMLReader lector = new XMLReader();
		lector.setArchivo(CARPETA + "no-existe.xml");
		lector.read();
	}
}
