/*
 * Keeps a fixed number of Oracle connection slots in three parallel tables indexed by slot:
 * indiceConexion holds the connection's toString key or "" when empty, LIBRES holds null when
 * empty, "" while in use or the owner's user name while idle, and Accesos holds the last access
 * time or 0. CONEXIONES maps that key to its ConnectionWrapper, and transactionsMap maps a
 * transaction key to a wrapper pinned to a transaction. getConnection asks hayLibres for a slot,
 * then reuses, replaces or opens a connection, and free hands it back to its user. A
 * self-rescheduling Timer task runs cerrarConexiones to close idle slots, and a daemon Removedor
 * thread performs each JDBC close.
 */
package org.valtaro.af.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;

import org.valtaro.af.jdbc.connection.ConnectionUser;

/**
 * Pool de conexiones basado en Timer. Periodicamente se revisan las conexiones
 * y se cierran las que superan el tiempo de inactividad. Cada conexion incluye
 * ademas un evento para cuando alcanza su tiempo de inactividad.
 */
public class ConnectionPool3 extends AbstractConnectionPool {

	private final static String CHARSET_ENCODING = "ISO-8859-1";
	/**
	 * Returned by hayLibres when no slot is empty or reusable; any other negative result is
	 * -(slot+1) of an empty slot.
	 */
	private final static int INDX_CONNECTIONS_BUSY = -999;	
	/**
	 * Milliseconds getConnection waits, releasing the pool lock, before retrying when every slot
	 * is busy.
	 */
	private final static int CONNECTION_TIME_WAIT = 5000;
	/**
	 * Number of slots; the tables are sized from it only when inicializarValores runs, so a new
	 * value takes effect then.
	 */
	private int maximConexiones = 5;
	/**
	 * Delay in milliseconds between runs of the cleanup task scheduled by Monitorear.
	 */
	private long milisegundosMonitor = 60000;
	/**
	 * Idle time after which cerrarConexiones closes a user's idle slot; in-use slots get five
	 * times this, and transaction slots twenty-five times in closeConnection(int).
	 */
	private long tiempoInactividad = 60000;	
	/**
	 * Once true, Monitorear stops scheduling, which ends the cleanup chain.
	 */
	private boolean isMonitorStop = false;

	/**
	 * Used only to build the JDBC URL; these stay empty until restart sets them.
	 */
	private String host = "";
	private String port = "";
	private String dataBase = "";

	private Vector indiceConexion;	
	private Vector LIBRES;
	private Hashtable CONEXIONES;
	/**
	 * Transaction key to wrapper, filled by registerConnectionForTransaction and emptied by
	 * unregisterConnectionForTransaction.
	 */
	private Map transactionsMap = new HashMap();
	/**
	 * Slot to last access time in milliseconds; 0 marks an inactive slot, and hayLibres also skips
	 * -1.
	 */
	private long[] Accesos;

	/**
	 * Drives the cleanup chain; a cancelled Timer cannot schedule again, so restart replaces it
	 * after destroy.
	 */
	Timer timer = new Timer();
	/**
	 * Groups the Removedor threads started by the closeConnection methods so _vaciarRemovedores
	 * can enumerate them.
	 */
	ThreadGroup removedores = new ThreadGroup("removedores");

	/**
	 * The argument is ignored; the tables are built only by inicializarValores. setLibres and
	 * setIndiceConexion below behave the same way.
	 */
	public void setConexiones(Hashtable libres) {
	}

	public Hashtable getConexiones() {
		return CONEXIONES;
	}
	
	public void setLibres(Vector libres) {
	}

	public Vector getLibres() {
		return LIBRES;
	}
	
	public void setIndiceConexion(Vector indiceConexion) {		
	
	}

	public Vector getIndiceConexion() {
		return indiceConexion;
	}
		
	public void setHost(String host) {
		this.host = host;		
	}

	public String getHost() {
		return host;		
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPort() {
		return port;
	}

	public void setDataBase(String dataBase) {
		this.dataBase = dataBase;
	}

	public String getDataBase() {
		return dataBase;
	}

	public void setMaximConexiones(int maximConexiones) {
		this.maximConexiones = maximConexiones;
	}

	public int getMaximConexiones() {
		return maximConexiones;
	}
	
	public void setMonitorStop(boolean isMonitorStop) {
		this.isMonitorStop = isMonitorStop;
	}
	
	public boolean isMonitorStop() {
		return isMonitorStop;
	}
	
	public void setMilisegundosMonitor(long milisegundosMonitor) {
		this.milisegundosMonitor = milisegundosMonitor;
	}

	public long getMilisegundosMonitor() {
		return milisegundosMonitor;
	}

	public void setTiempoInactividad(long tiempoInactividad) {
		this.tiempoInactividad = tiempoInactividad;
	}

	public long getTiempoInactividad() {
		return tiempoInactividad;
	}

	public Map getTransactionsMap() {
		return transactionsMap;
	}
	
	public ConnectionPool3(int max, boolean esperarSiOcupada, long monitorTime, long inactivo) throws SQLException {
		// Instantiating the driver loads its class, which registers it with DriverManager so the
		// thin URL in makeNewConnection can be resolved.
		new OracleDriver();
		setMaximConexiones(max);		
		setMilisegundosMonitor(monitorTime);
		setTiempoInactividad(inactivo);
		// Builds the tables and starts the cleanup chain; host, port and database are still empty
		// here, so a connection opened before restart uses a URL with empty parts.
		inicializarValores();
	}	

	/**
	 * Closes the current slots and cancels the cleanup timer through destroy, then applies the new
	 * settings and rebuilds the tables. The numeric strings are parsed after destroy, so a
	 * non-numeric value throws NumberFormatException with the old pool already shut down.
	 */
	public void restart(String host, String port, String dataBase, String maximConexiones, String milisegundosMonitor, String tiempoInactividad) throws Exception {			
				
		destroy();
		// destroy cancelled the old Timer; Monitorear needs a live one or schedule would throw
		// IllegalStateException.
		timer = new Timer();
		
		setHost(host);
		setPort(port);
		setDataBase(dataBase);
		setMaximConexiones(Integer.parseInt(maximConexiones));
		setMilisegundosMonitor(Long.parseLong(milisegundosMonitor));				
		setTiempoInactividad(Long.parseLong(tiempoInactividad));
		// destroy set the stop flag; clearing it lets the Monitorear call inside
		// inicializarValores schedule again.
		setMonitorStop(false);
		inicializarValores();
	    
	}
	
	/**
	 * Does nothing; this pool takes its settings from the constructor and restart.
	 */
	@Override
	public void init(Map<String,String> map) {

	}

	/**
	 * Replaces the tables without closing the connections they held, sizes new ones to
	 * maximConexiones with every slot empty, and starts a cleanup chain; calling it while a chain
	 * runs adds a second chain.
	 */
	public void inicializarValores() {
		
		indiceConexion = new Vector(getMaximConexiones());			
		CONEXIONES = new Hashtable();
		LIBRES = new Vector(getMaximConexiones());
		Accesos = new long[getMaximConexiones()];

		for (int k = 0; k < getMaximConexiones(); k++) {
			indiceConexion.add(k, "");
			LIBRES.add(k, null);
			Accesos[k] = 0;
		}
		Monitorear();		

	}

	
	
	@Override
	public synchronized Connection getConnection(ConnectionUser connectionUser) throws SQLException {
		// A null user yields null instead of an exception.
		if (connectionUser == null) return null;
		return getConnection(connectionUser.getUserId(), connectionUser.getPassword());
	}
	
	/**
	 * Example with three slots: LIBRES = ["", "ann", null] and user "ann" gives hayLibres 1, so
	 * her idle connection is reused; for "bob" it gives -3 and a new connection is opened; with no
	 * null slot and no idle one it gives -999.
	 */
	public synchronized Connection getConnection(String usuario, String password) throws SQLException {

		Connection selectedConnection = null;
		int indx = hayLibres(usuario);

		if (indx >= 0) { // hay alguna libre, reutilizar la encontrada
			selectedConnection = asignarNuevaConexion(usuario, password);
		} else if (indx < 0 && indx > INDX_CONNECTIONS_BUSY) { // crear una nueva conexion
			selectedConnection = makeNewConnection(usuario, password);
		} else {
			// Every slot is busy: closes all non-transaction slots, then waits up to 5 s,
			// releasing the lock so free or the cleanup task can run, and retries by recursion;
			// while every slot stays busy, for example all pinned to transactions, it keeps
			// repeating.
			closeAllConnections();
			try {
				wait(CONNECTION_TIME_WAIT);
			} catch (InterruptedException ie) {
				// An interruption is only printed; the retry still happens.
				ie.printStackTrace();
			}
			selectedConnection = getConnection(usuario, password);
		}
		return selectedConnection;
	}
	
	private Connection makeNewConnection(String usuario, String pass) throws SQLException {

		Connection connection = null;
		
		String port = getPort();
		String host = getHost();
		String db = getDataBase();		
		// Thin-driver URL in host:port:SID form; e.g. host db1, port 1521 and base ORCL give
		// jdbc:oracle:thin:@db1:1521:ORCL.
		String url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + db;
		
		// The login timeout is global to DriverManager, so it also applies to connections that
		// other code opens afterwards.
		DriverManager.setLoginTimeout(10); // segundos para esperar credenciales de conexión antes de
											// anular el intento.

		try {
			connection = DriverManager.getConnection(url, usuario, pass);
		} catch (SQLException ex) {
			System.out.println(ex.toString());
			// Messages containing ORA-01017 are rethrown unchanged so the caller keeps the
			// driver's own error; every other failure becomes a generic retry-later SQLException
			// that embeds the driver message.
			if ( ex.getMessage().contains("ORA-01017") ) {
				throw ex;
			}
			throw new SQLException("Problema de conexión al sistema. Vuelva a intentar en unos minutos \n["+ex.getMessage()+"]");

		}

		if (connection != null) {
						
			ConnectionWrapper connectionWrapper = new ConnectionWrapper();
			connectionWrapper.setConnection(connection);
			connectionWrapper.setUsuario(usuario);
			connectionWrapper.setPassword(pass);
			
			/**
			 * Configuracion de eventos a conexiones. Una conexion se agrega y una vez que pasa el tiempo
			 * de inactividad, se cierra.
			 */
			connectionWrapper.addTimeOutConexionListener( new TimeOutConexionListener() {
				// Runs on the wrapper's own Timer thread and enters the pool lock through free.
				public void TimeOutConexionOccurred( TimeOutConexionEvent evt) {
					/**
					 * Libera conexiones que entren a un borde de tiempo, salvo las que pertenecen a una transaccion.
					 */
					if (!((ConnectionWrapper) evt.getSource()).isTransaction()) { // entonces si se puede cerrar la conexion                                              
						Connection con_a_cerrar = ((ConnectionWrapper) evt.getSource()).getConnection();
						free(con_a_cerrar);						 
					}
				}
				});

			// setLibre cancels the wrapper's timeout timer; the slot itself is marked in use
			// below.
			connectionWrapper.setLibre(true);
			
			// The key is connection.toString(), the same key every lookup by Connection uses.
			getConexiones().put(connection.toString(), connectionWrapper);

			/**
			 * crear indice para futuras utilizas
			 */
			int indice_connectionWrapper = indiceConexion.indexOf("");

			// With no empty slot the connection is still registered in CONEXIONES and returned,
			// but it has no slot, so hayLibres and cerrarConexiones never see it and free only
			// updates its wrapper.
			if (indice_connectionWrapper != -1) {
				indiceConexion.set(indice_connectionWrapper, connection.toString());
				// "" marks the slot in use; free later replaces it with the user name.
				LIBRES.set(indice_connectionWrapper, ""); // ocupada por quien la pidio
				Accesos[indice_connectionWrapper] = System.currentTimeMillis();
			}
			return connection;
		}
		return null;

	}
	
	/**
	 * Re-runs hayLibres, relying on getConnection's lock so the table matches the first scan; the
	 * slot found is either the caller's own idle slot or another user's longest-idle one.
	 */
	private Connection asignarNuevaConexion(String usuario, String pass) throws SQLException {

		Connection existingConnection = null;		
		int indx = hayLibres(usuario);
		
		ConnectionWrapper connectionWrapper = (ConnectionWrapper) getConexiones().get(indiceConexion.get(indx));
		connectionWrapper.setLibre(false);
		// The validity check can take up to six seconds while the pool lock is held.
		boolean reOpen = connectionWrapper.isValid();

		// Reuse only when user and password match after trimming and the connection still answers;
		// e.g. a slot held idle by "ann" offered to "bob" always takes the replace branch.
		if (usuario.trim().equals(connectionWrapper.getUsuario().trim()) && pass.trim().equals(connectionWrapper.getPassword().trim()) && reOpen) {
			existingConnection = connectionWrapper.getConnection();
			LIBRES.set(indx, "");
			Accesos[indx] = System.currentTimeMillis();
		} else { 
			
			// no es el mismo usuario, crear una conexion con el nuevo usuado y purgar la anterior			
			if (!closeConnection(indx)) return null; // conexion en transaccion: no se reemplaza
			// makeNewConnection puts the new connection in the first empty slot, normally indx
			// once closeConnection has emptied it; the lines below set indx explicitly either way.
			Connection connection = makeNewConnection(usuario, pass);
			
			if (connection == null) {
				connectionWrapper.setLibre(true);
				LIBRES.set(indx, null);
				Accesos[indx] = System.currentTimeMillis();
				indiceConexion.set(indx, "");
				connectionWrapper = null;
				return null;
			} 
			
			// The old wrapper object is reused here; closeConnection already removed it from
			// CONEXIONES, and makeNewConnection registered a separate wrapper under the new key.
			connectionWrapper.setConnection(connection);
			connectionWrapper.setUsuario(usuario);
			connectionWrapper.setPassword(pass);
			
			existingConnection = connectionWrapper.getConnection();
			
			// siempre cuando se realice un getConnection() habra que realizar
			// un acceso de ocupaciones, asi cuando el thread monitor pueda determinar
			// si se cierra o no.

			indiceConexion.set(indx, connection.toString());
			LIBRES.set(indx, "");
			Accesos[indx] = System.currentTimeMillis();
		
		}

		return existingConnection;

	}
	
	/**
	 * Marks the connection idle for its owner: the slot's LIBRES entry becomes the owner's user
	 * name and Accesos the current time, so hayLibres offers it to that user first. notifyAll
	 * wakes a getConnection waiting for a slot. Errors are logged, never thrown.
	 */
	@Override
	public synchronized void free(Connection connection) {

		try {
			if (connection == null) {
				ERROR("Conexion nula no puede liberarse");
				return;
			}

			// Unknown key: the wrapper was already removed, so any slot still pointing at that key
			// is reset to empty.
			if (getConexiones().get(connection.toString()) == null) {
				ERROR("Conexion " + connection.toString()	+ " no existe en el mapa de conexiones y no puede liberarse");
				
				int idTmp = indiceConexion.indexOf(connection.toString());
				/**
				 * limpiar informacion fantasma (acessos, indice,
				 * usuario)
				 */
				if (idTmp > -1) {
					LIBRES.set(idTmp, null);
					indiceConexion.set(idTmp, "");				
					Accesos[idTmp] = 0;
				}
				return;
			}

			((ConnectionWrapper) getConexiones().get(connection.toString())).setLibre(true);

			String us_auxi = ((ConnectionWrapper) getConexiones().get(connection.toString())).getUsuario();
			int ids = indiceConexion.indexOf(connection.toString());

			if (ids > -1) {
				LIBRES.set(ids, us_auxi);
				Accesos[ids] = System.currentTimeMillis();
			}

			notifyAll();

		} catch (Exception sqle) {
			sqle.printStackTrace();
			ERROR(sqle.toString());
		}

	}

	/**
	 * Counts registered wrappers, including any that found no slot.
	 */
	public int totalConnections() {
		return getConexiones().size();
	}

	/**
	 * Closes every occupied slot, idle or in use, except those whose wrapper is in a transaction.
	 */
	public synchronized void closeAllConnections() {
		INFO("INFO: cerrando todas las conexiones: (closeAllConnections)");
		
		for (int i = 0; i < getLibres().size(); i++) {
			Object aux = getLibres().get(i);
			if (aux == null)
				continue;
			if (((ConnectionWrapper) getConexiones().get(indiceConexion.get(i))).isTransaction()) continue;
			this.closeConnection(i);
		}

	}

	private synchronized void closeConnections(Hashtable hash) {
		Object[] connections = hash.values().toArray();
		for (int i = 0; i < connections.length; i++) {
			if (((ConnectionWrapper) connections[i]).isTransaction()) continue;
			this.closeConnection(i);			
		}		
	}

	/**
	 * verificar que las conexiones libres para la acutal peticion de
	 * conexion
	 * 
	 * @return expression valor si hay algun hueco libre | -999 valor cuando no
	 *         haya ningua hueco libre
	 */

	public synchronized int hayLibres(String usr) {

		// Result priority: a slot idle for this user (the last one scanned wins), else -(i+1) for
		// the first empty slot, else another user's idle slot with the oldest access time, else
		// -999. The scan stops at the first empty slot, so later slots are not considered: LIBRES
		// = ["ann", null, "bob"] with usr "bob" returns -2.
		int ind = INDX_CONNECTIONS_BUSY;
		int ind_auxi = INDX_CONNECTIONS_BUSY;
		int ind_free = INDX_CONNECTIONS_BUSY;
		boolean buscarHueco = true;
		long aux_acceso = Long.MAX_VALUE;
		
		for (int i = 0; i < LIBRES.size(); i++) {

			Object aux = LIBRES.get(i);

			if (aux != null) {// no es hueco para crear

				if (aux.toString().trim().equals("")) {// no es hueco libre
					continue;
				}

				if (aux.toString().trim().equals(usr)) {// al usuario le pertenece y todavia no esta ocupada
					ind = i;
				}

				else {

					// Neither an in-use (-1) nor an inactive (0) slot is offered to another user.
					if (Accesos[i] == -1)
						continue;// esta ocupada
					if (Accesos[i] == 0)
						continue;// indice esta inactivo.

					// tiempo que lleva desocupada la posible bus
					if (Accesos[i] < aux_acceso) {
						aux_acceso = Accesos[i];
						// The smallest timestamp belongs to the slot idle the longest.
						ind_auxi = i; // indice con mayor tiempo de desocupado
					}
				}
			}

			// si hay hueco libre y todavia no se ha indicado
			// valor de indice negativo para crear nueva.
			else if (buscarHueco) {
				// Negative and offset by one so that slot 0 gives -1 and never collides with a
				// reusable index 0.
				ind_free = (i + 1) * -1;
				buscarHueco = false;
				break;
			}

		}

		if (ind == INDX_CONNECTIONS_BUSY) {
			ind = ind_free;
		}
		if (ind == INDX_CONNECTIONS_BUSY) {
			ind = ind_auxi;
		}
		return ind;
	}

	/**
	 * Logs each slot's entries from all three tables.
	 */
	private void mostrarConexion() {

		INFO("__________________________________________");
		INFO("ESTADO");
		INFO("__________________________________________");

		for (int k = 0; k < LIBRES.size(); k++) {
			INFO(" [" + k + "] " + "LIBRES: " + LIBRES.get(k));			
			INFO(" [" + k + "] " + "conexionesLibres: " + indiceConexion.get(k));
			INFO(" [" + k + "] " + "Accesos: " + Accesos[k]);
		}

	}

	/**
	 * Schedules one cleanup run milisegundosMonitor from now; the task, holding the pool lock,
	 * runs cerrarConexiones, schedules the next run and wakes waiting getConnection callers, so
	 * the runs form a chain until isMonitorStop is set or the timer is cancelled. With 60000 a
	 * check happens about once a minute after the previous one finished.
	 */
	public synchronized void Monitorear() {

		if (!isMonitorStop()) {
			Date timeToRun = new Date(System.currentTimeMillis() + milisegundosMonitor);

			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (ConnectionPool3.this) {
						cerrarConexiones();
						Monitorear();
						ConnectionPool3.this.notifyAll();
					}
				}
			}, timeToRun);
		}
	}	
	
	public void _vaciarRemovedores() {
		int numThreads = removedores.activeCount();
		// Twice activeCount because that count is only an estimate and enumerate silently drops
		// threads that do not fit.
		Thread[] threads = new Thread[numThreads * 2];
		System.out.println("Vaciar Removedores (Cantidad: " + numThreads + "");
		numThreads = removedores.enumerate(threads, false);
		System.out.println("Vaciar Removedores (Cantidad: " + numThreads + "");
		for (int i = 0; i < numThreads; i++) {
			Thread thread = threads[i];
			if (!thread.isAlive()) {
				System.out.println("Elminando thread: " + thread);
				thread.destroy();
			}
		}
	}

	/**
	 * @return resultado del ultimo cierre intentado; true si no se intento ninguno
	 */
	public boolean cerrarConexiones() {		

		// Idle slots owned by a user close after tiempoInactividad, in-use slots after five times
		// that; e.g. with 60000 an idle slot last touched 70 s ago is closed, while an in-use one
		// is kept until 300 s. It does not lock by itself and runs under the pool lock when the
		// Monitorear task calls it.
		boolean ok = true;
		long inactiva = 0;
		
		for (int i = 0; i < LIBRES.size(); i++) {

			Object aux = LIBRES.get(i);

			if (aux != null) {
				if (!aux.toString().trim().equals("")) { // la conexion tiene usuario asignado

					inactiva = System.currentTimeMillis() - Accesos[i];

					if (inactiva < getTiempoInactividad()) {
						continue;
					}

					try {												
						// A transaction slot inside its 25-times window returns false here and
						// stays open.
						ok = closeConnection(i);
					} catch (Exception ex) {
						ok = false;
					}
				} else { //LA CONEXION PARECE ESTAR LIBRE, APARENTEMENTE...				
					
					inactiva = System.currentTimeMillis() - Accesos[i];

					if (inactiva < getTiempoInactividad()*5) {
						continue;
					}
					try {						
						ok = closeConnection(i);
					} catch (Exception ex) {
						ok = false;
					}
				}
			}
		}

		return ok;

	}

	/**
	 * Closes a connection by its key unless it is pinned to a transaction: free records it as
	 * idle, a daemon Removedor thread closes the JDBC connection, and the finally blocks empty the
	 * slot and drop the map entry. An unknown connection fails the first lookup, and that failure
	 * is only logged.
	 */
	@Override
	public synchronized void closeConnection(Connection cnx) {

		int index = -1;
		
		try {
			
			if (((ConnectionWrapper)getConexiones().get(cnx.toString())).isTransaction()) {
				return;
			}
			((ConnectionWrapper) getConexiones().get(cnx.toString())).setLibre(true);
			index = indiceConexion.indexOf(cnx.toString());
			boolean ok = false;

			try {
				ConnectionWrapper connectionWrapper = (ConnectionWrapper) getConexiones().get(indiceConexion.get(index));
				connectionWrapper.setLibre(true);							
				
				this.free(connectionWrapper.getConnection());
				
				try {
					Removedor removedor = new Removedor();
					removedor.setConnectionWrapper(connectionWrapper);
					// The close runs on its own daemon thread so the caller, which holds the pool
					// lock, does not wait on the driver, and the thread cannot keep the JVM alive.
					Thread removeThread = new Thread(removedores,removedor);
			  		removeThread.setDaemon(true);
			  		removeThread.start();
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				}				
				
			} catch (Exception ex) {
				ok = false;
			} finally {				
				if (index > -1) {
					getConexiones().remove(indiceConexion.get(index));

					LIBRES.set(index, null);
					indiceConexion.set(index, "");					
					Accesos[index] = 0;
				}
			}

		} catch (Exception sqle) {
			sqle.printStackTrace();
			ERROR(sqle.getLocalizedMessage());
		} finally {			
			// Performs the same reset as the inner finally; when that already ran, the slot key is
			// "" and this pass changes nothing.
			if (index > -1) {
				getConexiones().remove(indiceConexion.get(index));

				LIBRES.set(index, null);
				indiceConexion.set(index, "");				
				Accesos[index] = 0;
			}
		}
	}
	
	@Override
	public String registerConnectionForTransaction(ConnectionUser connectionUser) throws SQLException {
		
		Connection connection = null;					
		try {
			connection = getConnection(connectionUser);
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		}
		return registerConnectionForTransaction(connection);	
	}
	
	/**
	 * Pins the connection's wrapper: the transaction flag makes closeAllConnections and
	 * closeConnection(Connection) skip it, and closeConnection(int) keeps it for up to 25 times
	 * tiempoInactividad. The returned key is the connection's hashCode as text unless a key was
	 * set before. The connection must already be registered in CONEXIONES.
	 */
	public synchronized String registerConnectionForTransaction(Connection connection) {

		ConnectionWrapper connectionWrapper = (ConnectionWrapper) getConexiones().get(connection.toString());
		connectionWrapper.setTransaction(true);
		connectionWrapper.setLibre(false);		
		getTransactionsMap().put(connectionWrapper.getTransactionKey(),connectionWrapper);
		INFO("Registrada conexion "+connection.toString()+" en transaccion: "+connectionWrapper.getTransactionKey());
		
		return connectionWrapper.getTransactionKey();
		
	}
		
	@Override
	public Connection getConnectionWithinTransaction(ConnectionUser connectionUser)
			throws SQLException {
		if (connectionUser == null) return null;
		return getConnectionWithinTransaction(connectionUser.getTransactionKey());
	}
	
	@Override
	public Connection getConnectionWithinTransaction(String transactionKey)
			throws SQLException {
		// Only keys added by registerConnectionForTransaction and not yet removed map to a
		// wrapper.
		return ((ConnectionWrapper) getTransactionsMap().get(transactionKey)).getConnection();
	}
	
	@Override
	public synchronized boolean unregisterConnectionForTransaction(ConnectionUser connectionUser) {
		if (connectionUser == null) return false;
		return unregisterConnectionForTransaction(connectionUser.getTransactionKey());
	}
	
    @Override
	public synchronized boolean unregisterConnectionForTransaction(String transactionKey) {
	   // Clears the transaction flag and hands the connection back through free, so it becomes an
	   // ordinary idle slot of its user; returns true even for an unknown key.
	   INFO("Sacar de registro a la conexion perteneciente a transaccion: "+transactionKey);
	   ConnectionWrapper connectionWrapper = (ConnectionWrapper) getTransactionsMap().get(transactionKey);
	   if (connectionWrapper != null) {
		   connectionWrapper.setTransaction(false);
		   connectionWrapper.setLibre(true);
		   getTransactionsMap().remove(transactionKey);
		   this.free(connectionWrapper.getConnection());
	   } else {
		   INFO("Transaccion no se pudo encontrar: quizas debido a que ya fue previamente unregister. O nunca fue creada como transaccion.");
		   getTransactionsMap().remove(transactionKey);
	   }

	   
	   return true;	   
	}		
	
	/**
	 * Empties the slot and returns true, or returns false when the slot's wrapper is in a
	 * transaction idle for at most 25 times tiempoInactividad; with 60000 that protects it for
	 * 1,500,000 ms, i.e. 25 minutes. A slot with no wrapper only has its tables reset.
	 */
	public synchronized boolean closeConnection(int index) {

		INFO("Cerrando conexion: "+indiceConexion.get(index));		
		ConnectionWrapper connectionWrapper = (ConnectionWrapper) getConexiones().get(indiceConexion.get(index));

		if (connectionWrapper == null) {
			LIBRES.set(index, null);
			ERROR("Conexion nula no puede liberarse");
						
			getConexiones().remove(indiceConexion.get(index));
			indiceConexion.set(index, "");			
			connectionWrapper = null;
			Accesos[index] = 0;
			
			ERROR("Conexion nula se limpio registro: (" + index + ")");
			return true; // true significa que fue cerrada o limpiada.
		}
		
		long inactiva = System.currentTimeMillis() - Accesos[index];
		if (connectionWrapper.isTransaction() && inactiva <=  (getTiempoInactividad()*25)) { // es transaccion y no supera inactividad para ser cerrada..
		   INFO("No se pudo cerrar por ser una transaccion. Tiempo inactividad: "+ inactiva + " . - Tiempo inactividad para ser cerrada: "+ (getTiempoInactividad()*25));
		   return false;
		}
		
		// free first records the slot as idle; the lines after it empty the slot, so the final
		// state is empty.
		this.free(connectionWrapper.getConnection());
		connectionWrapper.setLibre(true);
		LIBRES.set(index, null);
		
		getConexiones().remove(indiceConexion.get(index));

		indiceConexion.set(index, "");		
		Accesos[index] = 0;
	    try {
	  		Removedor removedor = new Removedor();
	  		removedor.setConnectionWrapper(connectionWrapper);
	  		Thread removeThread = new Thread(removedores,removedor);
	  		removeThread.setDaemon(true);
	  		removeThread.start();
	    } catch (OutOfMemoryError oome) {
	  		oome.printStackTrace();
	  	}
	  	return true;
	 
	}
	/**
	 * Calls closeConnection on every occupied slot; transaction slots inside their window stay
	 * open, and ok reports only the last attempt. It then stops and cancels the cleanup chain; it
	 * does not lock the pool, so the Timer task can still run during the loop.
	 */
	@Override
	public void destroy() throws Exception {

		boolean ok = true;
		
		for (int i = 0; i < LIBRES.size(); i++) {

			Object aux = LIBRES.get(i);

			if (aux != null) {											
				ok = closeConnection(i);
			}
		}
		INFO("Cerradas Todas las conexiones: method destroy: " + ok);
		this.setMonitorStop(true);
		timer.cancel();
		
	}
	
	@Override
	public String toString() {
		String info = "";		
		return info;
	}

	@Override
	public Map getPoolState() {		
		return new HashMap();
	}

	/**
	 * Does nothing for this pool.
	 */
	@Override
	public void lazyCloseConnection(ConnectionUser connectionUser) {
	}	

}
