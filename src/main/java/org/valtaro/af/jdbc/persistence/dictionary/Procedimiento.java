/*
 * Plain Entity bean naming one stored procedure by owner, package, procedure name and object type,
 * each with a simple getter and setter and no validation.
 */
package org.valtaro.af.jdbc.persistence.dictionary;

import org.valtaro.af.framework.Entity;

public class Procedimiento extends Entity {

	private String owner;
	private String packageName;
	private String procedureName;
	/**
	 * objectType is a free string; nothing here restricts its values.
	 */
	private String objectType;
	
	public void setOwner(String pOwner) {
		owner = pOwner;
	}
	
	public String getOwner() {
		return owner;
	}
	
	public void setPackageName(String pPackageName) {
		packageName = pPackageName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setProcedureName(String pProcedureName) {
		procedureName = pProcedureName;
	}
	
	public String getProcedureName() {
		return procedureName;
	}
	
	public void setObjectType(String pObjectType) {
		objectType = pObjectType;
	}
	
	public String getObjectType() {
		return objectType;
	}		
}
