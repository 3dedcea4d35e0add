/*
 * Builds and runs a stored-procedure call from the persistence map. compileGeneric sets the SQL,
 * declares the P_ERROR and optional CURSOR outputs, the map's output parameters and every IN
 * entry, then compiles, and execute is meant to run after that. execute turns both exceptions and
 * a returned P_ERROR into a thrown Error or, when the text starts with "ATENCION", a Warning
 * stored on the ConnectionUser, and it never returns null.
 */
package org.valtaro.af.jdbc.persistence;

import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.jdbc.OracleTypes;

import org.valtaro.af.framework.exception.Error;
import org.valtaro.af.framework.exception.Warning;
import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;

/**
 * Controlador de ejecuciones con Stored Procedures.
 */

public class ProcedureExecutionController extends GenericPersistenceController {

    /**
     * Compila un procedimiento almacenado.
     */
    public void compileGeneric() {
        // seteo el sql
        setSql(getPersistenceMap().getSql());
        // seteo el indicador de error
        if (!getPersistenceMap().getCursosAtEnd()) {
            // With the cursor flag off, P_ERROR and the optional CURSOR are declared before every
            // other parameter; the matching block below declares them after, so this flag only
            // decides where they sit in the sequence.
            declareParameter(new SqlOutParameter("P_ERROR", Types.VARCHAR));
            // A CURSOR output is declared when a non-empty entity class name is set, or else when
            // a custom row mapper exists; with neither, no cursor is declared.
            if (getPersistenceMap().getEntityClassName() != null && !getPersistenceMap().getEntityClassName().equals("")) {
                declareParameter(new SqlOutParameter("CURSOR", OracleTypes.CURSOR, instantiateRowMapper()));
            } else if (getCustomRowMapper() != null) {
                declareParameter(new SqlOutParameter("CURSOR", OracleTypes.CURSOR, instantiateRowMapper()));
            }
            // seteo de resultado si hubiera
        }

        Iterator itOut = getPersistenceMap().getOutParameters().iterator();
        SqlOutParameter sqlOutParameter;
        while (itOut.hasNext()) {
            sqlOutParameter = (SqlOutParameter) itOut.next();
            declareParameter(sqlOutParameter);
        }
        // cargo cada parametro de entrada a partir del mapa
        Iterator it = getPersistenceMap().getPersistenceMapEntries().iterator();
        PersistenceMapEntry persistenceMapEntry;
        while (it.hasNext()) {
            persistenceMapEntry = (PersistenceMapEntry) it.next();
            // Only entries marked IN (true) are declared here, with the upper-cased name; OUT
            // entries are skipped.
            if (persistenceMapEntry.getParameterType()) {
                declareParameter(new SqlParameter(persistenceMapEntry.getParameterName(), persistenceMapEntry.getSqlType()));
            }
        }
        if (getPersistenceMap().getCursosAtEnd()) {
            // seteo el indicador de error
            declareParameter(new SqlOutParameter("P_ERROR", Types.VARCHAR));
            if (getPersistenceMap().getEntityClassName() != null && !getPersistenceMap().getEntityClassName().equals("")) {
                declareParameter(new SqlOutParameter("CURSOR", OracleTypes.CURSOR, instantiateRowMapper()));
            } else if (getCustomRowMapper() != null) {
                declareParameter(new SqlOutParameter("CURSOR", OracleTypes.CURSOR, instantiateRowMapper()));
            }
            // seteo de resultado si hubiera
        }

        compile();
    }

    /**
     * Ejecuta un procedimiento almacenado.
     * @return un mapa con los resultados de la ejecucion del procedimiento.
     * @param valuesMap un mapa con los parametros de entrada.
     * @param connectionUser con la conexion.
     * @throws Error si algo falla.
     */
    public Map execute(ConnectionUser connectionUser, Map valuesMap) throws Error {
        INFO("Procedimiento:  " + getSql() + " " + valuesMap.toString());
        System.out.println("Procedimiento:  " + getSql() + " " + valuesMap.toString());
        Map inParams = validateInputParameters(valuesMap);
        Map outParams = null;
        try {
            outParams = execute(inParams, connectionUser);
        } catch (DataAccessException dae) {
            ERROR("ERROR: DAE: " + dae.getMessage());
            throw new Error(dae.getMessage());
        } catch (Error dae) {
            // Error is the framework's exception class, not java.lang.Error. A message starting
            // with "ATENCION" becomes a Warning and execution goes on with outParams still null;
            // any other message, or a null one, ends in a new Error.
            ERROR(dae.toString());
            ERROR("DataAccessException: " + dae.getMessage());
            String errorMessage = dae.getMessage();
            if (errorMessage != null) {
                if (!(errorMessage.startsWith("ATENCION", 0))) {
                    INFO("ERROR: MESSAGE: " + errorMessage);
                    throw new Error(errorMessage);
                } else {
                    INFO("WARNING: MESSAGE: " + errorMessage);
                    connectionUser.setWarning(new Warning(errorMessage));
                }
            }
            if (errorMessage == null) throw new Error(dae.getMessage());
        }

        if (outParams != null) {
            INFO("Valores devueltos por el procedimiento: " + getSql() + ": " + outParams.toString());
            // P_ERROR is declared VARCHAR, so its value is cast to String; for example "ATENCION:
            // ..." sets a Warning and the map, P_ERROR included, is returned, while any other
            // non-null text throws.
            Object errorMessageObj = outParams.get("P_ERROR");
            if (errorMessageObj != null) {
                String errorMessage = (String) errorMessageObj;
                INFO("ERROR: ERROR: " + errorMessage);
                if (!(errorMessage.startsWith("ATENCION", 0))) {
                    throw new Error(errorMessage);
                } else {
                    connectionUser.setWarning(new Warning(errorMessage));
                }
            }
        }else{
            // When no results came back, for example after an "ATENCION" exception, an empty map
            // is returned instead of null.
            outParams = new HashMap();
        }

        return outParams;
    }
}
