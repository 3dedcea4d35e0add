/*
 * Copies a pool entry's user id, creation and last-access times and transaction key from a
 * ConnectionComposition into an Entity. It marks the view as in a transaction when the key is
 * non-null. Status is not copied: getStatus, and toString through it, recompute it from
 * lastTimeAccessed and the current clock, giving ACTIVE within IDDLE_TIME minutes and SNIPED after
 * that.
 */
package org.valtaro.af.jdbc.pool.view;

import org.valtaro.af.framework.Entity;
import org.valtaro.af.jdbc.pool.ConnectionComposition;

public class ConnectionView extends Entity {
	
	//Cantidad de minutos para considerar una conexión como inhabilitada
	private static int IDDLE_TIME = 15;
	private String user;
	private long createdTime = 0;
	private long lastTimeAccessed = 0;
	private String transactionKey; 
	private boolean inTransaction;
	private String status; 
	
	@Override
	public String toString() {
		return "user: " + this.getUser()+ "; " +						 
				 "createdTime: " + this.getCreatedTime() + "; " + 
				 "lastTimeAccessed: " + this.getLastTimeAccessed() + "; " +
				 "status: " + this.getStatus();				
	}
	
	public ConnectionView(ConnectionComposition connectionComposition) {
		this.user = connectionComposition.getConnectionUser().getUserId();
		this.createdTime = connectionComposition.getCreatedTime();
		this.lastTimeAccessed = connectionComposition.getLastTimeAccessed();
		this.transactionKey = connectionComposition.getTransactionKey();
		// A null key is the only case treated as outside a transaction; status is left unset here
		// because getStatus derives it on every read.
		this.inTransaction = (connectionComposition.getTransactionKey() != null);
	}
	
	public int transformInMinutes(long startTime, long endTime){
		long elapsedTimeMillis = endTime - startTime;				
		// Float division then an int cast that truncates toward zero: 930000 ms gives 15.5 and
		// returns 15, and a negative span truncates the same way.
		float elapsedTimeMin = elapsedTimeMillis/(60*1000F);   
		return (int)elapsedTimeMin;		
	}
	
	
	public String getUser() {
		return user;
	}
	
	
	public void setUser(String user) {
		this.user = user;
	}
	
	
	public long getLastTimeAccessed() {
		return lastTimeAccessed;
	}
	
	
	public void setLastTimeAccessed(long lastTimeAccessed) {
		this.lastTimeAccessed = lastTimeAccessed;
	}
	
	
	public long getCreatedTime() {
		return createdTime;
	}
	
	
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	
	
	public String getTransactionKey() {
		return transactionKey;
	}
	
	
	public void setTransactionKey(String transactionKey) {
		this.transactionKey = transactionKey;
	}
	
	
	public boolean isInTransaction() {
		return inTransaction;
	}
	
	
	public void setInTransaction(boolean inTransaction) {
		this.inTransaction = inTransaction;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		status = "SNIPED";
		// The bound is inclusive: 15 whole minutes idle is still ACTIVE, 16 is SNIPED. Any value
		// given through setStatus is overwritten by this call.
		if (transformInMinutes(getLastTimeAccessed(), System.currentTimeMillis()) <= IDDLE_TIME){
			status = "ACTIVE";
		}
		return status;
	}
	
	
}
