/*
 * Session-independent version of the same connection contract, served by one pool set through
 * setConnectionPool. extraerConnectionDePool returns the user's transaction connection when the
 * ConnectionUser carries a key, so all work between initTransaction and finishTransaction shares
 * one connection. closeDb does nothing, and autocommit is left as the pool supplies it.
 */
package org.valtaro.af.jdbc.connection;

import java.sql.Connection;
import java.sql.SQLException;

import org.valtaro.af.framework.Logic;
import org.valtaro.af.jdbc.pool.AbstractConnectionPool;

/**
 * Esta clase nos valdre para saber la forma mas correcta de extraer/cerrar
 * una conexion de base de datos en todas las capas logicas de la aplicacion web.
 * A diferencia de ConectionDb, no depende de la sesion y reutiliza la conexion
 * de la transaccion del usuario cuando la hay.
 *
 */
public class ConnectionDbApplication extends Logic implements IConnectionDb {

	/**
	 * Must be set before use; every method calls through it without a null check.
	 */
	AbstractConnectionPool connectionPool;

	public void setConnectionPool(AbstractConnectionPool connectionPool) {

		this.connectionPool = connectionPool;
	}

	public AbstractConnectionPool getConnectionPool() {

		return this.connectionPool;
	}

	public Connection extraerConnectionDePool(String user, String pwd) throws SQLException, Exception {

		// The new user has no transaction key, so this always takes the plain pool path.
		ConnectionUser connectionUser = new ConnectionUser(user, pwd);
		return extraerConnectionDePool(connectionUser);
	}

	public Connection extraerConnectionDePool(ConnectionUser connectionUser) throws SQLException, Exception {

		// The key test is the same as isInTransaction: with a key the registered connection is
		// reused, otherwise a new pool connection is returned.
		if (connectionUser.getTransactionKey() != null) {
			return getConnectionInTransaction(connectionUser.getTransactionKey());
		} else {
			return getConnectionPool().getConnection(connectionUser);
		}
	}

	/**
	 * Does nothing; connections obtained here are not handed back to the pool by this method.
	 */
	public void closeDb(Connection cn2) throws Exception {

		// do nothing
	}

	public String initTransaction(ConnectionUser connectionUser) throws SQLException, Exception {

		// A repeated call returns the existing key without a second registration.
		if (connectionUser.getTransactionKey() != null)
			return connectionUser.getTransactionKey();
		String transactionKey = registerConnectionForTransaction(connectionUser);
		connectionUser.addTransaction(transactionKey);
		return transactionKey;
	}

	public void finishTransaction(ConnectionUser connectionUser, String transactionKey) {

		// The pool entry is removed before the user's key is cleared; the boolean result is not
		// used.
		unregisterConnectionForTransaction(transactionKey);
		connectionUser.removeTransaction(transactionKey);

	}

	public String registerConnectionForTransaction(ConnectionUser connectionUser) throws SQLException {

		String transactionKey = null;
		try {
			transactionKey = getConnectionPool().registerConnectionForTransaction(connectionUser);
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		}
		return transactionKey;

	}

	public Connection getConnectionInTransaction(String transactionKey) throws Exception {

		Connection connection = null;
		try {
			connection = getConnectionPool().getConnectionWithinTransaction(transactionKey);
		} catch (Exception ex) {
			// Any lookup failure becomes an SQLException naming the key.
			throw new SQLException("Transaccion " + transactionKey + " sin conexion: " + ex);
		}
		return connection;
	}

	public void commitTransaction(String transactionKey) throws SQLException {

		try {
			// The transaction stays registered after commit until finishTransaction runs.
			getConnectionPool().getConnectionWithinTransaction(transactionKey).commit();
		} catch (SQLException sqle) {
			INFO(sqle.getLocalizedMessage());
			ERROR("Problema de commit de la transaccion: " + transactionKey);
			throw sqle;
		}
		INFO("Se confirmo: " + transactionKey);
	}

	public void rollbackTransaction(String transactionKey) throws SQLException {

		try {
			getConnectionPool().getConnectionWithinTransaction(transactionKey).rollback();
		} catch (SQLException sqle) {
			INFO(sqle.getLocalizedMessage());
			ERROR("Problema de roollback de la transaccion: " + transactionKey);
			throw sqle;
		}
		INFO("Se revirtio transaccion: " + transactionKey);
	}

	public boolean unregisterConnectionForTransaction(String transactionKey) {

		return getConnectionPool().unregisterConnectionForTransaction(transactionKey);
	}
}
