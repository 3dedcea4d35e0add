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
 * Pool of Oracle connections in fixed slots, kept in three parallel structures. For slot i,
 * indiceConexion holds its wrapper's key in CONEXIONES, or "" when the slot is empty. LIBRES holds
 * null when empty, "" while handed out, or the owner's user name while idle. Accesos holds the
 * last access time in milliseconds, or 0 when empty. Every slot change must update all three
 * together.
 */
public class ConnectionPool2  extends AbstractConnectionPool implements  Runnable {
	private static final String CHARSET_ENCODING = "ISO-8859-1";
	/**
	 * hayLibres returns this when no slot can be used. Free-slot codes are -(i+1), so they stay
	 * above it only while there are fewer than 999 slots.
	 */
	private static final int INDX_CONNECTIONS_BUSY = -999;
	private  static final int CONNECTION_TIME_WAIT = 5000;
	private int maximConexiones =5;
	private long milisegundosMonitor = 60000;
	private long tiempoInactividad = 60000;
	/**
	 * True while a background creation runs, so at most one runs at a time.
	 */
	private boolean conexPendientes =false;
	private boolean esperarSiOcupada = false;
	private boolean isMonitorStop =false;
	private String host = "";
	private String port ="";
	private String dataBase = "";
	private Vector indiceConexion;
	private Vector LIBRES;
	/**
	 * Wrappers are keyed by their connection's toString(), the same key indiceConexion stores.
	 */
	private Hashtable CONEXIONES;
	
	private Map transactionsMap = new HashMap();
	
	// arreglo con los tiempos de inicializaci?n de las conexion de la tabLa CONEXIONES para
	// llevar el control del tiempo de inactividad de las conexiones y poder cerrarlas .	
	private long[] Accesos;
	private boolean ERROR_Con =false;	 
	private String ERROR_Mensaje ="";
	private String USUARIO ="";
	private String PASSWORD ="";
	
	/**
	 * A cancelled Timer cannot schedule again, so restart replaces it after destroy.
	 */
	Timer timer = new Timer();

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

	public void setEsperarSiOcupada(boolean esperarSiOcupada) {
		this.esperarSiOcupada = esperarSiOcupada;
	}

	public boolean getEsperarSiOcupada() {
		return esperarSiOcupada;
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

	/**
	 * @throws SQLException
	 */
	public ConnectionPool2(int max, boolean esperarSiOcupada,long monitorTime, long inactivo) throws SQLException {
		setMaximConexiones(max);//recibido por constructor
		setEsperarSiOcupada(esperarSiOcupada);//recibido por constructor
		setMilisegundosMonitor(monitorTime);//recibido por constructor
		setTiempoInactividad(inactivo);//recibido por constructor		
		inicializarValores();
	}

	public void restart(String host, String port, String dataBase,String maximConexiones,String milisegundosMonitor,String tiempoInactividad) throws Exception{
		// destroy runs before the numbers are parsed, so a non-numeric value leaves the pool
		// closed with its monitor stopped.
		destroy();
		timer = new Timer();

		setHost(host);
		setPort(port);
		setDataBase(dataBase);
		
		setMaximConexiones(Integer.parseInt(maximConexiones));
		setMilisegundosMonitor(Long.parseLong(milisegundosMonitor));
		setTiempoInactividad(Long.parseLong(tiempoInactividad));
		setMonitorStop(false);

		inicializarValores();
	}
	
	
	public void init(Map<String, String> map){
		
	}
	
/**
 * se inicializan los arreglos asociados con cada posible conexion
 */
	public void inicializarValores(){
		// Both the constructor and restart come through here, and each arms the monitor.
		indiceConexion = new Vector(getMaximConexiones());
		CONEXIONES = new Hashtable();
		LIBRES = new Vector(getMaximConexiones());
		Accesos = new long[getMaximConexiones()];
		// inicializar vector de indice de conexiones y vector con indice de conexiones libres
		for(int k=0; k < getMaximConexiones();k++){
			indiceConexion.add(k,"");
			LIBRES.add(k,null); // valores nulos q seran libres
			Accesos[k] = 0;
		}
		
		//Inicia el hilo monitor ...
		Monitorear(); // pone en marcha el evento q cierra conexiones inactivas
	}
	
	public synchronized  Connection getConnection(ConnectionUser connectionUser) throws SQLException {
		
		if(connectionUser == null)
			return null;
		
		//Este Metodo es llamado tambien fuera de una transaccion
		return getConnection(connectionUser.getUserId(),connectionUser.getPassword());
	}
	
	
/**
 * verifica si hay conexiones disponibles para el usuario solicitado, si hay, entonces se devuelven.
 * Si hay un indice libre, se crea una nueva conexion en segundo plano. Si se supero el limite de
 * conexiones y no se debe esperar, se lanza una SQLException; si se debe esperar, se cierran
 * todas las conexiones que no estan en transaccion. Luego se espera y se vuelve a intentar con
 * "getConnection(String usuario, String password)".
 */	
	public synchronized Connection getConnection(String usuario, String password) throws SQLException {
		// A non-negative index reuses or replaces that slot, and a free-slot code starts one
		// background creation. When every slot is busy, the call either throws or closes
		// connections outside a transaction. It then waits and retries.
		Connection existingConnection =null;
		// The error from a failed creation is reported once, to the next caller, and then cleared.
		if(ERROR_Con == true ){
			ERROR_Con = false;
			String aux_er = ERROR_Mensaje;
			ERROR_Mensaje = "";
			throw new SQLException(aux_er);
		} 
	
		int indx = hayLibres(usuario);
		
			if(indx >= 0){
				existingConnection = asignarNuevaConexion( usuario, password);
				
				
				return existingConnection;
			}		
		
		// Free-slot codes -1 to -998 land here; only INDX_CONNECTIONS_BUSY takes the else branch.
		if(indx < 0 && indx > ConnectionPool2.INDX_CONNECTIONS_BUSY) {
			//Si no hay conexiones disponibles, intento crear una
			if(!conexPendientes) makeBackgroundConnection(usuario, password);
		} else {
			if(!getEsperarSiOcupada())
				throw new SQLException("Se supero la capacidad maxima de conexiones.");
			//cierro todas las conexiones, por si el usuario cerro una conexion y no la libero.
			closeAllConnections();
		}
		
		try {
			// wait() releases the pool's lock for up to 5000 ms. Without that, run(), free() and
			// the monitor could never change a slot.
			wait(CONNECTION_TIME_WAIT);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}			
		return getConnection(usuario, password);
	}
	

	private void makeBackgroundConnection(String usuario, String password){
		conexPendientes = true;
		ERROR_Con = false;
		USUARIO = usuario;
		PASSWORD = password;
		try {
			Thread connectThread = new Thread(this);
			// A daemon thread, so a pending creation never keeps the JVM alive.
			connectThread.setDaemon(true);
			connectThread.start();
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();				
		}	
	}
	
/**
 * es llamado por makeBackgroundConnection() y el llamada a la función, makeNewConnection(usr, pass).
 */	
	public void run() {
		// Runs on the background thread. It blocks on the pool's lock until the requesting thread
		// is inside wait(), then creates the connection and wakes all waiters.
		Connection connection = null;
		try {
			synchronized (this) {
				connection = makeNewConnection(USUARIO, PASSWORD);
				if (connection == null) {
					ERROR_Con = true;
				}
				conexPendientes = false;
				// Waiters are woken on failure too, and they find the failure through ERROR_Con.
				notifyAll();
				USUARIO = "";
				PASSWORD = "";
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
/**
 * construye una URL y crea una nueva conexion. Y se crea el wrapper de añadir la nueva conexion.
 * 
 * @param usuario
 * @param pass
 * @return la nueva conexion, o null si no se pudo crear
 * @throws SQLException
 * 
 */		
	private Connection makeNewConnection(String usuario, String pass) throws SQLException {
		try {
			String url = null;	
			String port = getPort();
			String host = getHost();
			String db = getDataBase();	
				
			// Loading the Oracle driver class registers it with DriverManager before the URL is
			// resolved.
			new OracleDriver();
			// Thin URL with a SID: host "db1", port "1521" and database "ORCL" give
			// "jdbc:oracle:thin:@db1:1521:ORCL".
			url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + db;
			
			Connection connection = DriverManager.getConnection(url,usuario,pass);	
			
			
			if(connection == null){
				return null;
			}else{
				ConnectionWrapper connectionWrapper = new ConnectionWrapper();
				connectionWrapper.setConnection(connection);
				connectionWrapper.setUsuario(usuario);
				connectionWrapper.setPassword(pass);
				
				// On timeout, a connection outside a transaction goes back through free(); a
				// transactional one is left alone.
				connectionWrapper.addTimeOutConexionListener(new TimeOutConexionListener(){
					public void TimeOutConexionOccurred(TimeOutConexionEvent evt)
					{
						if(!((ConnectionWrapper)evt.getSource()).isTransaction()){
							Connection con_a_cerrar = ((ConnectionWrapper)evt.getSource()).getConnection();
							
							free(con_a_cerrar);
						}
					}
				});

				connectionWrapper.setLibre(true);

				getConexiones().put(connection.toString(),connectionWrapper); //conexion con el objeto connection
				//buscar indice conexion libre para colocar la dirección del objeto connection
				int indice_connectionWrapper = indiceConexion.indexOf(""); //tiene los punteros a connectionWrapper
				if(indice_connectionWrapper !=-1){ // se encontró q hay una conexion libre ...
					indiceConexion.set(indice_connectionWrapper,connection.toString());
					// A new connection starts idle and owned by this user, not handed out, so the
					// waiting caller picks it up through hayLibres on its retry.
					LIBRES.set(indice_connectionWrapper, usuario);
					Accesos[indice_connectionWrapper] = System.currentTimeMillis(); // capturo el tiempo de creación
				}
				return connection;
			}
			
		} catch (SQLException sqle) {			
			// SQL failures are not thrown from here. The message waits for the next getConnection
			// call, and null is returned.
			ERROR_Mensaje = sqle.getLocalizedMessage();
			ERROR_Con = true;
			return null;					
		}
	}
	
/**
 * trata de capturar una conexion disponible para el usuario. Se pone la variable "Libre"
 * para la conexion como no disponible y, si el usuario y la clave coinciden y la conexion
 * es valida, se devuelve.
 * Si los datos o el usuario de la conexion en cuestion no coinciden, entonces se cierra 
 * la conexion y se crea una nueva conexion.
 * Si no se pudo crear la nueva conexion, entonces se libera el indice y se devuelve null.
 */
	private Connection asignarNuevaConexion(String usuario, String pass) throws SQLException {
		// The caller holds the pool's lock and saw a non-negative index, so this recomputed index
		// names the same slot.
		Connection existingConnection = null;
		try {
		
			int indx = hayLibres(usuario);
					
			ConnectionWrapper connectionWrapper = (ConnectionWrapper)getConexiones().get(indiceConexion.get(indx));
			
			//se actualizan los elementos
			connectionWrapper.setLibre(false); //asi esta ocupada
			boolean reOpen = connectionWrapper.isValid();
			// Reuse needs the same trimmed user and password and a valid connection. Anything else
			// replaces the slot's connection with one opened for these credentials.
			if(usuario.trim().equals(connectionWrapper.getUsuario().trim()) 
				&& pass.trim().equals(connectionWrapper.getPassword().trim()) && reOpen){
				existingConnection = connectionWrapper.getConnection();
				LIBRES.set(indx,"");
				Accesos[indx]= System.currentTimeMillis();
			}else{
				// closeConnection refuses a transactional connection younger than 25 times the
				// idle time. The slot then stays with that transaction.
				if(!closeConnection(indx)) return null; // conexion en transaccion: no se reemplaza
				Connection connection = makeNewConnection(usuario,pass);
				if(connection != null){
					connectionWrapper.setConnection(connection);
					connectionWrapper.setUsuario(usuario);
					connectionWrapper.setPassword(pass);
					existingConnection = connectionWrapper.getConnection();
					indiceConexion.set(indx,connection.toString());
					LIBRES.set(indx,"");
					Accesos[indx]= System.currentTimeMillis();
					return existingConnection;					
				}else{
					// A failed reopen leaves the slot empty, so hayLibres can offer it again.
					connectionWrapper.setLibre(true); // no se pudo abrir asi q la conexion esta libre
					LIBRES.set(indx,null); // se libera variable
					Accesos[indx]= System.currentTimeMillis();
					indiceConexion.set(indx,"");
					connectionWrapper = null;
					return null;				
				}
			}
			
		return existingConnection;
		
		} catch (SQLException sqle) {			
			ERROR_Mensaje = sqle.getLocalizedMessage();
			ERROR_Con = true;
			return null;					
		}
	}


/**
 * se verifica si tiene conexion nula o si no esta registrada
 * en el listado de conexiones. Si ambas opciones estan correctas
 * entonces, se setea la variable libre con valor TRUE, se obtiene el usuario de la conexion
 * y se setea el tiempo de uso con el tiempo actual.
 */
	public synchronized void free(Connection connection) {
		try{
			
			if(connection == null){
				ERROR("Conexion nula no puede liberarse");
				return;
			}				
			
			
			if(getConexiones().get(connection.toString()) == null) {
				ERROR("Conexion " + connection.toString() + " no existe en el mapa de conexiones y no puede liberarse");
				return;
			}
			
			((ConnectionWrapper)getConexiones().get(connection.toString())).setLibre(true);			
			String us_auxi  = ((ConnectionWrapper)getConexiones().get(connection.toString())).getUsuario();
			int ids = indiceConexion.indexOf(connection.toString());
			if(ids >= 0){
				// The owner's name marks the slot idle for that user, and the new access time
				// restarts its idle countdown.
				LIBRES.set(ids,us_auxi);
				Accesos[ids] = System.currentTimeMillis();
			}
			
			notifyAll();
		} catch (Exception sqle) {
			sqle.printStackTrace();
			ERROR(sqle.toString());
		}
	}




/**
 * Retorna un valor que indica cual es el tamaño que tiene el listado de conexiones.
 */	
	public int totalConnections() {
		// Counts every wrapper in CONEXIONES, including any without a slot.
		return getConexiones().size();
	}


/**
 * closeAllConnections cierra todas las conexiones que no estan en transaccion
 */
	public synchronized void closeAllConnections() {
		// Reclaims connections callers never freed: idle and handed-out slots outside a
		// transaction are closed.
		INFO("INFO: cerrando todas las conexiones: (closeAllConnections)");

			for(int i = 0;  i < getLibres().size();i++){
				Object aux = getLibres().get(i);
				if(aux!=null){
					if(!((ConnectionWrapper)getConexiones().get(indiceConexion.get(i))).isTransaction()){
						closeConnection(i);
					}
				}
			}
		 

	}
/**
 * closeConnections cierra las conexiones que estan dentro del hashtable que se recibe como
 * parámetro y que no estan en transaccion
 */

  private synchronized void closeConnections(Hashtable hash) {
	INFO("INFO: cerrando conexiones: (closeConnections(hash))");

	Object[] connections = hash.values().toArray();
	for(int i = 0; i < connections.length; i++){
		if(!((ConnectionWrapper)connections[i]).isTransaction()){
			closeConnection(i);
		}
	}
  }

/**
 * Se devuelve el indice del wraper o conexion que se puede reutlizar.
 * Si no hay una para el usuario, devuelve -(indice+1) del primer lugar libre,
 * o el indice con el acceso mas antiguo, o INDX_CONNECTIONS_BUSY.
 * 
 */	
  public synchronized int hayLibres(String usr){

	// Returns the index of a slot idle for usr; with several matches the last one wins. Failing
	// that, it returns -(i+1) for the first empty slot i, so slot 2 gives -3. Failing that, it
	// returns the other user's idle slot with the oldest access time, and last
	// INDX_CONNECTIONS_BUSY. Handed-out slots ("") are never returned.
	int ind= ConnectionPool2.INDX_CONNECTIONS_BUSY; //si retorna este valor superó el maximo de conexiones

	int ind_auxi = ConnectionPool2.INDX_CONNECTIONS_BUSY;
	int ind_free = ConnectionPool2.INDX_CONNECTIONS_BUSY;
	
	boolean buscarHueco = true;
	long aux_acceso = Long.MAX_VALUE;
	for(int i = 0;  i < LIBRES.size(); i++){
		Object aux = LIBRES.get(i);

		if(aux!=null){
			if(!aux.toString().trim().equals("")){
				if(aux.toString().trim().equals(usr)){
					ind = i;

				} else{
					if(Accesos[i] != -1 && Accesos[i] != 0){
						if(Accesos[i] < aux_acceso){
							aux_acceso = Accesos[i];
							ind_auxi = i; // guardo el menor indice con el menor acceso ..
						}
					}
				}
			}
		} else if(buscarHueco) {
			ind_free = (i+1)*-1;
			buscarHueco = false;
			// The scan stops here, so idle slots after the first empty one are never matched.
			break;
		}//luego de encontrar el primer ind_free no continua con el siguiente.
	}

	if(ind == ConnectionPool2.INDX_CONNECTIONS_BUSY)
		ind = ind_free;
	if(ind == ConnectionPool2.INDX_CONNECTIONS_BUSY)
		ind = ind_auxi;

	return ind;
  }


/**
 * muestra una listado con las conexiones creadas, sus reservas y el tiempo
 * de utilización de las mismas.
 */

 private void mostrarConexion(){
	INFO("__________________________________________");
	INFO("ESTADO");
	INFO("__________________________________________");
	for(int k=0;k<LIBRES.size();k++){
		INFO(" ["+k+"] " + "LIBRES: " + LIBRES.get(k));
		INFO(" ["+k+"] " + "conexionesLibres: " + indiceConexion.get(k));
		INFO(" ["+k+"] " + "Accesos: " + Accesos[k]);
	}
 }


/**
 * Monitor d la coneccion
 */
	public synchronized void Monitorear( ){
		// A one-shot schedule that re-arms itself from inside its task, so setMonitorStop(true)
		// ends the cycle after the current run. With 60000 ms it checks about once a minute.
		if(!isMonitorStop()){
				Date timeToRun = new Date(System.currentTimeMillis() + milisegundosMonitor);
				timer.schedule(new TimerTask() {
							  public void run() {
									 synchronized(ConnectionPool2.this){
										cerrarConexiones();
										Monitorear();
										ConnectionPool2.this.notifyAll();
									 }
							   }
				}, timeToRun);
		}
	}

/**
  cerrarConexiones cerrará todas las conexiones que hayan sobrepasado el tiempo de inactividad.
  Para lograr esto, el arreglo "Accesos" se encarga de este control.
  Las conexiones sin usuario asignado esperan cinco veces el tiempo de inactividad.
  La función sólo se encargará de cerrar las conexiones, la liberación d esas
  conexiones se llevario a cabo en el código de la función, "closeConnection(int index)".
 */
	public boolean cerrarConexiones(){

		// Runs from the monitor under the pool's lock. Idle slots close after tiempoInactividad
		// and handed-out slots after five times that, so 60 s and 300 s with 60000. The result
		// reflects only the last close attempted.
		boolean ok = true;
		for(int i = 0; i < LIBRES.size();i++){
			Object aux = LIBRES.get(i);
			if(aux!=null) {
				if(!aux.toString().trim().equals("")){
					long inactiva = System.currentTimeMillis() - Accesos[i];
					if(inactiva >= getTiempoInactividad()){
						try{
							ok = closeConnection(i);
						}catch(Exception ex){
							ok = false;
						}
					}
				}else{//Para q zafe cuando estan en 0 que espere mas para cerrar ...
					long inactiva = System.currentTimeMillis() - Accesos[i];	
					if(inactiva >= getTiempoInactividad() * 5){
						try{
							ok = closeConnection(i);
						}catch(Exception ex){
							ok = false;
						}
					}

				}
			}
		}
		return ok;
	}


	/**
	 * Connections in a transaction are never closed here, unlike closeConnection(int), which
	 * closes them after 25 times the idle time.
	 */
	public synchronized void closeConnection(Connection cnx){
		try{

			if(((ConnectionWrapper)getConexiones().get(cnx.toString())).isTransaction()){
				return;
			}

			((ConnectionWrapper)getConexiones().get(cnx.toString())).setLibre(true); // libre		
			int index = indiceConexion.indexOf(cnx.toString()); // encuentra el indice de la conexion a cerrar

			boolean ok = false;
			try{
				ConnectionWrapper connectionWrapper = (ConnectionWrapper)getConexiones().get(indiceConexion.get(index));
				connectionWrapper.close();
				connectionWrapper.setLibre(true);
				getConexiones().remove(indiceConexion.get(index)); //se la elimina la tabla de conexiones
				LIBRES.set(index,null); //se desocupa este indice
				indiceConexion.set(index,"");
				connectionWrapper = null;
				Accesos[index] = 0;
			}catch(Exception ex){
				ok = false;
			}
		}catch(Exception sqle){
			sqle.printStackTrace();
			ERROR(sqle.getLocalizedMessage());
		}
	}

	public String registerConnectionForTransaction(ConnectionUser connectionUser) throws SQLException {
		Connection connection = null;
		try{
			 connection = getConnection(connectionUser);
		}catch(SQLException ex){ throw ex; };
		//VAS A LA COLA DE ESPERA DE CONEXIONES PROPIAMENTE DICHO y usas una CONEXION CUALQUIERA !
		return registerConnectionForTransaction(connection);
		
	}

  /**
  Returns a transaction identifier
  */
	public synchronized String registerConnectionForTransaction(Connection connection){
		
		ConnectionWrapper connectionWrapper = (ConnectionWrapper)getConexiones().get(connection.toString());
	
		connectionWrapper.setTransaction(true); // ya no se puede liberar cuando expire el tiempo de inactividad
		connectionWrapper.setLibre(false);
		getTransactionsMap().put(connectionWrapper.getTransactionKey(), connectionWrapper);

		INFO("Registrada conexion " + connection.toString() + " en transaccion: " + connectionWrapper.getTransactionKey());
		
		return connectionWrapper.getTransactionKey();
	}
	
	
	public Connection getConnectionWithinTransaction(ConnectionUser connectionUser) throws SQLException {
		if(connectionUser == null)
			return null;
		
		return getConnectionWithinTransaction(connectionUser.getTransactionKey());
	}
	
  /**
  Returns a connection reserved for transactions
  */
	public Connection getConnectionWithinTransaction(String transactionKey) throws SQLException {
		// The key must have been registered through registerConnectionForTransaction.
		return ((ConnectionWrapper)getTransactionsMap().get(transactionKey)).getConnection();
	}

  /**
  Returns true if success; false otherwise!
  */
  
	public synchronized boolean unregisterConnectionForTransaction(ConnectionUser connectionUser) {
		if(connectionUser == null)
			return false;
		
		return unregisterConnectionForTransaction(connectionUser.getTransactionKey());
	}
	
	/**
	 * Returns true even for an unknown key. A known key's connection goes back to its owner, idle
	 * and reusable.
	 */
	public synchronized boolean unregisterConnectionForTransaction(String transactionKey) {
		INFO("Sacar de registro a la conexion perteneciente a transaccion: " + transactionKey);
		ConnectionWrapper connectionWrapper = (ConnectionWrapper)getTransactionsMap().get(transactionKey);
		if(connectionWrapper != null){
			connectionWrapper.setTransaction(false);
			connectionWrapper.setLibre(true);
			getTransactionsMap().remove(transactionKey);
			free(connectionWrapper.getConnection());
		} else {
			INFO("Transaccion no se pudo encontrar: quizas debido a que ya fue previamente unregister. O nunca fue creada como transaccion.");
			getTransactionsMap().remove(transactionKey);
		}
		return true;
	}
	

/**
 * recibe como parámetro la posición de la conexion. Si no hay wrapper para esa posición,
 * se limpia su registro. Si la conexion esta en transaccion y no supero 25 veces el tiempo
 * de inactividad, no se cierra. Si no, se libera la conexion y se procede con el cierre de la misma.
 * Se retorna TRUE o FALSE dependiendo como haya salido la operación.
  */
	public synchronized boolean closeConnection(int index) {
			// A slot whose wrapper is gone only gets its bookkeeping reset. A transactional
			// connection survives until 25 times the idle time, 1,500,000 ms with 60000, and that
			// is the only case that returns false.
			INFO("Cerrando conexion: " + indiceConexion.get(index)   );
			ConnectionWrapper connectionWrapper = (ConnectionWrapper)getConexiones().get(indiceConexion.get(index));

			if(connectionWrapper == null){
				ERROR("Conexion nula no puede liberarse");
				getConexiones().remove(indiceConexion.get(index)); //se la elimina la tabla de conexiones
				LIBRES.set(index,null); //se desocupa este indice
				indiceConexion.set(index,"");
				connectionWrapper = null;
				Accesos[index] = 0;
				ERROR("Conexion nula se limpio registro: ("+index+")");
				return true;
			}
			
			long inactiva = System.currentTimeMillis() - Accesos[index];
			if((connectionWrapper.isTransaction()) && (inactiva <= (getTiempoInactividad() * 25))){
				INFO("No se pudo cerrar por ser una transaccion. Tiempo inactividad: " + inactiva+" . - Tiempo inactividad para ser cerrada: "+(getTiempoInactividad() * 25));
				return false;
			}


			connectionWrapper.close();
			connectionWrapper.setLibre(true);
			getConexiones().remove(indiceConexion.get(index)); //se la elimina la tabla de conexiones
			LIBRES.set(index,null); //se desocupa este indice
			indiceConexion.set(index,"");
			connectionWrapper = null;
			Accesos[index] = 0;
			return true;
	}



  /**
   * Cierra todas las conexiones.
  */
  	public void destroy() throws Exception {	
		// Transactional connections younger than 25 times the idle time stay open. The logged
		// result reflects only the last slot.
		boolean ok = true;
		
		for(int i = 0; i < LIBRES.size();i++){
			Object aux = LIBRES.get(i);
			if(aux!=null){
				ok = closeConnection(i);
			}
		}
		INFO("Cerradas Todas las conexiones: method destroy: " + ok);
		setMonitorStop(true);		
		timer.cancel();
		  
	}
	
	
	
	public String toString(){
		String info = "";
		return info;
	}

	public Map getPoolState(){
		return new HashMap();
	}


	public void lazyCloseConnection(ConnectionUser connectionUser) {
		
	}
}
