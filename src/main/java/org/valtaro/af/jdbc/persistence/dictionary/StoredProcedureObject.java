/*
 * Entity bean grouping a procedure's name, its package, a Vector of arguments and an operation
 * code, with plain accessors and no logic.
 */
package org.valtaro.af.jdbc.persistence.dictionary;

import java.util.Vector;

import org.valtaro.af.framework.Entity;

public class StoredProcedureObject extends Entity {
	
	private String spName;
	private String packageName;
	/**
	 * Starts as an empty Vector; setArguments stores the given reference, so later changes made
	 * through it show here.
	 */
	private Vector arguments = new Vector();
	private int operation;
	
	public void setSpName(String pSpName) {
		spName = pSpName;
	}
	
	public String getSpName() {
		return spName;
	}

	public void setPackageName(String pPackageName) {
		packageName = pPackageName;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setArguments(Vector pArguments) {
		arguments = pArguments;
	}
	
	public Vector getArguments() {
		return arguments;
	}
	
	public void setOperation(int pOperation){
		operation = pOperation;
	}
	
	public int getOperation(){
		return operation;
	}
}
