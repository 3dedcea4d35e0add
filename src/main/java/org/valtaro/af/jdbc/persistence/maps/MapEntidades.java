package org.valtaro.af.jdbc.persistence.maps;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.valtaro.af.framework.Entity;
import org.valtaro.af.framework.EntityFactory;
import org.valtaro.af.jdbc.persistence.PersistenceMapEntry;
import org.valtaro.af.utiles.date.DateFormatter;
import org.valtaro.af.utiles.text.StringRegexp;
import org.springframework.jdbc.core.RowMapper;

/**
 * Maps each row to an instance of the class named by entityClassName, filling properties via
 * columnToPropertyMap; the name "NUMBER" instead yields one numeric value per row.
 */
public class MapEntidades extends org.valtaro.af.framework.Object implements RowMapper {

  
  /**
   * If the result is of an Entity type, this value represent the Class name of the Entity working with it.
   */
   private String entityClassName;
   /**
    * column to property mapping for the recovered Entity.
    */
   private HashMap columnToPropertyMap = new HashMap();
   /**
    * Only a positive value counts as a limit; -1 or 0 never sets raiseMaxRowsLimit.
    */
   private int maxRows = -1;
   /**
    * When this flag is true it means that the last row has been processed
    * for a Select query, so the property <maxRows> has served.
    */
   private boolean raiseMaxRowsLimit = false;
   /**
    * Matches a bracketed dotted name such as "[a.b.Item]" inside a property path.
    */
   private static final String REG_EXP_COLLECTION_ENTITY = "\\[[\\w\\.]+\\]";
   
   
   public String getEntityClassName() {
	   return entityClassName;
   }

   public void setEntityClassName(String entityClassName) {
	   this.entityClassName = entityClassName;
   }

   public HashMap getColumnToPropertyMap() {
	   return columnToPropertyMap;
   }

   public void setColumnToPropertyMap(HashMap columnToPropertyMap) {
	   this.columnToPropertyMap = columnToPropertyMap;
   }

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setRaiseMaxRowsLimit(boolean raiseMaxRowsLimit) {
		this.raiseMaxRowsLimit = raiseMaxRowsLimit;
	}

	public boolean getRaiseMaxRowsLimit() {
		return raiseMaxRowsLimit;
	}

  public MapEntidades() {
  }
/**
* Select query.
*  - The mapping is done by Entity properties
*/
  public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	  
	  // A null or empty class name maps every row to null.
	  if (getEntityClassName()!=null && !getEntityClassName().equals("")) {
		   return mapRowForEntity(rs,rowNum);
	  } else {
		  return null;
	  }
  }
	
	public Object mapRowForEntity(ResultSet rs, int rowNum) throws SQLException {
		
		Object object = null;
		
		if (getEntityClassName().equals("NUMBER")) {
			//The method returns only a Java numeric value
			object = processForSingleNumberColumn(rs, rowNum);
		} else {
			object = processForEntity(rs,rowNum);
		}
		// rowNum is zero-based, so with maxRows 10 the flag is set while mapping rowNum 9; nothing
		// here clears it again.
		if (getMaxRows()>0 && rowNum == getMaxRows()-1) {
			//The last record to process in a Select query has been reached. The property <maxRows> is no longer necessary.
			setRaiseMaxRowsLimit(true);
		}
	   return object;
	}
	
	/**
     * For queries returning a single numeric value, such as: SELECT COUNT(*) FROM TABLENAME
	 * @param rs ResultSet
	 * @param rowNum int
	 * @return Object
	 * @throws SQLException
	 */
	private Object processForSingleNumberColumn(ResultSet rs, int rowNum) throws SQLException {
        
		Object value = null;
        Map.Entry entryMap = null;
        // Each mapped column overwrites value, so with more than one entry the result is whichever
        // column the HashMap iterates last.
        Iterator it = getColumnToPropertyMap().entrySet().iterator();
        while (it.hasNext()) {
        	entryMap = (Map.Entry) it.next();
        	if(entryMap != null && entryMap.getValue() != null) {
        		  //Every entry representing a table column 
        		  value = rs.getObject(entryMap.getKey().toString());
                  PersistenceMapEntry persistenceMapEntry = (PersistenceMapEntry) entryMap.getValue();
			      // A scale of 9999 leaves the number as read; any other scale is applied with
			      // half-even rounding.
			      if (value instanceof BigDecimal && persistenceMapEntry.getScale()!=9999) {
				     		value = ((BigDecimal)value).setScale(persistenceMapEntry.getScale(), BigDecimal.ROUND_HALF_EVEN);
			      }
		        
             }
        }
        return value;
	}
	
	
	private Object processForEntity(ResultSet rs, int rowNum) throws SQLException {
		String columnKey = null;
		Object value = null;
		Object entidad = EntityFactory.createEntityInstance(getEntityClassName());
        PersistenceMapEntry persistenceMapEntry = null;
        HashMap mapForCollections = new HashMap();
        Map.Entry entryMap = null;
        Iterator it = getColumnToPropertyMap().entrySet().iterator();
        while (it.hasNext()) {
        	entryMap = (Map.Entry) it.next();
        	if(entryMap != null && entryMap.getValue() != null) {
        		  //Every entry representing a table column 
        		  columnKey = (String) entryMap.getKey();
        		  // Asterisks are stripped before the lookup, so a key "*ID" reads column "ID".
        		  columnKey = StringRegexp.replaceWithValue(columnKey, "\\*", "");
        		  // A column that fails to read or set is printed and skipped; the entity is still
        		  // returned with its other properties.
        		  try {
                      value = rs.getObject(columnKey);
                      persistenceMapEntry = (PersistenceMapEntry) entryMap.getValue();
                      value = processValue(value, persistenceMapEntry);
                      String property = persistenceMapEntry.getProperty();
                      processPropertySetting(entidad, property, value, mapForCollections);
        		  } catch (Exception ex) {
        			  System.out.println("ERROR: en recuperacion de valor con key: " + columnKey);
        			  ex.printStackTrace();
        		  }
        	}
        }
        //Setting key fields for collections
        String collectionProperty = null;
        // Collection entities are set only after all columns are read, so every column aimed at
        // the same collection fills one shared entity first.
        Iterator itCollections = mapForCollections.keySet().iterator();
        while (itCollections.hasNext()) {
        	collectionProperty = (String) itCollections.next();
        	EntityFactory.setValueForKeyField((Entity) entidad, collectionProperty, mapForCollections.get(collectionProperty));
        }
       return entidad;
	}
	
	private void processPropertySetting(Object entidad, String property, Object value, HashMap mapForCollections) {
		if (StringRegexp.containsExpression(property, REG_EXP_COLLECTION_ENTITY)) {
			//Detectada una entidad para ser puesta en una colección
			processEntitiesForCollection(property,value,mapForCollections);
		} else {
			//Búsqueda con método get correspondiente para setear el valor correspondiente en una entidad
			EntityFactory.setValueForKeyField((Entity) entidad, property, value);
		}
	}
	private Object processValue(Object value, PersistenceMapEntry persistenceMapEntry) {
        // A Timestamp becomes a String when a format is given, before the scale step, which then
        // no longer applies to it.
        if (value instanceof Timestamp && persistenceMapEntry.getFormat()!=null) {
				value = DateFormatter.formatDateToString((Date) value, persistenceMapEntry.getFormat());
		}
		if (value instanceof BigDecimal && persistenceMapEntry.getScale()!=9999) {
				// Half-even rounding to scale 2 gives 1.005 -> 1.00 and 1.015 -> 1.02.
				value = ((BigDecimal)value).setScale(persistenceMapEntry.getScale(), BigDecimal.ROUND_HALF_EVEN);
		}
		return value;
	}
	
	/**
	 * Method to process each entry for a collection of entities.
	 * <p>
	 * The argument <param>mapForCollections</param> maps each collection property to the entity being filled for it.
	 * If an entity already exists on the map for that collection property, the value is set on it; otherwise a new
	 * entity of the class named between brackets is created and put on the map.
	 * 
	 * @param keyPath expression such as "collection[someEntityName].property".
	 * The first path element names the collection property, the part between brackets the entity class,
	 * and the rest the property of that entity which is assigned the value <param>value</param>.
	 * @param value this object is the value to be set on the entity
     * @param mapForCollections
	 */
	private void processEntitiesForCollection(String keyPath, Object value, HashMap mapForCollections) {

	    String entityForCollection = StringRegexp.getPatternSubstring(keyPath, REG_EXP_COLLECTION_ENTITY);
		// Brackets and dots are escaped so the bracketed text can be removed literally with
		// replaceAll.
		String stringLiteral = entityForCollection.replaceAll("\\[", "\\\\[");
		stringLiteral = stringLiteral.replaceAll("\\]", "\\\\]");
		stringLiteral = stringLiteral.replaceAll("\\.", "\\\\.");
		
		entityForCollection = entityForCollection.replaceAll("[\\[\\]]","");
		// For "items[a.b.Item].price" the class is "a.b.Item" and keyPath becomes "items.price".
		keyPath = keyPath.replaceAll(stringLiteral,"");
		
		//The first path element names the collection property.
	    String[] objectsPath = keyPath.split("\\.");
		String methodForCollection = objectsPath[0];
		//We need to remove the collection from the path.
		keyPath = keyPath.replaceFirst("\\w+\\.","");
		// One entity per collection property per row; later columns for the same collection reuse
		// it.
		Object entidadForCollection = mapForCollections.get(methodForCollection);
		if (entidadForCollection==null) {
			entidadForCollection = EntityFactory.createEntityInstance(entityForCollection);
		}
		EntityFactory.setValueForKeyField((Entity) entidadForCollection, keyPath, value);
		mapForCollections.put(methodForCollection, entidadForCollection);
	}
}
