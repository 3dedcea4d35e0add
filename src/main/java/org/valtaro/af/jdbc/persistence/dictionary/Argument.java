/*
 * Mutable bean, built on Entity, holding the metadata of one procedure argument: owning object and
 * package, name, position and sequence, data type, in/out direction, default value and length, and
 * size fields. Every field has one plain getter and setter with no checks or conversions.
 */
package org.valtaro.af.jdbc.persistence.dictionary;

import org.valtaro.af.framework.Entity;

public class Argument extends Entity {
	
	private String objectName;
	private String packageName;
	private String argumentName;
	/**
	 * position and sequence are stored independently; nothing in this class orders or validates
	 * them.
	 */
	private int position;
	private int sequence;
	private String dataType;
	/**
	 * The default value is held as a long and, like every numeric field here, reads 0 until set.
	 */
	private long defaultValue;
	private int defaultLength;
	/**
	 * The direction is a free-form string; unlike the boolean IN/OUT of PersistenceMapEntry, no
	 * value is enforced.
	 */
	private String inOut;
	private int dataLength;
	private int dataPrecision;
	private int dataScale;
	private int charLength;
	
	public void setObjectName(String pObjectName) {
		objectName = pObjectName;
	}
	
	public String getObjectName() {
		return objectName;
	}
	
	public void setPackageName(String pPackageName) {
		packageName = pPackageName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setArgumentName(String pArgumentName) {
		argumentName = pArgumentName;
	}
	
	public String getArgumentName() {
		return argumentName;		
	}
	
	public void setPosition(int pPosition) {
		position = pPosition;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setSequence(int pSequence) {
		sequence = pSequence;
	}
	
	public int getSequence() {
		return sequence;
	}

	public void setDataType(String pDataType) {
		dataType = pDataType;
	}
	
	public String getDataType() {
		return dataType;
	}

	public void setDefaultValue(long pDefaultValue) {
		defaultValue = pDefaultValue;
	}
	
	public long getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultLength(int pDefaultLength) {
		defaultLength = pDefaultLength;
	}
	
	public int getDefaultLength() {
		return defaultLength;
	}

	public void setInOut(String pInOut) {
		inOut = pInOut;
	}
	
	public String getInOut() {
		return inOut;
	}

	public void setDataLength(int pDataLength) {
		dataLength = pDataLength;
	}
	
	public int getDataLength() {
		return dataLength;
	}

	public void setDataPrecision(int pDataPrecision) {
		dataPrecision = pDataPrecision;
	}
	
	public int getDataPrecision() {
		return dataPrecision;
	}	

	public void setDataScale(int pDataScale) {
		dataScale = pDataScale;
	}
	
	public int getDataScale() {
		return dataScale;
	}
	
	public void setCharLength(int pCharLength) {
		charLength = pCharLength;
	}
	
	public int getCharLength() {
		return charLength;
	}		
}
