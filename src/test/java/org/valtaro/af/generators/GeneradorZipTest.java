/*
 * Tests GeneradorZip, which zips the files of a report folder into public/<folder name>.zip,
 * deletes the folder and returns the zip's relative path. One overload takes a report file path
 * and the other a parent directory plus a folder name; a failure comes back as the framework's
 * Error.
 */
package org.valtaro.af.generators;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.valtaro.af.framework.exception.Error;

public class GeneradorZipTest {

	@Test
	public void comprimeLaCarpetaDelReporteYLaBorra() throws Exception {
		// The nanoTime suffix gives each run its own folder, so leftovers from an earlier run
		// cannot clash with this one.
		File carpeta = new File(System.getProperty("java.io.tmpdir"), "reporteZip" + System.nanoTime());
		carpeta.mkdirs();
		for (String nombre : new String[] {"a.pdf", "b.csv"}) {
			FileOutputStream out = new FileOutputStream(new File(carpeta, nombre));
			out.write(nombre.getBytes());
			out.close();
		}

		// The folder path is passed with ".pdf" appended; the expected result shows that the
		// extension is stripped to find the folder, and the zip takes the folder's name.
		String zip = new GeneradorZip().generarZip(carpeta.getPath() + ".pdf");

		assertEquals("public" + File.separator + carpeta.getName() + ".zip", zip);
		assertFalse(carpeta.exists());
		ZipFile archivo = new ZipFile(zip);
		Set<String> entradas = new HashSet<String>();
		for (java.util.Enumeration e = archivo.entries(); e.hasMoreElements(); ) {
			entradas.add(((java.util.zip.ZipEntry) e.nextElement()).getName());
		}
		archivo.close();
		// The zip is deleted before its entries are compared, so the file is removed even when
		// that assertion fails.
		new File(zip).delete();
		assertEquals(new HashSet<String>(java.util.Arrays.asList("a.pdf", "b.csv")), entradas);

		File otra = new File("target", "reporteZip" + System.nanoTime());
		otra.mkdirs();
		assertEquals("public" + File.separator + otra.getName() + ".zip", new GeneradorZip().generarZip(new File("target"), otra.getName()));
		assertFalse(otra.exists());
		new File("public", otra.getName() + ".zip").delete();
	}

	@Test
	public void carpetaInexistenteEsUnError() {
		try {
			new GeneradorZip().generarZip("noExiste" + System.nanoTime() + ".pdf");
			fail();
		} catch (Error e) {
			// Only the message prefix is checked, because the rest depends on the underlying I/O
			// failure.
			assertTrue(e.getMessage().startsWith("Error al generar el archivo Zip"));
		}
	}
}
