package org.valtaro.af.jdbc.persistence;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.valtaro.af.jdbc.persistence.maps.MapEntidades;
import org.valtaro.af.jdbc.storedprocedure.StoredProcedure;
import org.valtaro.af.utiles.date.DateFormatter;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameterValue;

/**
 * <p>Clase abstracta para los controladores de persistencia.</p>
 *
 */
public abstract class GenericPersistenceController extends StoredProcedure implements InitializingBean {

	/*------------------------------------------------ 
	 * Atributos
	 *------------------------------------------------ */
	private String id = "";
	private PersistenceMap persistenceMap;
	private boolean function = false;
	private int maxRows = -1;
	
	
	/**
	 * When set, this replaces the default MapEntidades entirely, and maxRows is not applied to it.
	 */
	private RowMapper customRowMapper; // reemplaza al MapEntidades por defecto
	/*------------------------------------------------ 
	 * Ciclo de vida de la clase
	 *------------------------------------------------ */
	public GenericPersistenceController() {
		super();		
	}	
	
	/*------------------------------------------------ 
	 * setters / getters
	 *------------------------------------------------ */
	
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}	
	
	/**
	 * @return the persistenceMap
	 */
	public PersistenceMap getPersistenceMap() {
		return persistenceMap;
	}
	
	/**
	 * @param persistenceMap the persistenceMap to set
	 */	
	public void setPersistenceMap(PersistenceMap persistenceMap) {
		this.persistenceMap = persistenceMap;
	}

	/**
	 * The flag is kept here as well as in the superclass so that getFunction can report it.
	 */
	@Override
	public void setFunction(boolean function) {
		super.setFunction(function);
		this.function = function;
	}

	/**
	 * @return the function
	 */
	public boolean getFunction() {
		return function;
	}

	/**
	 * @param maxRows the maxRows to set
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/**
	 * @return the maxRows
	 */
	public int getMaxRows() {
		return maxRows;
	}	
	
	/*------------------------------------------------ 
	 * Métodos
	 *------------------------------------------------ */
			
	
	/**
	 * <p>Método que se implementa en compileGeneric()</p>
	 */
	public abstract void compileGeneric();

	
	/**
	 * <p>Compila la llamada una vez asignadas las propiedades.</p>
	 */
	public void afterPropertiesSet() {
		// Runs once Spring has set the properties, so persistenceMap must already be set.
		// GenericStoredProcedure leaves compileGeneric empty and compiles in lazyInit instead.
		compileGeneric();		
	}	

	/**
	 * <p>Construye el mapa de parámetros de entrada a partir de los valores dados (claves en mayúsculas).</p>
	 * @param inValues
	 * @return
	 */
	public Map populateInParams(Map inValues) {
		
		// Only keys known to the persistence map survive. Extra caller keys are dropped, and
		// missing ones end up mapped to null.
		Map inParams = new HashMap(getPersistenceMap().getColumnValues().size());	
		
		Map valuesMap = new HashMap();
		// Caller keys are upper-cased, so matching ignores case only when the map's parameter
		// names are upper case. Two keys differing only in case collide, and the one iterated last
		// wins. Keys must be non-null Strings.
		Iterator itV = inValues.keySet().iterator();
		while (itV.hasNext()) {
			String key = (String)itV.next();
			valuesMap.put(key.toUpperCase(), inValues.get(key));
		}
		
		Iterator it = getPersistenceMap().getColumnValues().keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object value = valuesMap.get(key);
			if (value != null) {
				inParams.put(key, valuesMap.get(key));
			} else {
				// getValue() of this SqlParameterValue is null, so absent and null inputs both
				// become an explicit null entry.
				SqlParameterValue sqlParameterValue = new SqlParameterValue(0, null);
				inParams.put(key, sqlParameterValue.getValue());
			}
		}
		
		return inParams;
	}
			
	/**
	 * Asigna un RowMapper custom.
	 * @param customRowMapper custom.
	 */
	public void setCustomRowMapper(RowMapper customRowMapper) {
		this.customRowMapper = customRowMapper;
	}
	
	/**
	 * Retorna el RowMapper custom.
	 * @return RowMapper.
	 */
	public RowMapper getCustomRowMapper() {
		return customRowMapper;
	}
	
	/**
	 * Evaluar si esta instancia incluye un RowMapper custom.
	 * @return True si hay un RowMapper custom.
	 */
	public boolean hasCustomRowMapper() {
		return customRowMapper != null;
	}
	
	
	
	/*------------------------------------------------ 
	 * Métodos abstractos
	 *------------------------------------------------ */			
	
	/**
	 * <p>Funcionalidad de ejecución del store-procedure. Variable dependiendo del tipo de store-procedure.</p>
	 * @param connectionUser
	 * @param valuesMap
	 * @return Map
	 */
	public abstract Map execute(ConnectionUser connectionUser, Map valuesMap) throws org.valtaro.af.framework.exception.Error;
	
	
	/*------------------------------------------------ 
	 * Métodos de clase
	 *------------------------------------------------ */	
	
	/**
	 * <p>Instancia el RowMapper a usar para los resultsets.</p>
	 * @return RowMapper.
	 */
	protected RowMapper instantiateRowMapper() {
		if (hasCustomRowMapper()) {
			return getCustomRowMapper();
		} else {
			MapEntidades mapEntidades = new MapEntidades();
		    mapEntidades.setEntityClassName(getPersistenceMap().getEntityClassName());
			mapEntidades.setColumnToPropertyMap(getPersistenceMap().getColumnToPropertiesMap());
			// maxRows is passed on unchanged, including the default of -1.
			mapEntidades.setMaxRows(getMaxRows());
		    return mapEntidades;
		}		
	}
	
	/**
	 * <p>Se asegura de cumplir el contrato entre la definición del procedimiento almacenado y los tipos nativos del lenguaje.
	 * En especial en el caso de los tipos NUMERIC y DATE.</p>
	 * @param valuesMap
	 * @return
	 */
	protected Map validateInputParameters(Map valuesMap) {
		// NUMERIC strings become Long, and blank strings become null. A decimal such as "12.5"
		// throws NumberFormatException. Values that are not Strings are left as given.
		Map inParams = populateInParams(valuesMap);				
		Iterator it = getPersistenceMap().getPersistenceMapEntries().iterator();
		while (it.hasNext()) {
			PersistenceMapEntry persistenceMapEntry = (PersistenceMapEntry) it.next();
			if (persistenceMapEntry.getParameterType()) {				
				String parameterKey = persistenceMapEntry.getParameterName();
				// The lookup uses the declared parameter name, which must equal the key produced
				// by populateInParams.
				Object parameterValue = inParams.get(parameterKey);
				
				if (persistenceMapEntry.getSqlType() == java.sql.Types.NUMERIC) {
					if (parameterValue != null && parameterValue instanceof String) {						
						if ( ! ((String)parameterValue).trim().equals("")) {
							inParams.put(parameterKey, new Long(parameterValue.toString()));
						} else {
							inParams.put(parameterKey, null);
						}							
					}
				}
				
				if (persistenceMapEntry.getSqlType() == java.sql.Types.DATE) {
					if (parameterValue != null && parameterValue instanceof String) {
						// The accepted string format is whatever
						// DateFormatter.convertStringToSqlDate parses.
						inParams.put(parameterKey, DateFormatter.convertStringToSqlDate(parameterValue.toString()));
					}
				}
			}
		}
		return inParams;
	}
	
}
