/*
 * Hands out pooled JDBC connections for a web request, finding the pool through Spring injection
 * or the session attribute "POOL". When the session's ContextoSession user carries a transaction
 * key, it returns that transaction's connection instead of a new one. The session and pool are
 * kept in fields, so conectionDb(ses) must run before closeDb or closeDb_PorExcepcion can fall
 * back to the session's pool. Transactions go through a fixed sequence: initTransaction registers
 * a connection under a key, commit or rollback look it up by key, and finishTransaction
 * unregisters it.
 */
package org.valtaro.af.jdbc.connection;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.framework.Logic;
import org.valtaro.af.jdbc.pool.AbstractConnectionPool;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Esta clase nos valdre para saber la forma mas correcta de extraer/cerrar
 * una conexion de base de datos en todas las capas logicas de la aplicacion web.
 * Se utiliza Pool de Conexiones.
 *
 */
public class ConectionDb extends Logic implements IConnectionDb {

	/**
	 * Last session passed to conectionDb; the close methods read its "POOL" attribute when no pool
	 * was injected.
	 */
	HttpSession session = null;
	/**
	 * Filled by setConnectionPool or lazily from the session; the session lookup only runs while
	 * this is still null.
	 */
	AbstractConnectionPool connectionPool = null;

	/**
	 * Devuelve la instancia de ConectionDb mediante el session del request.
	 *
	 * @param ses
	 *            el session
	 * @return el bean "connectionDb"
	 */
	public static ConectionDb getConectionDbFromContext(HttpSession ses) {

		ServletContext servletContext = ses.getServletContext();
		// Spring's getRequiredWebApplicationContext throws IllegalStateException when no root
		// context is registered.
		WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		return getConectionDbFromContext(wac);
	}

	/**
	 * Devuelve la instancia de ConectionDb mediante el application context.
	 *
	 * @param ctx
	 *            el application context
	 * @return el bean "connectionDb"
	 */
	public static ConectionDb getConectionDbFromContext(ApplicationContext ctx) {

		// Throws if no bean named "connectionDb" exists, and ClassCastException if it is another
		// type.
		ConectionDb conectionDbFromContext = (ConectionDb) ctx.getBean("connectionDb");
		return conectionDbFromContext;
	}

	public void setConnectionPool(AbstractConnectionPool connectionPool) {

		this.connectionPool = connectionPool;

	}

	public AbstractConnectionPool getConnectionPool() {

		return connectionPool;

	}

	public void setSession(HttpSession session) {

		this.session = session;
	}

	public HttpSession getSession() {

		return this.session;
	}

	public Connection conectionDb(HttpSession ses) throws SQLException, Exception {

		setSession(ses);
		// An injected pool takes precedence over the session attribute.
		if (getConnectionPool() == null) {
			setConnectionPool((AbstractConnectionPool) ses.getAttribute("POOL"));
		}
		ServletContext servletContext = ses.getServletContext();
		WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		ContextoSession contextoSession = (ContextoSession) wac.getBean("contextoSession");
		if (contextoSession != null && contextoSession.getConnectionUser() != null) {
			// A user in a transaction gets the connection registered under its key, so every call
			// inside the transaction shares one connection.
			if (contextoSession.getConnectionUser().isInTransaction()) {
				return getConnectionInTransaction(contextoSession.getConnectionUser().getTransactionKey());
			} else {
				return extraerConnectionDePool(contextoSession.getConnectionUser());
			}
		} else {
			// An Error, not an Exception, so catch (Exception) handlers do not stop it.
			throw new Error("Problema en la conexi\u00f3n: sin usuario y password en la sesi\u00f3n.");
		}
	}

	public Connection extraerConnectionDePool(String user, String pwd) throws SQLException, Exception {

		// A freshly built user has no transaction key.
		ConnectionUser connectionUser = new ConnectionUser(user, pwd);
		return extraerConnectionDePool(connectionUser);
	}

	public Connection extraerConnectionDePool(ConnectionUser connectionUser) throws SQLException, Exception {

		Connection cn = null;
		try {
			// With no pool this prints a message and returns null instead of throwing, so callers
			// must check for null.
			if (getConnectionPool() != null) {
				cn = getConnectionPool().getConnection(connectionUser);
				if (cn == null)
					throw new SQLException("Problemas de Conexion");
				// Autocommit is off, so work is kept only after an explicit commit, for example
				// transaction(cn, null).
				cn.setAutoCommit(false);
			} else {
				System.out.println("Error en los parametros de conexion a la base");
				cn = null;
			}
			return cn;
		} catch (SQLException sqle) {
			System.out.println(sqle.getMessage());
			throw sqle;
		}
	}

	public String initTransaction(ConnectionUser connectionUser) throws SQLException, Exception {

		// Calling this again while in a transaction returns the existing key without registering
		// again.
		if (connectionUser.isInTransaction())
			return connectionUser.getTransactionKey();
		// The key is stored on the user only after the pool registers it, so a failed registration
		// leaves the user outside any transaction.
		String transactionKey = registerConnectionForTransaction(connectionUser);
		connectionUser.addTransaction(transactionKey);
		return transactionKey;
	}

	public void finishTransaction(ConnectionUser connectionUser, String transactionKey) {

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
			// Any failure, such as an unknown key, is rethrown as SQLException whose message holds
			// the key and the original exception's text.
			connection = getConnectionPool().getConnectionWithinTransaction(transactionKey);
		} catch (Exception ex) {
			throw new SQLException("Transaccion " + transactionKey + " sin conexion: " + ex);
		}
		return connection;
	}

	public void commitTransaction(String transactionKey) throws SQLException {

		try {
			// Committing does not end the transaction; finishTransaction must still be called to
			// unregister the key.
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

	/**
	 * A null result means success: the connection is committed and true is returned. Any non-null
	 * string, for example "error", rolls back and returns false. A failing commit or rollback is
	 * printed and yields false; nothing is thrown.
	 */
	public boolean transaction(Connection cn2, String result) {

		boolean resultado = true;
		try {
			if (result == null) {
				cn2.commit();
			} else {
				cn2.rollback();
				resultado = false;
			}
		} catch (SQLException e) {
			System.out.println("SQLException cometida : " + e.getMessage());
			resultado = false;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception cometida : " + e.getMessage());
			resultado = false;
		}
		return resultado;
	}

	public void closeDb(Connection cn2) throws Exception {

		try {
			// Needs a pool or a session. With neither, the exception is caught below and only
			// printed, so this method never propagates it.
			if (getConnectionPool() == null && getSession() == null) {
				throw new Exception("Sesion no creada...(no se ha podido cerrar la conexion)");
			} else if (getConnectionPool() == null) {
				setConnectionPool((AbstractConnectionPool) getSession().getAttribute("POOL"));
			}
			getConnectionPool().free(cn2);
		} catch (SQLException e) {
			System.out.println("SQLException cometida: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception cometida: " + e.getMessage());
		}
	}

	public void closeDb_PorExcepcion(Connection cn2) throws Exception {

		try {
			// Unlike closeDb there is no session check; with no pool and no session the resulting
			// NullPointerException is caught and printed.
			if (getConnectionPool() == null) {
				setConnectionPool((AbstractConnectionPool) getSession().getAttribute("POOL"));
			}
			// The pool's closeConnection is called before the JDBC close on the connection itself.
			getConnectionPool().closeConnection(cn2);
			cn2.close();
			System.out.println("Conexion cerrada");
		} catch (SQLException e) {
			System.out.println("SQLException cometida: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception cometida: " + e.getMessage());
		}
	}

	public void closeConnectionExplicity(String usuario, String password) throws Exception {

		try {
			// Takes a new connection for these credentials from the pool and closes that one, not
			// a connection the caller already holds.
			Connection connection = extraerConnectionDePool(usuario, password);
			if (getConnectionPool() == null && getSession() == null) {
				throw new Exception("Sesion no creada...(no se ha podido cerrar la conexion)");
			} else if (getConnectionPool() == null) {
				setConnectionPool((AbstractConnectionPool) getSession().getAttribute("POOL"));
			}
			getConnectionPool().closeConnection(connection);
		} catch (SQLException e) {
			System.out.println("SQLException cometida: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception cometida: " + e.getMessage());
		}
	}
}
