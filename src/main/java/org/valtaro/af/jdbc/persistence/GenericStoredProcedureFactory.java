package org.valtaro.af.jdbc.persistence;

import java.util.HashMap;

import org.valtaro.af.jdbc.storedprocedure.JdbcTemplate;

/**
 * <p>Utilidad que crea un GenericStoredProcedure, la inicializa con un PersistenceMap, y lo configura con un JdbcTemplate dado.
 * {@link GenericStoredProcedure}.</p>
 * <p>Adem&aacute;s realiza POOLING del GenericStoredProcedure basado en el packageName y el sp del objecto PersistenceMap.</p>
 *
 */
public class GenericStoredProcedureFactory {

	/*------------------------------------------------ 
	 * Atributos
	 *------------------------------------------------ */
	private JdbcTemplate jdbcTemplate;
	/**
	 * Key is packageName + sp + hasCursor, e.g. "PKG" + "LIST" + true gives "PKGLISTtrue". A null
	 * package name contributes "null". Cached instances are shared by every caller with the same
	 * key.
	 */
	private HashMap storedProcedurePool = new HashMap();
	
	
	/*------------------------------------------------ 
	 * setters / getters
	 *------------------------------------------------ */
	
	/**
	 * @param storedProcedurePool the storedProcedurePool to set
	 */
	public void setStoredProcedurePool(HashMap storedProcedurePool) {
		// Lets several factories share one pool.
		this.storedProcedurePool = storedProcedurePool;
	}
	
	/**
	 * @return the storedProcedurePool
	 */
	public HashMap getStoredProcedurePool() {
		return storedProcedurePool;
	}	
	
	/**
	 * @param jdbcTemplate The jdbcTemplate to set.
	 */
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	/**
	 * @return Returns the jdbcTemplate.
	 */
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	
	/*------------------------------------------------ 
	 * Métodos de clase
	 *------------------------------------------------ */	
	public GenericStoredProcedure getStoredProcedure(PersistenceMap persistenceMap) throws org.valtaro.af.framework.exception.Error {
		// Defaults to a procedure that returns a CURSOR.
		return getStoredProcedure(persistenceMap, true);
	}
	public GenericStoredProcedure getStoredProcedure(PersistenceMap persistenceMap, boolean hasCursor) throws org.valtaro.af.framework.exception.Error {
		if (persistenceMap == null) {
			throw new org.valtaro.af.framework.exception.Error("Debe definir el procedimiento almacenado.");
		}
		
		// A cached instance keeps the PersistenceMap it was built with. A later map with the same
		// package and sp gets the old instance, and its own entries are ignored.
		if(getStoredProcedurePool().containsKey(persistenceMap.getPackageName()+persistenceMap.getSp()+hasCursor)){
			return (GenericStoredProcedure) getStoredProcedurePool().get(persistenceMap.getPackageName()+persistenceMap.getSp()+hasCursor);
		} else {
			GenericStoredProcedure storedProcedure = new GenericStoredProcedure();
			try{
			storedProcedure.setJdbcTemplateAf(getJdbcTemplate());
			storedProcedure.setPersistenceMap(persistenceMap);	
			storedProcedure.setCursorAvailable(hasCursor);
			storedProcedure.lazyInit();
			// Stored only after lazyInit succeeds, so a failed initialisation is retried on the
			// next call instead of being cached.
			getStoredProcedurePool().put(persistenceMap.getPackageName()+persistenceMap.getSp()+hasCursor, storedProcedure);
			return storedProcedure;
			} catch (Exception ex) {
				ex.printStackTrace();				
				// Any setup failure is reported as the framework Error, with the cause's message
				// appended.
				throw new org.valtaro.af.framework.exception.Error ("El procedimiento almacenado no se pudo inicializar: " + ex.getLocalizedMessage());
				
			}
		}		
	}		
}
