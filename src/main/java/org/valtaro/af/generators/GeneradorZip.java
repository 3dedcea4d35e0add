/*
 * Compresses a report folder into a zip under a relative "public" directory, then deletes the
 * source folder. The String overload takes a report path, keeps its file name up to the first dot,
 * and looks for that folder under the JVM temp directory before calling the File overload.
 * Failures in compressing, deleting or handling the path are logged and thrown as Error, with the
 * class name as message key.
 */
package org.valtaro.af.generators;

import java.io.File;

import org.valtaro.af.framework.Logic;
import org.valtaro.af.framework.exception.Error;
import org.valtaro.af.utiles.files.NZipCompresser;

public class GeneradorZip extends Logic {

	private static final String TEMP_PATH_REPORTES = System
			.getProperty("java.io.tmpdir");
	private static final String TEMP_PATH_ZIP = "public";

	/**
	 * The output path is relative to the working directory: folderZip "rep1" gives
	 * public/rep1.zip. The source folder is deleted only after compress returns without an
	 * exception.
	 */
	public String generarZip(File pathParent, String folderZip) throws Error {
		pathParent = new File(pathParent + System.getProperty("file.separator")
				+ folderZip);
		String fileName = TEMP_PATH_ZIP + System.getProperty("file.separator")
				+ folderZip + ".zip";
		INFO("pathParent-->"+pathParent.toString());
		INFO("folderZip-->"+fileName.toString());
		NZipCompresser nZipCompresser = new NZipCompresser();
		nZipCompresser.setDirectory(pathParent);
		nZipCompresser.setOutputFileName(fileName);

		try {
			nZipCompresser.compress();

		} catch (Exception e) {

			String mensaje = "Error al generar el archivo Zip: "
					+ fileName;

			ERROR(mensaje);
			Error error = new Error(mensaje);
			error.setMessageKey(this.getClass().getName());
			error.setStackTrace(e.getStackTrace());

			throw error;

		}

		if (deleteDir(pathParent)) {
			System.out.println("borro OK");
			return fileName;

		} else {
			String mensaje = "Error al borrar los archivos del reporte.-";

			ERROR(mensaje);
			Error error = new Error(mensaje);
			error.setMessageKey(this.getClass().getName());

			throw error;

		}

	}

	public String generarZip(String pathReporte) throws Error {

		try {
			File path = new File(pathReporte);
			File pathParent = new File(TEMP_PATH_REPORTES);
			// Keeps the name up to the first dot, so "/x/rep1.pdf" gives "rep1". A name without a
			// dot makes indexOf return -1, substring throws, and the catch reports it as a path
			// error.
			String folderZip = path.getName().substring(0,
					path.getName().indexOf("."));

			return generarZip(pathParent, folderZip);

		} catch (Exception exception) {
			String mensaje = "Error al generar el archivo Zip (verifique los path).-";

			ERROR(mensaje);
			Error error = new Error(mensaje);
			error.setMessageKey(this.getClass().getName());
			error.setStackTrace(exception.getStackTrace());

			throw error;

		}

	}

	/**
	 * Deletes depth-first, children before their parent, because File.delete removes only empty
	 * directories. It stops at the first child that fails. A plain file goes straight to delete.
	 */
	public static boolean deleteDir(File dir) {

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public static void main(String[] args) {

	}

}
