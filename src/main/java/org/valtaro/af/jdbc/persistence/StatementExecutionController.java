package org.valtaro.af.jdbc.persistence;

import java.util.Map;

import org.valtaro.af.framework.exception.Error;
import org.valtaro.af.jdbc.connection.ConnectionUser;

/**
 * Controlador de ejecuciones con Sentencias SQL.
 */

public class StatementExecutionController extends GenericPersistenceController {

    /**
     * Ejecucion de Sentencias SQL; no implementada.
     * @param valuesMap Mapa de valores, cada key debe coincidir con PersistenceMapEntry.getProperty() y cada value
     * es el valor obtenido a partir de ese PersistenceMapEntry.
     * @param connectionUser con la conexion.
     * @throws Error siempre, el mecanismo no esta implementado.
     */
    public Map execute(ConnectionUser connectionUser, Map valuesMap) throws Error {
        // Always throws, whatever the arguments. Since compileGeneric does nothing, this
        // controller executes no statement.
        throw new Error("Mecanismo no implementado.");
    }

    /**
     * Compilacion de Sentencias SQL; no realiza ninguna accion.
     */
    public void compileGeneric() {
    }
}
