package org.valtaro.af.utiles.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.valtaro.af.framework.Logic;

/**
 * <p>El objeto <strong>NZipCompresser</strong> comprime los archivos de un directorio
 * en un archivo zip.</p>
 */
public class NZipCompresser extends Logic {

	/** Directorio con los archivos a comprimir */
	private File directory;
	/** Nombre del archivo zip a generar */
	private String outputFileName;

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	/**
	 * <p>Comprime los archivos del directorio en el archivo de salida, creando
	 * su directorio padre si no existe</p>
	 * @throws IOException Error al leer el directorio o al escribir el zip
	 */
	public void compress() throws IOException {
		File[] files = directory.listFiles();
		if (files == null) throw new IOException("No existe el directorio " + directory);

		File output = new File(outputFileName);
		if (output.getAbsoluteFile().getParentFile() != null) output.getAbsoluteFile().getParentFile().mkdirs();

		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(output));
		try {
			byte[] buffer = new byte[8192];
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isFile()) continue;
				zip.putNextEntry(new ZipEntry(files[i].getName()));
				InputStream in = new FileInputStream(files[i]);
				try {
					for (int n; (n = in.read(buffer)) > 0; ) zip.write(buffer, 0, n);
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
		INFO("Zip generado: " + output);
	}
}
