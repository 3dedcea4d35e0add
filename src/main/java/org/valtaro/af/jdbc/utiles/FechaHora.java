/*
 * Static date helpers for a display form dd/MM/yyyy, a compact yyyyMMdd form called Sigia, and
 * year-first text with separators at positions 4 and 7. The comparisons parse with
 * SimpleDateFormat. The get* converters copy characters by fixed position, so they assume exact
 * lengths and do no validation. darFecha and getFormatofechaSalud split the text with darDia,
 * darMes and darAnio, then rebuild it as month/day/year for the legacy Date(String) constructor.
 * fechaActualSigia is the only database method: it gets a connection through ConectionDb for the
 * session, calls a stored procedure, and releases the statement and connection in finally.
 */
package org.valtaro.af.jdbc.utiles;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpSession;

import oracle.jdbc.OracleTypes;

import org.valtaro.af.jdbc.connection.ConectionDb;

public class FechaHora {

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
        // The result is 1, -1 or 0 as fecha1 falls after, before or on the same day as fecha2.
        if (f1.after(f2))
            compara = 1;
        else if (f1.before(f2))
            compara = -1;
        else compara = 0;

        return compara;
    }

    /**
     * @param fecha1 String
     * @param fecha2 String
     * @throws Error
     * @throws Exception
     * @return int
     */
    public static int compararFechasSigia(String fecha1, String fecha2) throws Error, Exception {
        int compara;

        if (fecha1 == null || fecha2 == null)
            throw new Error("Error al comparar fechas, deben ser distintas de null");

        // Same comparison as compararFechas, but for compact eight-digit yyyyMMdd strings with no
        // separators.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        Date f1 = sdf1.parse(fecha1);
        Date f2 = sdf1.parse(fecha2);
        if (f1.after(f2))
            compara = 1;
        else if (f1.before(f2))
            compara = -1;
        else compara = 0;

        return compara;
    }

    /**
     * @param fecha Date
     * @return String
     */
    public static String formatoString(Date fecha) throws Error, Exception {
        String f1 = null;
        String sDia = "";
        String sMes = "";
        String sAno = "";

        if (fecha == null)
            throw new Error("Error al convertir fecha, deben ser distinta de null");

        // A new GregorianCalendar uses the default time zone and locale to split the instant into
        // day, month and year.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(fecha);
        int dia = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January comes back as 0 and needs the +1.
        int mes = cal.get(Calendar.MONTH) + 1;
        int ano = cal.get(Calendar.YEAR);

        sDia = String.valueOf(dia);
        sMes = String.valueOf(mes);
        sAno = String.valueOf(ano);

        // Day and month are padded to two digits, so day 5 of month 3 renders as 05/03. The year
        // pad only changes years below 10.
        if (dia < 10)
            sDia = new String("0" + sDia);
        if (mes < 10)
            sMes = new String("0" + sMes);
        if (ano < 10)
            sAno = new String("0" + sAno);

        f1 = new String(sDia + "/" + sMes + "/" + sAno);
        return f1;
    }

    /**
     * @param fecha Date
     * @param dias int
     * @return String
     */
    public static String addDias(Date fecha, int dias) {
        String f1 = null;
        String sDia = "";
        String sMes = "";
        String sAno = "";

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(fecha);
        // Adding to DAY_OF_MONTH carries into month and year, so adding 1 to the 31st of a 31-day
        // month gives the 1st of the next month. A negative count moves backward.
        cal.add(Calendar.DAY_OF_MONTH, dias);

        int dia = cal.get(Calendar.DAY_OF_MONTH);
        int mes = cal.get(Calendar.MONTH) + 1;
        int ano = cal.get(Calendar.YEAR);

        // The padding repeats formatoString, so the result is dd/MM/yyyy text.
        sDia = String.valueOf(dia);
        sMes = String.valueOf(mes);
        sAno = String.valueOf(ano);

        if (dia < 10)
            sDia = new String("0" + sDia);
        if (mes < 10)
            sMes = new String("0" + sMes);
        if (ano < 10)
            sAno = new String("0" + sAno);

        f1 = new String(sDia + "/" + sMes + "/" + sAno);
        return f1;
    }

    /**
     * @param fecha String
     * @return java.sql.Date
     */
    public static java.sql.Date darFecha(String fecha) throws Exception {

        // There is no guard for null or empty input here. The text needs at least 10 characters in
        // dd/MM/yyyy positions, or the substring calls throw.
        String year = darAnio(fecha);
        String month = darMes(fecha);
        String day = darDia(fecha);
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
        String sFecha = mes + "/" + dia + "/" + anio;
        java.sql.Date fecha1 = new java.sql.Date(
                (new Date(sFecha)).getTime());
        return fecha1;
    }

    /**
     * @param sesion HttpSession
     * @throws Exception
     * @return String
     */
    public static String fechaActualSigia(final HttpSession sesion) throws Exception {
        String fecha = null;
        Connection cn2 = null;

        // The ConectionDb instance is looked up from the session's context. It both supplies the
        // connection and closes it below.
        ConectionDb cdb = ConectionDb.getConectionDbFromContext(sesion);
        java.sql.CallableStatement cmd = null;

        try {
            cn2 = cdb.conectionDb(sesion);
            //Creo el sp.
            cmd = cn2.prepareCall("{ call PC_GENERAL.SP_FECHA(?,?)}");
            //Registro los parametros de salida.
            cmd.registerOutParameter(1, java.sql.Types.VARCHAR);
            // Parameter 2 is an Oracle REF CURSOR and is read back as a ResultSet. Parameter 1 is
            // registered as a VARCHAR output.
            cmd.registerOutParameter(2, OracleTypes.CURSOR);
            //Ejecuto el SP.
            cmd.execute();

            ResultSet rset = (ResultSet) cmd.getObject(2);
            // Each row overwrites fecha, so the result is the first column of the last row. It
            // stays null when the cursor is empty.
            while (rset.next()) {
                fecha = rset.getString(1);
            }
            rset.close();
        } catch (SQLException sql) {
            System.out.println("SQLException en fechaActualSigia : " + sql.toString());
            // Prints the error to standard output, then rethrows a new SQLException. The new
            // exception carries only the message text, not the SQL state, vendor code or cause.
            throw new SQLException(sql.getMessage());
        } finally {
            // The statement is closed before closeDb releases the connection. This block runs
            // whether or not the call succeeded.
            if (cmd != null)
                cmd.close();
            cdb.closeDb(cn2);
        }
        return fecha;
    }

    /**
     * @param fecha String
     * @return String
     */
    public static String getFechaCorta(String fecha) throws Exception {
        // Reads a year-first string by position (year 0-3, month 5-6, day 8-9) and rebuilds it as
        // dd/MM/yyyy. The input must have at least 10 characters, with no null guard.
        String fechaC = fecha.charAt(8) + "" + fecha.charAt(9) + "/" + fecha.charAt(5) + "" + fecha.charAt(6) + "/" + fecha.charAt(0) + "" + fecha.charAt(1) + "" + fecha.charAt(2) + "" + fecha.charAt(3);

        return fechaC;
    }

    /**
     * @param fecha String
     * @return String
     */
    public static String getFormatofechaSigia(String fecha) throws Exception {

        // Null, empty and the literal text null come back unchanged. Otherwise the characters at 4
        // and 7 are dropped, turning yyyy-MM-dd into yyyyMMdd.
        if (fecha != null && !fecha.equals("") && !fecha.equals("null"))
            fecha = fecha.charAt(0) + "" + fecha.charAt(1) + "" + fecha.charAt(2) + "" + fecha.charAt(3) + "" + fecha.charAt(5) + "" + fecha.charAt(6) + "" + fecha.charAt(8) + "" + fecha.charAt(9);

        return fecha;
    }

    /**
     * @param fecha String
     * @return String
     */
    public static String getFechaSigiaMostrar(String fecha) throws Exception {
        // Uses the same guard as getFormatofechaSigia, but outputs the display form dd/MM/yyyy.
        if (fecha != null && !fecha.equals("") && !fecha.equals("null"))
            fecha = fecha.charAt(8) + "" + fecha.charAt(9) + "/" + fecha.charAt(5) + "" + fecha.charAt(6) + "/" + fecha.charAt(0) + "" + fecha.charAt(1) + "" + fecha.charAt(2) + "" + fecha.charAt(3);

        return fecha;
    }

    /**
     * @param fecha String
     * @return String
     */
    public static String getFechaSigiaConvertirMostrada(String fecha) throws Exception {

        // Reverses getFechaSigiaMostrar: reads dd/MM/yyyy (day 0-1, month 3-4, year 6-9) and
        // returns yyyyMMdd.
        if (fecha != null && !fecha.equals("") && !fecha.equals("null"))
            fecha = fecha.charAt(6) + "" + fecha.charAt(7) + "" + fecha.charAt(8) + "" + fecha.charAt(9) + "" + fecha.charAt(3) + "" + fecha.charAt(4) + "" + fecha.charAt(0) + "" + fecha.charAt(1);

        return fecha;
    }

    /**
     * @param fecha String
     * @return String
     */
    public static String getFormatofechaHoraSigia(String fecha) throws Exception {
        // Expects at least 19 characters in a yyyy-MM-dd HH:mm:ss layout and gives yyyyMMdd
        // HH:mm:ss. The input separators at 4, 7, 10, 13 and 16 are replaced by the fixed space
        // and colons. Null or shorter input is not guarded.
        fecha = fecha.charAt(0) + "" + fecha.charAt(1) + "" + fecha.charAt(2) + "" + fecha.charAt(3) + "" + fecha.charAt(5) + "" + fecha.charAt(6) + "" + fecha.charAt(8) + "" + fecha.charAt(9) + " " + fecha.charAt(11) + "" + fecha.charAt(12) + ":" + fecha.charAt(14) + "" + fecha.charAt(15) + ":" + fecha.charAt(17) + "" + fecha.charAt(18);
        return fecha;
    }

    /**
     * @param fecha String
     * @return java.sql.Date
     */
    public static java.sql.Date getFormatofechaSalud(String fecha) throws Exception {

        // Does the same conversion as the one-argument darFecha: dd/MM/yyyy text becomes a
        // java.sql.Date through a month/day/year string.
        String year = darAnio(fecha);

        String month = darMes(fecha);
        String day = darDia(fecha);
        String sFecha = month + "/" + day + "/" + year;
        java.sql.Date fecha1 = new java.sql.Date(
                (new Date(sFecha)).getTime());
        return fecha1;
    }

    /**
     * @param fecha String
     * @return String
     */
    public static String darAnio(String fecha) throws Exception {
        // The year is characters 6-9 of dd/MM/yyyy. Shorter text throws
        // StringIndexOutOfBoundsException.
        String anio = fecha.substring(6, 10);

        return anio;
    }

    /**
     * @param fecha String
     * @return String
     */
    public static String darMes(String fecha) throws Exception {
        // The month is characters 3-4.
        String mes = fecha.substring(3, 5);

        return mes;
    }

    /**
     * @param fecha String
     * @return String
     */
    public static String darDia(String fecha) throws Exception {
        // The day is characters 0-1. Separators are not checked, so any character may sit at
        // positions 2 and 5.
        String dia = fecha.substring(0, 2);

        return dia;
    }
}
