/*
 * Stand-in for the Oracle server: a JDBC driver for jdbc:oracle:thin:@host:port:db that hands each
 * connection on to PostgreSQL at jdbc:postgresql://host:port/db (see start.sh and af.sql beside it).
 * Connections open outside auto-commit, so that a REF CURSOR stays readable after the call as on
 * Oracle, and an OUT parameter registered as Oracle's CURSOR (-10) is registered as a REF_CURSOR.
 */
package stubs.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleServerStandIn implements Driver {

	private static final String PREFIJO = "jdbc:oracle:thin:@";
	/** Codigo de tipo del CURSOR de Oracle (OracleTypes.CURSOR) */
	private static final int CURSOR_ORACLE = -10;

	static {
		try {
			DriverManager.registerDriver(new OracleServerStandIn());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIJO);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String[] destino = url.substring(PREFIJO.length()).split(":");
		Connection conexion = new org.postgresql.Driver().connect(
				"jdbc:postgresql://" + destino[0] + ":" + destino[1] + "/" + destino[2], info);
		conexion.setAutoCommit(false);
		return (Connection) envolver(Connection.class, conexion);
	}

	private static Object envolver(final Class<?> tipo, final Object real) {
		return Proxy.newProxyInstance(OracleServerStandIn.class.getClassLoader(), new Class<?>[] {tipo}, new InvocationHandler() {
			public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
				if (metodo.getName().equals("registerOutParameter") && args[1].equals(CURSOR_ORACLE)) {
					args[1] = Types.REF_CURSOR;
				}
				try {
					Object resultado = metodo.invoke(real, args);
					return metodo.getName().equals("prepareCall") ? envolver(CallableStatement.class, resultado) : resultado;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
