/*
 * Holds one pooled JDBC connection with its user, password, idle flag and transaction state, and
 * can fire a timeout event to registered listeners from a per-wrapper Timer. Monitorear(true)
 * schedules a single event after the timeout delay, Monitorear(false) cancels it, and the listener
 * that ConnectionPool3 registers turns the event into a free call.
 */
package org.valtaro.af.jdbc.pool;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.EventListenerList;

public class ConnectionWrapper implements Serializable {

	/**
	 * Seconds passed to Connection.isValid.
	 */
	private static final int CONNECTION_TIME_WAIT = 6;
	
	private Connection connection = null;
	private boolean libre = false;
	private boolean transaction = false;
	private String transactionKey;
	private String usuario = "";
	private String password = "";

	/**
	 * Each wrapper starts its own Timer thread on creation; Monitorear(true) cancels it and
	 * creates a new one each time it schedules.
	 */
	Timer timer = new Timer();
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Delay in milliseconds before the timeout event fires.
	 */
	int numberOfMillisecondsInTheFuture = 60000;

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Both branches call Monitorear(false), so setLibre only cancels the timeout timer and never
	 * schedules one.
	 */
	public void setLibre(boolean libre) {
		this.libre = libre;
		if (libre == true) {
			Monitorear(!libre);// Desactivar TimeOut
		} else {
			Monitorear(libre);// Desactivar TimeOut
		}
	}

	public boolean getLibre() {
		return libre;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setTransaction(boolean transaction) {
		this.transaction = transaction;
	}

	public boolean isTransaction() {
		return transaction;
	}
	
	public void setTransactionKey(String transactionKey) {
		this.transactionKey = transactionKey;
	}

	public String getTransactionKey() {
		if (transactionKey == null) {
			// The key is fixed on the first call, so a later setConnection does not change it.
			transactionKey = String.valueOf(getConnection().hashCode());
		}
		return transactionKey;
	}

	public void setTimeOut(int milisegundos) {
		numberOfMillisecondsInTheFuture = milisegundos;
	}

	public int getTimeOut() {
		return numberOfMillisecondsInTheFuture;
	}

	public void addTimeOutConexionListener(TimeOutConexionListener listener) {
		listenerList.add(TimeOutConexionListener.class, listener);
	}

	public void removeTimeOutConexionListener(TimeOutConexionListener listener) {
		listenerList.remove(TimeOutConexionListener.class, listener);
	}

	// Notify all listeners that have registered interest for
	// notification on this event type.
	void fireTimeOutConexion(TimeOutConexionEvent evt) {
		Object[] listeners = listenerList.getListenerList();
		// Each listener occupies two elements - the first is the
		// listener class
		// and the second is the listener instance
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == TimeOutConexionListener.class) {
				((TimeOutConexionListener) listeners[i + 1])
						.TimeOutConexionOccurred(evt);
			}
		}
	}

	public void Monitorear(boolean On) {

		if (On == true) {
			Date timeToRun = new Date( System.currentTimeMillis() + numberOfMillisecondsInTheFuture);
			// A cancelled Timer cannot schedule again, so it is replaced; cancelling also drops
			// any pending event.
			timer.cancel();
			timer = new Timer();

			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread, so the listeners run there too.
					fireTimeOutConexion( new TimeOutConexionEvent(ConnectionWrapper.this));
				}
			}, timeToRun);
		} else {
			timer.cancel();

		}

	}

	/**
	 * es la conexion valida?
	 */

	public boolean isValid() {
		if (getConnection() == null)
			return false;
		return isValid(getConnection());
	}

	/**
	 * Cerrar conexion.
	 */

	public void close() {
		try {
			getConnection().close();
		} catch (SQLException e) {
			System.out.println("EXCEPTION AL CERRAR LA CONEXION: "
					+ e.toString());
		}
	}

	public boolean isValid(Connection cn) {

		boolean isValidBoolean = true;

		try {
			isValidBoolean = cn.isValid(CONNECTION_TIME_WAIT); // 6 segundos que tiene para contestar el validador de la conexion.
		} catch (SQLException sqle) {
			System.out.println(sqle.getLocalizedMessage());
			// A driver error counts as invalid.
			isValidBoolean  = false;
		}
		return isValidBoolean ;
	}
	
    public boolean isClosed(Connection connection) {

		boolean result = false;
		try {
			result = connection.isClosed();
		} catch (SQLException sqle) {
			// A driver error is printed and reported as not closed.
			sqle.printStackTrace();
		}
		return result;
		
	}
	
}
