/*
 * Contract for query objects: connection setup, row navigation, column and element reads,
 * transaction control, and stored procedure or function calls by package name. Query has matching
 * methods for all of these except the two ejecutar calls, and it does not declare that it
 * implements this interface.
 */
package org.valtaro.af.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpSession;

import org.valtaro.af.jdbc.connection.ConectionDb;

public interface QueryInterfaz {

        public void setConnection (Connection c);

        public void setConectionDb (ConectionDb cc);

        public String getElemento ();

        public String getElemento (int indice);

        public boolean masFilas ()throws Exception;

        public boolean tieneFilas () throws Exception;

        public int cantidadRegistros();

        public String getColumna (int indiceColumna)throws Exception;

        public String getColumna (String nomColumna)throws Exception;

        public String getVarchar ();



        public void comenzarTransaccion (HttpSession sesion) throws Exception;

        public void ejecutarProcedimiento (String paquete, String procedimiento, HttpSession session)throws SQLException, Exception;
        /**
         * Error here resolves to java.lang.Error, because this file does not import the framework
         * Error.
         */
        public void ejecutarFuncion (String paquete, String funcion, HttpSession session)throws Error, SQLException, Exception;

        public void ejecutarRollback ();

        public void ejecutarCommit () throws Exception;

        public void armarRegistros (ResultSet rs)throws SQLException, Exception;

        public void aceptar () throws Exception;

}
