/*
 * Contract for a JDBC connection pool. It is configured through init with string settings.
 * Connections are handed out per ConnectionUser and returned through free or closed. A connection
 * can also be bound to a transaction, and the pool reports its state and is torn down with
 * destroy.
 */
package org.valtaro.af.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.valtaro.af.framework.Logic;
import org.valtaro.af.jdbc.connection.ConnectionUser;

public abstract class AbstractConnectionPool extends Logic {

  
  public AbstractConnectionPool() {
  }
  
  public abstract void init(Map<String, String> config);
	
  public abstract Connection getConnection(ConnectionUser connectionUser) throws SQLException;
	
  public abstract void free(Connection connection);
	
  public abstract void closeConnection(Connection connection);
	
  /**
   * Returns a transaction key that later calls use. The overloads of
   * getConnectionWithinTransaction and unregisterConnectionForTransaction take either that key or
   * the ConnectionUser.
   */
  public abstract String registerConnectionForTransaction(ConnectionUser connectionUser) throws SQLException;
	
  public abstract Connection getConnectionWithinTransaction(String transactionKey) throws SQLException;

  public abstract Connection getConnectionWithinTransaction(ConnectionUser connectionUser) throws SQLException;
	
  public abstract boolean unregisterConnectionForTransaction(String transactionKey);

  public abstract boolean unregisterConnectionForTransaction(ConnectionUser connectionUser);

  public abstract void destroy() throws Exception;

  public abstract Map getPoolState();

  public abstract void lazyCloseConnection(ConnectionUser connectionUser);
}
