/*
 * Runs a stored procedure whose parameter list is built at run time from a PersistenceMap.
 * compileGeneric does nothing, so lazyInit must run after the persistence map and cursorAvailable
 * are set, as the factory does. execute converts the inputs by their declared SQL types and runs
 * the call. It then reads the P_ERROR out parameter: a message starting with "ATENCION" becomes a
 * Warning on the ConnectionUser, and any other non-null message raises an Error.
 */
package org.valtaro.af.jdbc.persistence;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.jdbc.OracleTypes;

import org.valtaro.af.framework.exception.Warning;
import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.valtaro.af.jdbc.persistence.maps.DataMapper;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;

/**
 * <p>Util class based on our dynamic Stored Procedure.</p>
 *
 */
public class GenericStoredProcedure extends GenericPersistenceController {

	/*------------------------------------------------ 
	 * Atributos
	 *------------------------------------------------ */
	private boolean cursorAvailable = true;	
		
	
	/*------------------------------------------------ 
	 * Ciclo de vida de la clase
	 *------------------------------------------------ */	
	public GenericStoredProcedure() {
		super();
	}
	
	/*------------------------------------------------ 
	 * setters / getters
	 *------------------------------------------------ */

	
	/**
	 * @param cursorAvailable The cursorAvailable to set.
	 */
	public void setCursorAvailable(boolean cursorAvailable) {
		// Read by lazyInit, so it has to be set beforehand to decide whether the CURSOR out
		// parameter is declared.
		this.cursorAvailable = cursorAvailable;
	}
	/**
	 * @return Returns the cursorAvailable.
	 */
	public boolean getCursorAvailable() {
		return this.cursorAvailable;
	}
	
	
	
	/*------------------------------------------------ 
	 * Métodos heredados
	 *------------------------------------------------ */
	@Override
	public void compileGeneric(){}
	
	/**
	 * <p>Compila la API JDBC con la llamada genérica al procedimiento/función almacenada.</p>
	 */
	public void lazyInit() {
		
		setSql(getPersistenceMap().getSql());
		DataMapper mapData = new DataMapper();	
		
		
		// Parameters bind by position, so this flag must match the procedure signature. With false
		// the order is P_ERROR, CURSOR, out parameters, inputs; with true it is out parameters,
		// inputs, P_ERROR, CURSOR.
		if(!getPersistenceMap().getCursosAtEnd()){	
			// P_ERROR (VARCHAR)
			declareParameter(new SqlOutParameter("P_ERROR", java.sql.Types.VARCHAR));
			// CURSOR
			if (getCursorAvailable()) {				
				// The cursor's rows are mapped by the DataMapper built above.
				declareParameter(new SqlOutParameter("CURSOR", OracleTypes.CURSOR, mapData));
			}
		}
		
		

		// Parámetros de salida (outParameters)...
		Iterator itOut = getPersistenceMap().getOutParameters().iterator();
		while (itOut.hasNext()) {
			SqlOutParameter sqlOutParameter = (SqlOutParameter) itOut.next();
			declareParameter(sqlOutParameter);	
		}	
		
		// Declarar parametros...
		Iterator it = getPersistenceMap().getPersistenceMapEntries().iterator();
		while (it.hasNext()) {
			PersistenceMapEntry persistenceMapEntry = (PersistenceMapEntry) it.next();
			// Only input entries are declared; output entries are left to the row mapping.
			if (persistenceMapEntry.getParameterType()) {
				declareParameter(new SqlParameter(persistenceMapEntry.getParameterName(), persistenceMapEntry.getSqlType()));
			}
		}
		
		if(getPersistenceMap().getCursosAtEnd()){	
			// P_ERROR (VARCHAR)
			declareParameter(new SqlOutParameter("P_ERROR", java.sql.Types.VARCHAR));
			// CURSOR
			if (getCursorAvailable()) {				
				declareParameter(new SqlOutParameter("CURSOR", OracleTypes.CURSOR, mapData));
			}
		}		

		// ... and compile it.
		compile();		
	}
	
	/*------------------------------------------------ 
	 * Métodos de clase
	 *------------------------------------------------ */	
	
	/**
	 * <p>Ejecuta el procedimiento almacenado con parámetros dinámicos..</p>
	 * @param connectionUser
	 * @param valuesMap
	 * @return
	 */
	@Override
	public Map execute(ConnectionUser connectionUser, Map valuesMap) throws org.valtaro.af.framework.exception.Error {		

		DEBUG("AITO: DEBUG: Procedimiento:  " + getSql());
		DEBUG("AITO: DEBUG: valores para procedimiento... : " + valuesMap.toString());
		
		// Convierte los valores según el tipo SQL declarado de cada parámetro.
		Map inParams = validateInputParameters(valuesMap);

		// Ejecución de procedimiento.
		/*
		 * Posibles excepciones.
		 * - DataAccessException: jdbc...
		 */
		Map outParams = null;		
		try {			
			// Runs the compiled call with the converted inputs on the given user's connection.
			outParams = execute(inParams, connectionUser);
			
		} catch (DataAccessException dae) {
			ERROR("DataAccessException: " + dae.getMessage());
			// Only the message is carried over into the framework Error.
			throw new org.valtaro.af.framework.exception.Error(dae.getMessage());
		} catch (org.valtaro.af.framework.exception.Error dae) {
			ERROR("DataAccessException: " + dae.getMessage());
			String errorMessage = null;
			if (outParams != null) {
				errorMessage = (String) outParams.get("P_ERROR");				
			}
			if (errorMessage != null) {
			    if (!errorMessage.startsWith("ATENCION", 0)) {
					DEBUG("ERROR: MESSAGE: " + errorMessage);
					throw new org.valtaro.af.framework.exception.Error(errorMessage);
			    } else {
					DEBUG("WARNING: MESSAGE: " + errorMessage);
					Warning warning = new Warning(errorMessage);
			    	connectionUser.setWarning(warning);
			    }
			}
			throw new org.valtaro.af.framework.exception.Error(dae.getMessage());			
		}
	
		// A null result becomes an empty map, so callers never receive null.
		if (outParams == null) {
			return new HashMap();
		} else  {
			// The prefix check is case-sensitive. "ATENCION: sin datos" is only recorded as a
			// warning and the call returns normally, while "Registro duplicado" raises an Error.
			String errorMessage = (String) outParams.get("P_ERROR");				
			if (errorMessage != null) {
			    if (!errorMessage.startsWith("ATENCION", 0)) {
					DEBUG("ERROR: MESSAGE: " + errorMessage);
					throw new org.valtaro.af.framework.exception.Error(errorMessage);
			    } else {
					DEBUG("WARNING: MESSAGE: " + errorMessage);
					Warning warning = new Warning(errorMessage);
			    	connectionUser.setWarning(warning);
			    }
			}
		}
		// The map still holds P_ERROR and, when declared, the CURSOR results next to the other out
		// parameters.
		return outParams;
	}
}
