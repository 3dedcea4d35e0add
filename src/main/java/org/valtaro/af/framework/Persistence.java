package org.valtaro.af.framework;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.valtaro.af.framework.exception.Error;
import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.valtaro.af.jdbc.persistence.FunctionExecutionController;
import org.valtaro.af.jdbc.persistence.GenericPersistenceController;
import org.valtaro.af.jdbc.persistence.GenericStoredProcedure;
import org.valtaro.af.jdbc.persistence.PersistenceMap;
import org.valtaro.af.jdbc.persistence.ProcedureExecutionController;
import org.valtaro.af.jdbc.persistence.StatementExecutionController;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * <p>El objeto <strong>Persistence</strong> es una clase abstracta la cual permite realizar
 * todas las operaciones de persistencia indiferentemente del tipo de datos a persistir,
 * bien por operaciones de SP, de JAVA o de SQL.</p>
 */
public abstract class Persistence extends Entity implements ApplicationContextAware {

//---ATRIBUTOS PRIVADOS-----------------------------------------

    /** Nombre del bean del stored procedure de ejecucion dinamica */
    private final String DINAMIC_STORED_PROCEDURE_BEAN = "dinamicStoredProcedure";
    
    /** Contiene el contexto de Spring */
    private ApplicationContext applicationContext;

//---GETTERS Y SETTERS------------------------------------------------
	
	/**
     * <p>Establece el contexto de Spring al cual se puede acceder usando los objetos
     * declarados para dicha aplicacion</p>
     * @param applicationContext Objeto ApplicationContext
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
    	// Spring calls this for beans implementing ApplicationContextAware. It must run before any
    	// execute method, or the lookups below fail on a null context.
    	this.applicationContext = applicationContext;
    }

    /**
     * <p>Obtiene el contexto de Spring al cual se puede acceder usando los objetos
     * declarados para dicha aplicacion</p>
     * @return Objeto ApplicationContext
     */
    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }
    
//---MÉTODOS PÚBLICOS------------------------------------------------

    /**
     * <p>Devuelve el objeto GenericPersistenceControl para la definicion
     * del nombre que tiene definida en el Spring</p>
     * @param persistenceControlId ID del bean definido en el applicationContext
     * @return Objeto GenericPersistenceControl que representa
     * @throws Error Error generado en el intento de inicializar el objeto
     */
    public GenericPersistenceController getPersistentControl(String persistenceControlId) throws Error {
        // Checking first turns a missing bean ID into the framework Error with the ID in its text.
        // The bean must be of the type each caller casts to, or a ClassCastException follows.
        if(!getApplicationContext().containsBean(persistenceControlId)) {
            ERROR("El SP <<" + persistenceControlId + ">> no esta inicializado correctamente");
            throw new Error("El SP <<" + persistenceControlId + ">> no esta inicializado correctamente");
        }
        return (GenericPersistenceController)getApplicationContext().getBean(persistenceControlId);
    }

    /**
     * <p>Ejecuta un procedimiento con parametros pasados como entrada</p>
     * @param controlName ID del bean definido en el applicationContext
     * @param inputValues Parametros que entran como entradas en el Map, el cual las contiene como objeos con el nombre de los campos como keys
     * @param connUser Objeto con la conexion activa del usuario
     * @return Resultado de la ejecucion del procedimiento
     * @throws Error Error en la invocacion de procedimiento
     */
    public Map executeProcedure(String controlName, Map inputValues, ConnectionUser connUser) throws Error {

        // The empty map is replaced by whatever the controller returns.
        Map outValues = new HashMap();
        ProcedureExecutionController persistenceControl = (ProcedureExecutionController)this.getPersistentControl(controlName);
        if (persistenceControl == null) {
            ERROR("El SP <<" + controlName + ">> no esta inicializado correctamente");
        }

        outValues = persistenceControl.execute(connUser, inputValues);
        return outValues;
    }

    /**
     * <p>Ejecuta un procedimiento con parametros pasados como entrada</p>
     * @param persistenceMap Mapa de persistencia que define el procedimiento a ejecutar
     * @param inputValues Parametros que entran como entradas en el Map, el cual las contiene como objeos con el nombre de los campos como keys
     * @param connUser Objeto con la conexion activa del usuario
     * @return Resultado de la ejecucion del procedimiento
     * @throws Error Error en la invocacion de procedimiento
     */    
    public Map executeProcedure(PersistenceMap persistenceMap, Map inputValues, ConnectionUser connUser) throws Error {

        Map outValues = new HashMap();
        // The dynamic bean is configured per call. The map is set, then lazyInit runs, then
        // execute, all on the instance the context returns. If that bean is a singleton, this
        // state is shared between callers.
        GenericStoredProcedure genericStoredProcedure = (GenericStoredProcedure)this.getPersistentControl(DINAMIC_STORED_PROCEDURE_BEAN);
        
        if (genericStoredProcedure == null) {
            ERROR("El mecanismo de ejecucion dinamica de sp no esta inicializado correctamente");
        }

        genericStoredProcedure.setPersistenceMap(persistenceMap);
        genericStoredProcedure.lazyInit();
        
        // Ejecuta el SP
        outValues = genericStoredProcedure.execute(connUser, inputValues);
        return outValues;
    }

    /**
     * <p>Ejecuta una funcion</p>
     * @param controlName ID con el nombre del bean definido en el spring, el cual contiene todos los atributos de tipo control a ser manejado
     * @param inputValues Map con los valores de entrada a ser enviados como parametros
     * @param connUser Objeto ConnectionUser propio de la clase que es controlada
     * @return Map con todos los objetos con el resultado de la ejecucion de la funcion
     * @throws Error Error generado en la invocacion de la funcion
     */
    public Map executeFunction(String controlName, Map inputValues, ConnectionUser connUser) throws Error {

        Map outValues = new HashMap();
        FunctionExecutionController persistenceControl = (FunctionExecutionController)this.getPersistentControl(controlName);
        if (persistenceControl == null) {
            ERROR("El SP <<" + controlName + ">> no esta inicializado correctamente");
            throw new Error("El SP <<" + controlName + ">> no esta inicializado correctamente");
        }

        outValues = persistenceControl.execute(connUser, inputValues);
        return outValues;
    }

    /**
     * <p>Retorna en forma de vector un conjunto de datos de manera generica.</p>
     * @param controlName ID de la configuracion de la llamada al procedimiento en el contexto de Spring
     * @param inputValues Parametros de la llamada al procedimiento
     * @param connUser Conexion de usuario
     * @return Vector con los registros del cursor devuelto
     * @throws Error Error de manejo
     */
    public Vector retrieveGenericData(String controlName, Map inputValues, ConnectionUser connUser) throws Error {
        // This is the same as retrieveEntities: only the "CURSOR" output is returned.
        return this.retrieveEntities(controlName, inputValues, connUser);
    }
    
    /**
     * <p>Retorna en forma de vector los registros del cursor devuelto por el procedimiento.</p> 
     * @param controlName ID de la configuracion de la llamada al procedimiento en el contexto de Spring
     * @param inputValues Parametros de la llamada al procedimiento
     * @param connUser Conexion de usuario
     * @return Vector con los registros del cursor, vacio si no hay cursor
     * @throws Error Error de manejo
     */
    public Vector retrieveEntities(String controlName, Map inputValues, ConnectionUser connUser) throws Error {
        
        Map outValues = new HashMap();
        Vector data = new Vector();

        ProcedureExecutionController persistenceControl = (ProcedureExecutionController)this.getPersistentControl(controlName);
        if (persistenceControl == null) {
            ERROR("El SP <<" + controlName + ">> no esta inicializado correctamente");
            throw new Error("El SP <<" + controlName + ">> no esta inicializado correctamente");
        }
        
        outValues = persistenceControl.execute(connUser, inputValues);
        
        // Only the "CURSOR" output is kept, and it must be a List. Without it the result is an
        // empty vector, never null. The copy gives the caller its own vector.
        if(outValues.containsKey("CURSOR")) {
            data = new Vector((List)outValues.get("CURSOR"));
        }

        return data;
    }
    
    /**
     * <p>Llama a la ejecucion de una sql statement</p>
     * @param sqlStatement Statemente a ser ejecutado
     * @param connUser Conexion de usuario
     * @param inputValues Parametros de la llamada al procedimiento
     * @return Map con los valores obtenidos luego de la ejecucion
     * @throws Error Error de manejo
     */
    public Map executeStatement(String sqlStatement, ConnectionUser connUser, Map inputValues) throws Error {

        Map outValues = new HashMap();
        // A new controller is created per call, not looked up as a bean, so this path does not
        // need the application context. The SQL must be set before execute.
        StatementExecutionController persistenceControl = new StatementExecutionController();
        persistenceControl.setSql(sqlStatement);
        outValues = persistenceControl.execute(connUser, inputValues);
        return outValues;
    }
}
