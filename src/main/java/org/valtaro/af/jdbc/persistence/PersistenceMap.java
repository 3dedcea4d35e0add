package org.valtaro.af.jdbc.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Abstracción de ProcedureMapping.</p>
 *
 */
public class PersistenceMap {

	/*------------------------------------------------ 
	 * Atributos
	 *------------------------------------------------ */
	private List persistenceMapEntries = new ArrayList();
	private String packageName;
	private String sp;
	private String entityClassName;
    private HashMap entitiesClassNameMap = new HashMap();	
	private boolean isCollection = false;
	
	/**
	 * Filled lazily by getColumnValues when empty.
	 */
	private HashMap columnValues = new HashMap();
	private HashMap columnsToPropertiesMap = new HashMap();
	
	/**
	 * False means P_ERROR and CURSOR are declared before all other parameters; true means after
	 * them.
	 */
	private boolean cursosAtEnd = false;
	
	private List outParameters = new ArrayList();
	

	/*------------------------------------------------ 
	 * setters / getters
	 *------------------------------------------------ */
	
	/**
	 * @param persistenceMapEntries the persistenceMapEntries to set
	 */
	public void setPersistenceMapEntries(List persistenceMapEntries) {
		// Replacing the entries does not clear columnValues or columnsToPropertiesMap once they
		// have been filled.
		this.persistenceMapEntries = persistenceMapEntries;
	}
	
	/**
	 * @return the persistenceMapEntries
	 */
	public List getPersistenceMapEntries() {
		return persistenceMapEntries;
	}	
	
	/**
	 * @param outParameters the outParameters to set
	 */
	public void setOutParameters(List outParameters) {
		this.outParameters = outParameters;
	}
	
	/**
	 * @return the outParameters
	 */
	public List getOutParameters() {
		return outParameters;
	}	
	

	
	/**
	 * @param p The packageName to set.
	 */
	public void setPackageName(String p) {
		this.packageName = p;
	}
	/**
	 * @return Returns the packageName.
	 */
	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * @param sp The sp to set.
	 */
	public void setSp(String sp) {
		this.sp = sp;
	}
	/**
	 * @return Returns the sp.
	 */
	public String getSp() {
		return sp;
	}	
	
	/**
	 * @param entityClassName the entityClassName to set
	 */
	public void setEntityClassName(String entityClassName) {
		this.entityClassName = entityClassName;
	}
	
	/**
	 * @return the entityClassName
	 */
	public String getEntityClassName() {
		return entityClassName;
	}
	
	
	
	/**
	 * @param cursosAtEnd the cursosAtEnd to set
	 */
	public void setCursosAtEnd(boolean cursosAtEnd) {
		this.cursosAtEnd = cursosAtEnd;
	}
	
	/**
	 * @return the cursosAtEnd
	 */
	public boolean getCursosAtEnd() {
		return cursosAtEnd;
	}	
	
			
	/**
	 * @param isCollection The isCollection to set.
	 */
	public void setIsCollection(boolean isCollection) {
		this.isCollection = isCollection;
	}
	/**
	 * @return Returns the isCollection.
	 */
	public boolean getIsCollection() {
		return this.isCollection;
	}	
	
	/**
	 * @param columnValues The columnValues to set.
	 */
	public void setColumnValues(HashMap columnValues) {
		this.columnValues = columnValues;
	}
	
    /**
     * @return the entitiesClassNameMap.
     */
    public HashMap getEntitiesClassNameMap() {
        return this.entitiesClassNameMap;
    }
    
    /**
     * @param values the entitiesClassNameMap to set
     */
    public void setEntitiesClassNameMap(HashMap values) {
        entitiesClassNameMap = values;
    }    
	
	
	/**
	 * @return Returns the columnValues.
	 */
	public HashMap getColumnValues() {	
		// Si no hay valores, se inicializan con los parámetros de entrada.
		if(this.columnValues.isEmpty()) {
			// Seeds one null entry per input parameter name on first read. The keys define which
			// inputs populateInParams keeps. Once filled, it is not rebuilt, so entries added
			// later are not reflected. With no inputs it stays empty and is rescanned on every
			// call.
			Iterator it = getPersistenceMapEntries().iterator();
			while (it.hasNext()) {
				PersistenceMapEntry persistenceMapEntry = (PersistenceMapEntry) it.next();
				if (persistenceMapEntry.getParameterType()) {
					this.columnValues.put(persistenceMapEntry.getParameterName(), null);
				}
			}
		}	
		
		return this.columnValues;
	}	
	
	/**
	 * @return Returns the columnsToPropertiesMap.
	 */
	public HashMap getColumnToPropertiesMap() {
		if(this.columnsToPropertiesMap.isEmpty()) {	
			// Maps each output parameter name to its entry on first read, with the same fill-once
			// rule as getColumnValues.
			Iterator it = getPersistenceMapEntries().iterator();
			while (it.hasNext()) {
				PersistenceMapEntry persistenceMapEntry = (PersistenceMapEntry) it.next();
				if (! persistenceMapEntry.getParameterType()) {
					this.columnsToPropertiesMap.put(persistenceMapEntry.getParameterName(), persistenceMapEntry);
				}
			}
		}
		return this.columnsToPropertiesMap;
	}
	
	/**
	 * <p>Retorna el nombre completo del procedimiento basado en el packageName y el sp.</p>
	 * @return Stored Procedure name joined.
	 */
	public String getSql() {
		// Example: package "PKG" and sp "LIST" give "PKG.LIST". With no package, only "LIST" is
		// used.
		if (getPackageName() == null) {
			return getSp();
		} else {
			return getPackageName() + "." + getSp();
		}		
	}

}
