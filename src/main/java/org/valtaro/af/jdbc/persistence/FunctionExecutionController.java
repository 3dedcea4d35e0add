/*
 * Calls a stored function. compileGeneric declares the function's return-value out parameters,
 * then the input entries of the persistence map, and then compiles the call; execute fills the
 * inputs and runs it. Spring's StoredProcedure binds declared parameters by position, so the out
 * parameters must come first to occupy the return slot of the function call. Database failures
 * come back as the framework's Error carrying only the message.
 */
package org.valtaro.af.jdbc.persistence;

import java.util.Iterator;
import java.util.Map;

import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.valtaro.af.jdbc.persistence.maps.MapEntidades;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;

/**
 * <p>Ejecutor de procedimiento almacenado tipo función.</p>
 *
 */
public class FunctionExecutionController extends ProcedureExecutionController {

	/*------------------------------------------------ 
	 * Métodos heredados
	 *------------------------------------------------ */
	@Override
	public void compileGeneric() {

		// getSql joins packageName and sp with a dot, or gives sp alone when there is no package.
		setSql(getPersistenceMap().getSql());
		MapEntidades mapEntidades = new MapEntidades();			
		mapEntidades.setColumnToPropertyMap(getPersistenceMap().getColumnToPropertiesMap());


		// Se declaran primero los valores de retorno...
		Iterator itOut = getPersistenceMap().getOutParameters().iterator();
		// Declared before the inputs, so the return value takes the first position of the call.
		while (itOut.hasNext()) {
			SqlOutParameter sqlOutParameter = (SqlOutParameter) itOut.next();
			declareParameter(sqlOutParameter);	
		}		

		// Declare parameters.
		Iterator it = getPersistenceMap().getPersistenceMapEntries().iterator();
		while (it.hasNext()) {
			PersistenceMapEntry persistenceMapEntry = (PersistenceMapEntry) it.next();
			// Only entries whose getParameterType is true, the input entries, become SQL
			// parameters. The other entries serve as column-to-property mappings.
			if (persistenceMapEntry.getParameterType()) {
				declareParameter(new SqlParameter(persistenceMapEntry.getParameterName(), persistenceMapEntry.getSqlType()));
			}
		}

		// ... and compile it.
		compile();		
	}


	/* (non-Javadoc)
	 * @see org.valtaro.af.jdbc.persistence.GenericPersistenceController#execute(org.valtaro.af.jdbc.connection.ConnectionUser, java.util.Map)
	 */
	@Override
	public Map execute(ConnectionUser connectionUser, Map valuesMap) throws org.valtaro.af.framework.exception.Error {

		// Caller keys are upper-cased and every configured input gets a slot, null when absent. No
		// type conversion is done here.
		Map inParams = populateInParams(valuesMap);

		Map outParams = null;
		try {
			outParams = execute(inParams, connectionUser);
		} catch (DataAccessException dae) {
			INFO("ERROR: DAE: " + dae.getMessage());
			// Only the message is carried over; the original exception is not chained.
			throw new org.valtaro.af.framework.exception.Error(dae.getMessage());
		}

		return outParams;
	}	

}
