package org.valtaro.af.jdbc.persistence;

import java.sql.Types;
import java.util.HashMap;

/**
 * Describes one stored procedure parameter: its direction, its name, its SQL type and the entity
 * property it maps to. Instances are ordered by the order field, with the highest value first.
 */
public class PersistenceMapEntry implements Comparable {

    /**
     * Indica un parametro de entrada.
     */
    public static final boolean IN = true;
    /**
     * Indica un parametro de salida.
     */
    public static final boolean OUT = false;
    /**
     * Tipo de parametro IN o OUT.
     */
    protected boolean parameterType;
    /**
     * Nombre del parametro.
     */
    protected String parameterName;
    /**
     * Tipo de Dato segun Types.
     */
    protected int sqlType;
    /**
     * Cadena correspondiente al tipo de dato.
     */
    protected String sqlTypeKey;
    /**
     * Tipo de Dato primitivo o no primitivo.
     */
    protected int primitiveType;
    /**
     * Cadena correspondiente al tipo de dato primitivo o no primitivo.
     */
    protected String primitiveTypeKey;
    /**
     * Formato de conversion para los tipos Date y Number.
     */
    protected String format;
    /**
     * Escala para las conversiones numericas.
     */
    protected int scale = 9999;
    /**
     * Nombre de la entidad de negocios para la propiedad.
     */
    protected String entity;
    /**
     * Nombre de la propiedad.
     */
    protected String property;
    /**
     * Indica si la propiedad es primitiva o no.
     */
    protected int propertyType;
    /**
     * Indica el orden.
     */
    protected int order;
    /**
     * Mapa para TYPES.
     */
    protected static HashMap typesMap = new HashMap();
    /**
     * Mapa para tipos primitivos.
     */
    protected static HashMap primitiveTypesMap = new HashMap();

    /**
     * Constructor.
     */
    public PersistenceMapEntry() {
        super();
    }

    /**
     * Establece el nombre del parametro.
     * 
     * @param pParamName Nombre del parametro.
     */
    public void setParameterName(String pParamName) {
        // A null name is ignored and the previous one is kept. Any other name is stored
        // upper-cased, so callers may pass it in any case.
        if (pParamName != null) {
            parameterName = pParamName.toUpperCase();
        }
    }

    /**
     * Obtiene el nombre del parametro.
     * 
     * @return String nombre del parametro.
     */
    public String getParameterName() {
        // Upper-casing again also covers values assigned directly to the protected field. A name
        // must have been set first; otherwise this throws NullPointerException.
        return parameterName.toUpperCase();
    }

    /**
     * Establece el nombre de la entidad.
     * @param pEntityName nombre de la entidad.
     */
    public void setEntity(String pEntityName) {
        entity = pEntityName;
    }

    /**
     * Obtiene el nombre de la entidad.
     * @return nombre de la entidad.
     */
    public String getEntity() {
        return entity;
    }

    /**
     * Establece el nombre de la propiedad.
     * @param pPropertyName nombre de la propiedad.
     */
    public void setProperty(String pPropertyName) {
        property = pPropertyName;
    }

    /**
     * Obtiene el nombre de la propiedad.
     * @return nombre de la propiedad.
     */
    public String getProperty() {
        return property;
    }

    /**
     * Establece el tipo de parametro.
     * 
     * @param pType El tipo de parametro. Constantes de esta clase IN u OUT.
     */
    public void setParameterType(boolean pType) {
        this.parameterType = pType;
    }

    /**
     * Obtiene el tipo de parametro.
     * 
     * @return El tipo de parametro.
     */
    public boolean getParameterType() {
        return parameterType;
    }

    /**
     * Establece el tipo de dato.
     * 
     * @param pType El tipo de dato.
     * 
     */
    public void setSqlTypeKey(String pType) {
        sqlTypeKey = pType;
        // The key must match a typesMap entry exactly, in upper case, such as "VARCHAR2" or
        // "NUMBER". An unknown or null key makes the unboxing throw NullPointerException. By then
        // sqlTypeKey already holds the new key, while sqlType keeps its previous value.
        sqlType = ((Integer) getTypesMap().get(pType)).intValue();
    }

    /**
     * Sets only the numeric type and leaves sqlTypeKey as it was, so the two may stop matching.
     */
    public void setSqlType(int pType) {
        sqlType = pType;        
    }

    /**
     * Obtiene el tipo de dato.
     * 
     * @return El tipo de dato.
     */
    public int getSqlType() {
        return sqlType;
    }

    /**
     * Obtiene el tipo de dato configurado.
     * 
     * @return El tipo de dato como String.
     */
    public String getSqlTypeKey() {
        return sqlTypeKey;
    }

    /**
     * Establece el formato de conversion para los tipos {@link Types#DATE DATE}, {@link Types#TIME TIME},
     * {@link Types#TIMESTAMP TIMESTAMP}, {@link Types#DECIMAL DECIMAL}, {@link Types#NUMERIC NUMERIC}, {@link Types#BIGINT BIGINT}, {@link Types#INTEGER INTEGER}, {@link Types#SMALLINT SMALLINT}, {@link Types#REAL REAL}.
     * 
     * @param pFormat El Formato de conversion.
     */
    public void setFormat(String pFormat) {
        format = pFormat;
    }

    /**
     * Obtiene el formato de conversion para los tipos {@link Types#DATE DATE}, {@link Types#TIME TIME},
     * {@link Types#TIMESTAMP TIMESTAMP}, {@link Types#DECIMAL DECIMAL}, {@link Types#NUMERIC NUMERIC}, {@link Types#BIGINT BIGINT}, {@link Types#INTEGER INTEGER}, {@link Types#SMALLINT SMALLINT}, {@link Types#REAL REAL}.
     * 
     * @return El Formato de conversion.
     */
    public String getFormat() {
        return format;
    }

    /**
     * Establece la escala del numero.
     * @param pScale escala.
     */
    public void setScale(int pScale) {
        this.scale = pScale;
    }

    /**
     * Obtiene la escala del numero.
     * @return escala.
     */
    public int getScale() {
        return scale;
    }

    /**
     * Establece el tipo de dato primitivo o no primitivo.
     * 
     * @param pType El tipo de dato primitivo.
     */
    public void setPrimitiveTypeKey(String pType) {
        primitiveTypeKey = pType;
        // This follows the same rule as setSqlTypeKey, but against the primitive map. Only
        // BOOLEAN, INT, DOUBLE and FLOAT resolve. Any other key throws NullPointerException after
        // primitiveTypeKey has been stored.
        primitiveType = ((Integer) getPrimitiveTypesMap().get(primitiveTypeKey)).intValue();
        
    }
    
    /**
     * Sets only the code; primitiveTypeKey is not updated.
     */
    public void setPrimitiveType(int primitiveType) {
        this.primitiveType = primitiveType;
    }

    /**
     * Obtiene el tipo de dato primitivo o no primitivo.
     * 
     * @return El tipo de dato primitivo.
     */
    public int getPrimitiveType() {
        return primitiveType;
    }

    /**
     * Obtiene el tipo de dato primitivo o no primitivo.
     * 
     * @return El tipo de dato como String.
     */
    public String getPrimitiveTypeKey() {
        return primitiveTypeKey;
    }

    /**
     * Establece el tipo de dato de la propiedad de relacion.
     * @param pPropertyType el tipo de dato.
     */
    public void setPropertyType(int pPropertyType) {
        propertyType = pPropertyType;
    }

    /**
     * Obtiene el tipo de dato de la propiedad de relacion.
     * @return el tipo de dato.
     */
    public int getPropertyType() {
        return propertyType;
    }

    /**
     * Establece el orden de este parametro en la transaccion o sentencia.
     * @param pOrder orden.
     */
    public void setOrder(int pOrder) {
        this.order = pOrder;
    }

    /**
     * Obtiene el orden de este parametro en la transaccion o sentencia.
     * @return orden.
     */
    public int getOrder() {
        return order;
    }

    /**
     * Obtiene el diccionario de tipos primitivos.
     * @return diccionario de tipos primitivos.
     */
    public static HashMap getPrimitiveTypesMap() {
        // Filled on the first call while the map is empty. The codes 0 to 3 belong to this map
        // only and are not java.sql.Types values.
        if (primitiveTypesMap.isEmpty()) {
            primitiveTypesMap.put("BOOLEAN", new Integer(0));
            primitiveTypesMap.put("INT", new Integer(1));
            primitiveTypesMap.put("DOUBLE", new Integer(2));
            primitiveTypesMap.put("FLOAT", new Integer(3));
        }
        return primitiveTypesMap;
    }

    /**
     * Diccionario para correspondencia entre String y TYPES.
     * 
     * @return Diccionario de tipos.
     */
    public static HashMap getTypesMap() {
        // Filled on the first call while empty and shared by all instances. Aliases resolve to the
        // same constant: "NUMBER" gives Types.NUMERIC and "VARCHAR2" gives Types.VARCHAR. The
        // trailing numbers count the entries put so far.
        if (typesMap.isEmpty()) {
            typesMap.put("BIT", new Integer(Types.BIT));
            typesMap.put("TINYINT", new Integer(Types.TINYINT));
            typesMap.put("SMALLINT", new Integer(Types.SMALLINT));
            typesMap.put("INTEGER", new Integer(Types.INTEGER));
            typesMap.put("BIGINT", new Integer(Types.BIGINT)); //5
            typesMap.put("FLOAT", new Integer(Types.FLOAT));
            typesMap.put("REAL", new Integer(Types.REAL));
            typesMap.put("DOUBLE", new Integer(Types.DOUBLE));
            typesMap.put("NUMERIC", new Integer(Types.NUMERIC));
            typesMap.put("NUMBER", new Integer(Types.NUMERIC));
            typesMap.put("DECIMAL", new Integer(Types.DECIMAL)); //10
            typesMap.put("CHAR", new Integer(Types.CHAR));
            typesMap.put("VARCHAR", new Integer(Types.VARCHAR));
            typesMap.put("VARCHAR2", new Integer(Types.VARCHAR));
            typesMap.put("LONGVARCHAR", new Integer(Types.LONGVARCHAR));
            typesMap.put("DATE", new Integer(Types.DATE)); //15
            typesMap.put("TIME", new Integer(Types.TIME));
            typesMap.put("TIMESTAMP", new Integer(Types.TIMESTAMP));
            typesMap.put("BINARY", new Integer(Types.BINARY));
            typesMap.put("VARBINARY", new Integer(Types.VARBINARY));
            typesMap.put("LONGVARBINARY", new Integer(Types.LONGVARBINARY)); //20
            typesMap.put("NULL", new Integer(Types.NULL));
            typesMap.put("OTHER", new Integer(Types.OTHER));
            typesMap.put("JAVA_OBJECT", new Integer(Types.JAVA_OBJECT));
            typesMap.put("DISTINCT", new Integer(Types.DISTINCT));
            typesMap.put("STRUCT", new Integer(Types.STRUCT)); //25
            typesMap.put("ARRAY", new Integer(Types.ARRAY));
            typesMap.put("BLOB", new Integer(Types.BLOB));
            typesMap.put("CLOB", new Integer(Types.CLOB));
            typesMap.put("REF", new Integer(Types.REF));
            typesMap.put("DATALINK", new Integer(Types.DATALINK)); //30
            typesMap.put("BOOLEAN", new Integer(Types.BOOLEAN));
        }
        return typesMap;
    }

    /**
     * Compara Objetos PersistenceMapEntry.
     * @param o PersistenceMapEntry.
     * @throws ClassCastException si el objeto no es PersistenceMapEntry.
     * @return 0 si son iguales, menor que 0 si o.getOrder() es menor que getOrder(), 
     * mayor que 0 si o.getOrder() es mayor que getOrder().
     */

    public int compareTo(Object o) throws ClassCastException {
        // A null argument or any other class throws ClassCastException, not NullPointerException.
        // The ordering is reversed: a larger order compares as smaller, so sorting orders 1, 2, 3
        // gives 3, 2, 1. Equal orders compare as 0, so a sorted set keeps only one entry per order
        // value.
        if (o != null && o instanceof PersistenceMapEntry) {
            if (((PersistenceMapEntry) o).getOrder() < this.getOrder()) {
                return -1;
            } else if (((PersistenceMapEntry) o).getOrder() > this.getOrder()) {
                return 1;
            } else {
                return 0;
            }
        }
        throw new ClassCastException("No se puede comparar los parametros.");
    }
}
