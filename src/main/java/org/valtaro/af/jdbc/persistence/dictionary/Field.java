/*
 * Describes one column of a form: data type, sizes, required and visible flags, constraint data
 * and the caller's value. setConstraintType turns the constraint's first character into an int,
 * and perform uses that int with the data type to choose the field kind (text, number, date,
 * boolean or multivalue). perform recomputes from constraintType, so constraintType and dataType
 * should be set before calling it.
 */
package org.valtaro.af.jdbc.persistence.dictionary;

import java.util.Vector;

import org.valtaro.af.framework.Entity;

public class Field extends Entity {

	/** 
	 * Constantes correspondientes a los Tipos de Campos 
	 */	
	public final static int TEXTFIELD = 0;
	public final static int NUMBERFIELD = 1;
	public final static int DATEFIELD = 2;
	public final static int BOOLEANFIELD = 3;
	public final static int MULTIVALUE = 4;
	
	/** 
	 * Constantes correspondientes a los Tipos de Constraint 
	 */
	public final static int NONE = -3;	
	/**
	 * Each constant equals Character.getNumericValue of a letter: 'C' gives 12, 'P' 25, 'R' 27 and
	 * 'U' 30, which is how setConstraintType's result lines up with them.
	 */
	public final static int DOMINIO = 12;	
	public final static int RELACION = 27;
	public final static int UNIQUE = 30;
	public final static int PRIMARY = 25;
	
	
	/**
	 * Starts as TEXTFIELD, and keeps that or its last value when perform meets an unlisted data
	 * type.
	 */
	private int fieldType = TEXTFIELD;
	private String columnName;
	private String dataType;
	private String dataLength;
	private String dataScale;
	private String required;
	private String visible;
	private String constraintName;
	private String constraintType;
	private int constraintIntType; //tipo en forma entera
	private String searchCondition;
	/**
	 * values starts as an empty Vector and value as an empty string; setValues replaces the Vector
	 * reference rather than copying its contents.
	 */
	private Vector values = new Vector();	
	private String value = ""; // valor del campo mandado por el llamador del form
	
	/**
	 * Properties to handle Relacion type constraint
	 */
	private String rConstraintName;
	/**
	 * The r-prefixed properties are only stored and returned; no method in this class reads them.
	 */
	private String rConstraintType;
	private String rColumnName;
	private String rTableName;
	
	private int order; // ver el orden de los campos
		
	public void setColumnName(String pColumnName) {
		columnName = pColumnName;
	}
	
	public String getColumnName() {		
		return columnName;
	}
	
	public void setFieldType(int pFieldType) {
		fieldType = pFieldType;	
	}
	
	public int getFieldType() {
		return fieldType;
	}
	
	public void setDataType(String pDataType) {
		dataType = pDataType;
	}
	
	public String getDataType() {
		return dataType;
	}	

	public void setDataLength(String pDataLength) {
		dataLength = pDataLength;
	}
	
	public String getDataLength() {
		return dataLength;
	}
	
	public void setDataScale(String pDataScale) {
		dataScale = pDataScale;
	}
	
	public String getDataScale() {
		return dataScale;
	}

	public void setRequired(String pRequired) {
		required = pRequired;
	}
	
	public String getRequired() {
		return required;
	}
	
	public void setVisible(String pVisible) {
		visible = pVisible;
	}
	
	public String getVisible() {
		return visible;
	}	
	
	public void setConstraintName(String pConstraintName) {
		constraintName = pConstraintName;
	}
	
	public String getConstraintName() {
		return constraintName;
	}
	
	public void setConstraintType(String pConstraintType) {
		// Null becomes a single space, which maps to NONE; any other string is mapped from its
		// first character only, so "PRIMARY" and "P" both give 25, lowercase gives the same as
		// uppercase, and a character with no numeric value gives -1, which matches no constant.
		constraintType = (pConstraintType == null)?" ":pConstraintType;		
		if(constraintType.equals(" ")) {
			setConstraintIntType(NONE);
		}
		else { // evaluo el primer caracter del type del constraint
			setConstraintIntType(Character.getNumericValue((constraintType.charAt(0))));
		}
	}

	public String getConstraintType() {
		return constraintType;
	}
	
	public void setConstraintIntType(int pIntConstraintType) {
		constraintIntType = pIntConstraintType;
	}
	
	public int getConstraintIntType() {
		return constraintIntType;
	}
	
	
	public void setSearchCondition(String pSearchCondition) {
		searchCondition = pSearchCondition;
	}
	
	public String getSearchCondition() {
		return searchCondition;
	}	
	
	public void setValues(Vector pValues) {
		values = pValues;
	}
	
	public Vector getValues() {
		return values;
	}

	public void setValue(String pValue) {
		value = pValue;
	}
	
	public String getValue() {
		return value;
	}
	/**
	* Properties to handle Relacion type constraint
	*/	
	public void setRConstraintName(String pRConstraintName) {
		rConstraintName = pRConstraintName;
	}
	
	public String getRConstraintName() {
		return rConstraintName;
	}
	
	public void setRConstraintType(String pRConstraintType) {
		rConstraintType = pRConstraintType;
	}

	public String getRConstraintType() {
		return rConstraintType;
	}	

	public void setRColumnName(String pRColumnName) {
		rColumnName = pRColumnName;
	}
	
	public String getRColumnName() {
		return rColumnName;
	}
	
	public void setRTableName(String pRTableName) {
		rTableName = pRTableName;
	}
	
	public String getRTableName() {
		return rTableName;
	}
	
	/*
	 * Determina el orden de los campos
	 */
	public void setOrder(int pOrder) {
		order = pOrder;
	}
	
	public int getOrder() {
		return order;
	}		

	/**
	 * Reruns setConstraintType on the stored string first, so a constraintIntType set directly is
	 * overwritten. NONE and PRIMARY pick the kind from dataType, which must be non-null there
	 * because equals is called on it; for example NUMBER gives NUMBERFIELD and CHAR gives
	 * BOOLEANFIELD. Any other constraint value, including -1, gives MULTIVALUE whatever the data
	 * type.
	 */
	public void perform() {
		// Completo y Analizo los campos.
        // Determino de que tipo es el Campo.
        setConstraintType(constraintType);

        if ((constraintIntType == NONE) || (constraintIntType == PRIMARY)) {
            if (dataType.equals("VARCHAR2")) {
            	fieldType = TEXTFIELD;
            }
            else if (dataType.equals("CHAR")) {
            	fieldType = BOOLEANFIELD;
            } 
            else if (dataType.equals("NUMBER")) {
            	fieldType = NUMBERFIELD;
            }
            else if (dataType.equals("DATE")) {
                fieldType = DATEFIELD;
            }
        }
        // cualquier otro constraint se trata como multivalor, sin importar su tipo
        else{
            fieldType = MULTIVALUE;
        }

	}
	
}
