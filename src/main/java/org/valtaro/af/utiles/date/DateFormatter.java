package org.valtaro.af.utiles.date;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>El objeto <strong>DateFormatter</strong> convierte fechas a texto y texto a fechas
 * con el formato de fechas de la aplicacion (dd/MM/yyyy).</p>
 */
public class DateFormatter {

	/** Formato de fechas de la aplicacion */
	public static final String FORMATO_FECHA = "dd/MM/yyyy";

	/**
	 * <p>Convierte un Timestamp en texto con el formato de fechas de la aplicacion</p>
	 * @param fecha Timestamp a convertir
	 * @return Fecha como texto
	 */
	public static String formatDateToString(Timestamp fecha) {
		return formatDateToString(fecha, FORMATO_FECHA);
	}

	/**
	 * <p>Convierte una fecha en texto con el formato indicado</p>
	 * @param fecha Fecha a convertir
	 * @param formato Formato de SimpleDateFormat
	 * @return Fecha como texto
	 */
	public static String formatDateToString(Date fecha, String formato) {
		// A new SimpleDateFormat is built on every call because SimpleDateFormat instances are not
		// thread-safe, so a shared one could not serve several threads.
		return new SimpleDateFormat(formato).format(fecha);
	}

	/**
	 * <p>Convierte un texto con el formato de fechas de la aplicacion en una fecha SQL</p>
	 * @param fecha Texto con la fecha
	 * @return Fecha SQL
	 */
	public static java.sql.Date convertStringToSqlDate(String fecha) {
		SimpleDateFormat formato = new SimpleDateFormat(FORMATO_FECHA);
		// Non-lenient parsing rejects out-of-range fields, such as day 31 in a 30-day month,
		// instead of rolling them into the next month.
		formato.setLenient(false);
		// Parsing with a ParsePosition returns null on failure instead of throwing ParseException.
		// The index then marks how far parsing got.
		ParsePosition posicion = new ParsePosition(0);
		Date valor = formato.parse(fecha, posicion);
		// A valid date followed by extra text parses but leaves the index short of the length, so
		// trailing characters are rejected too.
		if (valor == null || posicion.getIndex() != fecha.length()) {
			throw new IllegalArgumentException("Fecha invalida: " + fecha);
		}
		return new java.sql.Date(valor.getTime());
	}
}
