/*
 * Serializable holder pairing a pooled Connection with its ConnectionUser, creation and
 * last-access timestamps, and an optional transaction key. Each read through getConnection counts
 * as an access, so isIddle measures time since the connection was last retrieved.
 */
package org.valtaro.af.jdbc.pool;

import java.io.Serializable;
import java.sql.Connection;

import org.valtaro.af.jdbc.connection.ConnectionUser;

public class ConnectionComposition implements Serializable {
  private static int IDDLE_TIME = 15;
  private Connection connection = null;
  private ConnectionUser connectionUser = null;
  private long createdTime = -1L;
  private long lastTimeAccessed = -1L;
  private String transactionKey;

  public ConnectionComposition(Connection pConn, ConnectionUser pConnectionUser) {
    this.setConnection(pConn);
    this.setConnectionUser(pConnectionUser);
    this.setLastTimeAccessed(System.currentTimeMillis());
  }

  public void setConnection(Connection pConn) {
    // Replacing the connection also resets createdTime.
    this.createdTime = System.currentTimeMillis();
    this.connection = pConn;
  }

  public Connection getConnection() {
    // Every retrieval refreshes the access time, including the one inside generateTransactionKey.
    this.lastTimeAccessed = System.currentTimeMillis();
    return this.connection;
  }

  public void setConnectionUser(ConnectionUser pConnectionUser) {
    this.connectionUser = pConnectionUser;
  }

  public ConnectionUser getConnectionUser() {
    return this.connectionUser;
  }

  private void setLastTimeAccessed(long pLastAccessedTime) {
    this.lastTimeAccessed = pLastAccessedTime;
  }

  private void setCreatedTime(long pCreatedTime) {
    this.createdTime = pCreatedTime;
  }

  public long getLastTimeAccessed() {
    return this.lastTimeAccessed;
  }

  public long getCreatedTime() {
    return this.createdTime;
  }

  public void setTransactionKey(String pTransactionKey) {
    this.transactionKey = pTransactionKey;
  }

  public String generateTransactionKey() {
    if (this.transactionKey == null) {
      // The key is taken from the connection's hashCode on the first call and then reused, unless
      // setTransactionKey replaces it.
      this.transactionKey = String.valueOf(this.getConnection().hashCode());
    }

    return this.transactionKey;
  }

  public String getTransactionKey() {
    return this.transactionKey;
  }

  public boolean isIddle() {
    // Idle means more than IDDLE_TIME (15) whole minutes since last access. For example, 15 min 59
    // s gives 15, which is not idle, while 16 min gives 16.
    boolean result = this.transformInMinutes(this.getLastTimeAccessed(), System.currentTimeMillis()) > IDDLE_TIME;
    return result;
  }

  public int transformInMinutes(long pStartTime, long pEndTime) {
    long elapsedTimeMillis = pEndTime - pStartTime;
    // Float division followed by an int cast truncates toward zero, so 90000 ms gives 1.5 and then
    // 1.
    float elapsedTimeMin = (float)elapsedTimeMillis / 60000.0F;
    return (int)elapsedTimeMin;
  }
}
