/*
 * Static helpers that check and convert date strings and hour strings. The check methods return
 * null when the input passes and a Spanish message otherwise. The compare and convert methods
 * parse with the dd/MM/yyyy pattern and throw on null or unparsable text. The darFecha variants
 * rebuild the text as month/day/year for the legacy Date(String) constructor. The one-argument
 * variant splits its input with FechaHora's fixed-position substrings.
 */
package org.valtaro.af.jdbc.utiles;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpSession;

public class Fecha {
    /**
     * @param sesion HTTPSession var
     * @param fechaDesde String
     * @param fechaHasta String
     * @param igual Boolean
     * @return String
     */
    public static String validarFecha(final HttpSession sesion,
                                      final String fechaDesde,
                                      final String fechaHasta, boolean igual) throws Exception {
        String mensaje = null;
        // SimpleDateFormat is lenient by default, so out-of-range fields such as day 32 roll into
        // the next month instead of failing.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        Date fd = sdf1.parse(fechaDesde);
        Date fh = sdf1.parse(fechaHasta);

        // An inverted range is reported on its own. The equality and current-date checks run only
        // when the order is valid. When both of those apply, the current-date message overwrites
        // the equality one.
        if (fd.after(fh)) {
            mensaje = "La Fecha Desde no puede ser mayor a la Fecha Hasta";
        } else {
            // Since fd.after(fh) is already excluded, !fd.before(fh) here means the two dates are
            // equal. That case is rejected only when igual is false.
            if (!igual && !fd.before(fh)) {
                mensaje = "Las fechas no pueden ser iguales";
            }

            if (sesion != null) {
                // The session attribute fecha must hold the current date as a dd/MM/yyyy string
                // for the parse below.
                String factual = (String) sesion.getAttribute("fecha");
                Date fa = sdf1.parse(factual);
                // The start date must be strictly after the session's current date, so a start
                // equal to it is rejected.
                if (!fd.after(fa)) {
                    mensaje = "La Fecha Desde debe ser mayor a la Fecha Actual";
                }
            }
        }
        return mensaje;
    }

    /**
     * @param horaDesde String
     * @param horaHasta String
     * @param iguales boolean
     * @return String
     */
    public static String validarHora(final String horaDesde, final String horaHasta, boolean iguales) {
        String mensaje = null;
        if ((horaDesde != null) && (horaHasta != null) && !horaDesde.equals("") && !horaHasta.equals("")) {
            // The comparison is lexicographic, so both values need the same zero-padded layout;
            // 09:00 against 10:00 orders correctly, but 9:00 against 10:00 does not.
            int res = horaDesde.compareTo(horaHasta);
            // When iguales is false, equal hours are rejected along with a later start. When it is
            // true, only a start after the end is rejected.
            if (res >= 0 && !iguales)
                mensaje = "La Hora Desde debe ser menor que la Hora Hasta";
            else if (res > 0) {
                mensaje = "La Hora Desde debe ser menor o igual a la Hora Hasta";
            }
        } else { // no estan completos los parametros
            mensaje = "Debe ingresar Hora Desde y Hora Hasta";
        }
        return mensaje;
    }

    /**
     * @param fecha1 String
     * @param fecha2 String
     * @throws Error
     * @throws Exception
     * @return int
     */
    public static int compararFechas(final String fecha1, final String fecha2) throws Error, Exception {
        int compara;

        if (fecha1 == null || fecha2 == null)
            throw new Error("Error al comparar fechas, deben ser distintas de null");

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        Date f1 = sdf1.parse(fecha1);
        Date f2 = sdf1.parse(fecha2);
        // The result is 1, -1 or 0 as fecha1 falls after, before or on the same day as fecha2. The
        // pattern has no time fields, so both dates are at midnight.
        if (f1.after(f2))
            compara = 1;
        else if (f1.before(f2))
            compara = -1;
        else compara = 0;

        return compara;
    }

    /**
     * @param fecha String
     * @return java.sql.Date
     */
    public static java.sql.Date formatoDate(String fecha) throws Error, Exception {
        if (fecha == null)
            throw new Error("Error al convertir fecha, deben ser distinta de null");

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        // Wraps the parsed midnight instant, taken in the default time zone, as a java.sql.Date.
        java.sql.Date f2 = new java.sql.Date(sdf1.parse(fecha).getTime());
        return f2;
    }

    /**
     * @param fecha String
     * @return java.sql.Date
     */
    public static java.sql.Date darFecha(String fecha) throws Exception {

        // Null, empty and the literal text nulldate all give a null result instead of an
        // exception.
        if (fecha == null || (fecha.equals("nulldate")) || (fecha.equals("")))
            return null;

        // FechaHora reads the day from characters 0-1, the month from 3-4 and the year from 6-9,
        // so the input must follow dd/MM/yyyy positions.
        String year = FechaHora.darAnio(fecha);
        String month = FechaHora.darMes(fecha);
        String day = FechaHora.darDia(fecha);
        // Reorders the pieces into month/day/year, the layout that the deprecated Date(String)
        // constructor reads.
        String sFecha = month + "/" + day + "/" + year;
        java.sql.Date fecha1 = new java.sql.Date(
                (new Date(sFecha)).getTime());
        return fecha1;
    }

    /**
     * @param dia String
     * @param mes String
     * @param anio String
     * @return java.sql.Date
     */
    public static java.sql.Date darFecha(String dia, String mes, String anio) throws
            Exception {

        // The separate parts are joined as month/day/year for Date(String). Non-numeric parts make
        // that constructor throw IllegalArgumentException.
        String sFecha = mes + "/" + dia + "/" + anio;
        java.sql.Date fecha1 = new java.sql.Date(
                (new Date(sFecha)).getTime());
        return fecha1;
    }

}
