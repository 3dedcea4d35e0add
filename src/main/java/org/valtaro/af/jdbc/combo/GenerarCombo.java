/*
 * Calls a stored procedure and collects its cursor rows as ComboAtributos. Callers set the
 * package, table, argument values and argument count with getParametros, call elementosCombo with
 * the session, then read the rows through getRegistro. The procedure returns an error text in out
 * parameter 1 and a cursor in out parameter 2. A non-null error text is kept for getError, and no
 * rows are read. Caught exceptions keep their message for getException, so the boolean result is
 * the main success signal.
 */
package org.valtaro.af.jdbc.combo;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import oracle.jdbc.OracleTypes;

import org.valtaro.af.jdbc.connection.ConectionDb;

public class GenerarCombo implements Serializable {

    /**
     * An unquoted identifier: a letter followed by letters, digits, _, $ or #.
     */
    private static final String IDENTIFICADOR = "[A-Za-z][A-Za-z0-9_$#]*";

    /**
     * Accumulates across elementosCombo calls on the same instance; nothing here clears it.
     */
    private Vector combo = new Vector();
    public Connection cn2;
    public String gPaquete;
    public String gTabla;
    public String[] gValores;
    public int gCantelementos;
    String gException, gError, gResultado;

    private void setResultado(String pResultado) {
        gResultado = pResultado;
    }

    public String getResultado() {
        return gResultado;
    }

    private void setException(String pException) {
        gException = pException;
    }

    public String getException() {
        return gException;
    }

    private void setError(String pError) {
        gError = pError;
    }

    public String getError() {
        return gError;
    }


    /**
     * Stores the call parameters. cant is how many leading entries of val get bound, so it must
     * not exceed val.length.
     */
    public void getParametros(String paq, String tab, String[] val, int cant) {
        gPaquete = paq;
        gTabla = tab;
        gValores = val;
        gCantelementos = cant;
    }

    public GenerarCombo() {
        setError(null);
        setException(null);
        setResultado(null);
    }

    /**
     * Returns true only when the error parameter is null and the cursor was read to its end.
     */
    public boolean elementosCombo(HttpSession sesion) throws Exception {

        CallableStatement cmd = null;
        ResultSet registros;
        int k = 0;
        boolean band = false;

        ConectionDb cdb = ConectionDb.getConectionDbFromContext(sesion);

        try {
            cn2 = cdb.conectionDb(sesion);
            // Names are cut to 30 characters before validation, so a longer name is truncated
            // rather than rejected.
            if (gPaquete.length() > 30) {
                gPaquete = gPaquete.substring(0, 30);
            }
            if (gTabla.length() > 30) {
                gTabla = gTabla.substring(0, 30);
            }
            // The package may be dotted, e.g. "ESQ.PKG_X", while the table must be a single
            // identifier. Validation covers the names that are concatenated into the call text,
            // since only the values are bound as parameters.
            if (!gPaquete.matches(IDENTIFICADOR + "(\\." + IDENTIFICADOR + ")*")
                    || !gTabla.matches(IDENTIFICADOR)) {
                throw new SQLException("Nombre de paquete o tabla invalido: " + gPaquete + "." + gTabla);
            }
            StringBuffer objeto = new StringBuffer();
            // SP_CONSULTA is called by its own name; any other table T calls SP_GEN_T. With
            // gCantelementos 2 the text is { call PKG.SP_GEN_T(?, ?, ?, ?) }.
            if (gTabla.equals("SP_CONSULTA")) {
                objeto.append(" call " + gPaquete + "." + gTabla + "(?, ?");
            } else {
                objeto.append(" call " + gPaquete + ".SP_GEN_" + gTabla + "(?, ?");
            }
            for (k = 0; k < gCantelementos; k++) {
                objeto.append(", ?");
            }
            objeto.append(") ");
            cmd = cn2.prepareCall("{" + objeto.toString() + "}");
            cmd.registerOutParameter(1, Types.VARCHAR);
            cmd.registerOutParameter(2, OracleTypes.CURSOR);
            // Inputs bind from position 3, after the two out parameters.
            for (k = 0; k < gCantelementos; k++) {
                cmd.setString(k + 3, gValores[k]);
            }
            cmd.execute();
            if (cmd.getString(1) != null) {
                setError(cmd.getString(1));
            } else {

                // The OracleTypes.CURSOR out parameter comes back as a ResultSet through
                // getObject.
                registros = (ResultSet) cmd.getObject(2);
                while (registros.next()) {
                    // TB_RECURSOS rows map columns 8, 6, 19 and 13 to text, especialidad,
                    // fecha_baja and tieneAgenda. Other tables fill only the code and attribute,
                    // from columns 1 and 2.
                    if (gTabla.equals("TB_RECURSOS")) {
                        combo.addElement(new ComboAtributos(registros.getString(1), registros.getString(2),
                                registros.getString(8), registros.getString(6),
                                registros.getString(19), registros.getString(13)));
                    } else {
                        combo.addElement(new ComboAtributos(registros.getString(1), registros.getString(2), "", "", "", ""));
                    }
                }

                band = true;
                if (registros != null) {
                    registros.close();
                }
            }
        } catch (SQLException e) {
            System.out.println(e.toString());
            setException(e.getMessage());
        } catch (Exception e) {
            System.out.println(e.toString());
            setException(e.getMessage());
        } finally {
            if (cmd != null) {
                cmd.close();
            }

            cdb.closeDb(cn2);

        }
        return band;
    }

    public Iterator getRegistro() {
        return combo.iterator();
    }

   
}
