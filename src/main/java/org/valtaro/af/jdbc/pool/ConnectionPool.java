package org.valtaro.af.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.valtaro.af.jdbc.pool.view.ConnectionView;

/**
 * <p>Title: Connection Pool</p>
 * <p>Description: Clase encargada de proveer la conexion a la bd que solicite el usuario</p>
 */
public class ConnectionPool extends AbstractConnectionPool {
    /**
     * Interval between idle sweeps in milliseconds; 300000 = 5 × 60 × 1000, so the default is five
     * minutes.
     */
    private int MONITOR_TIME = 300000;
    /**
     * Upper bound on the number of entries in connectionsMap, checked by checkConnectionUser
     * before any new connection is opened.
     */
    private int MAX_CONEXIONES = 25;
    private int IDDLE_TIME = 15;

    /**
     * Host, port and database start empty and are joined into the JDBC URL by makeNewConnection,
     * so they must be set before the first connection is requested.
     */
    private String host = "";
    private String port = "";
    private String dataBase = "";

    /**
     * Mapa de las transacciones en ejecucion
     * key: String
     * value: ConnectionUser
     */
    private Map<String, ConnectionUser> transactions = new HashMap<>();

    /**
     * Contiene los parametros de configuracion del Pool
     * key: String
     * value: String
     */
    private Map<String, String> parameters = new HashMap<>();

    /**
     * Mapa de las conexiones disponibles
     * key: ConnectionUser
     * value: ConnectionComposition
     */
    private HashMap connectionsMap = new HashMap();
    /**
     * Constantes para el uso de connectionsMap de forma sincronizada
     */
    private static final int GET                       = 0;
    private static final int PUT                       = 1;
    private static final int SIZE                      = 2;
    private static final int CONTAINS_KEY              = 3;
    private static final int REPLACE_LAST              = 4;
    private static final int REMOVE                    = 5;
    private static final int CLOSE_IDDLE_CONNECTIONS   = 6;

    /**
     * Contantes para la obtencion de conexiones
     */
    private static final int ASSIGN                     = 0;
    private static final int MAKE_NEW                   = 1;
    private static final int CLOSE_AND_MAKE_NEW         = 2;
    private static final int DEALLOCATE_AND_MAKE_NEW    = 3;

    private Timer timer = new Timer();

    /**
     * Constructor que establece el driver a utilizar
     */
    public ConnectionPool(Map parameters) {
        // Creating a driver instance loads the Oracle driver class, which registers itself with
        // DriverManager so that the jdbc:oracle:thin URL can be resolved.
        new oracle.jdbc.driver.OracleDriver();
        init(parameters);
    }

    /**
     * Toma los parametros de configuracion y los asigna
     * @param values
     */
    @Override
    public void init(Map<String, String> values) {
        // The given map is kept as is; getPoolState later writes HOST, PORT and DATA_BASE into it
        // and clones it as a HashMap, so it must be a mutable HashMap.
        this.parameters = values;
        // Maximo nro. de conexiones, default: 25
        try{
            // A missing or non-numeric value makes parseInt throw; the exception is swallowed and
            // the previous value stays (defaults 25, 15 and 300000).
            MAX_CONEXIONES = Integer.parseInt(parameters.get("MAX_CONEXIONES"));
        } catch (Exception ex) {}
        // Tiempo de expiracion de las conexiones, default: 15
        try{
            IDDLE_TIME = Integer.parseInt(parameters.get("IDDLE_TIME"));
        } catch (Exception ex) {}
        // Tiempo de chequeo, 60 * 1000 * 5, default: 300000
        try{
            MONITOR_TIME = Integer.parseInt(parameters.get("MONITOR_TIME"));
        } catch (Exception ex) {}
        // Every call to init starts another self-rescheduling monitor chain.
        monitor();
    }

    /**
     * Asigna el host de la base de datos
     * @param host valor
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Retorna el valor del host de la base de datos
     * @return host
     */
    public String getHost() {
        return host;
    }

    /**
     * Asigna el puerto de la base de datos
     * @param port valor
     */
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Retorna el valor del puerto de la base de datos
     * @return port
     */
    public String getPort() {
        return port;
    }

    /**
     * Asigna el nombre de la base de datos
     * @param dataBase valor
     */
    public void setDataBase(String dataBase) {
        this.dataBase = dataBase;
    }

    /**
     * Retorna el nombre de la base de datos
     * @return dataBase
     */
    public String getDataBase() {
        return dataBase;
    }

    /**
     * Verifica la disponibilidad de una conexion para un usuario
     * @param connectionUser identificacion del usuario
     * @return ConnectionComposition
     */
    private synchronized ConnectionComposition getConnectionComposition(ConnectionUser connectionUser) throws SQLException {
        // Deciding and acting happen under the same pool lock, so the timer's idle sweep cannot
        // change the map between the check and the allocation.
        int operation = checkConnectionUser(connectionUser);

        switch (operation) {
            case ASSIGN:
                // ya existe la conexion
                DEBUG("ASSIGN");
                break;
            case MAKE_NEW:
                // se debe crear una nueva
                DEBUG("MAKE_NEW");
                allocateNew(connectionUser);
                break;
            case CLOSE_AND_MAKE_NEW:
                // se debe crear una nueva y cerrar la anterior
                DEBUG("CLOSE_AND_MAKE_NEW");
                // A dead connection is removed and closed before a new one is stored under the
                // same user key.
                explicitClose(cmGet(connectionUser));
                allocateNew(connectionUser);
                break;
            case DEALLOCATE_AND_MAKE_NEW:
                // se reemplaza la ultima utilizada
                DEBUG("DEALLOCATE_AND_MAKE_NEW");
                // At capacity another user's entry is evicted, namely the one with the greatest
                // last-access time, to make room.
                explicitClose(cmReplaceLast());
                allocateNew(connectionUser);
                break;
            // checkConnectionUser only returns the four cases above, so this branch is not
            // reached.
            default:
                DEBUG("DEFAULT");
                break;
        }
        // The map is read again so every branch returns the entry now stored for this user; if
        // allocateNew threw, the exception has already propagated.
        return cmGet(connectionUser);
    }

    /**
     * Obtiene una conexion del conjunto de conexiones del pool
     * @param connectionUserFinal identificacion del usuario
     * @throws SQLException error
     * @return conexion de BD
     */
    @Override
    public synchronized Connection getConnection(ConnectionUser connectionUserFinal) throws SQLException {
        // Lookups use a clone of the caller's object, so they depend on the clone matching stored
        // keys by equals and hashCode.
        ConnectionUser connectionUser = connectionUserFinal.clone();

        ConnectionComposition connectionComposition = getConnectionComposition(connectionUser);

        return connectionComposition.getConnection();
    }

    /**
     * No se usa en este pool
     */
    @Override
    public void free(Connection connection) {}

    /**
     * No se usa en este pool
     */
    @Override
    public void closeConnection(Connection connection) {}

    /**
     * Cierra la conexion solicitada
     * @param connectionUser identificacion del usuario
     */
    @Override
    public synchronized void lazyCloseConnection(ConnectionUser connectionUser) {
        try {
            ConnectionComposition connectionComposition = (ConnectionComposition)connectionsMap.get(connectionUser);
            // HashMap accepts a null key in get, so a null user reaches this guard and nothing is
            // closed.
            if (connectionUser != null && connectionComposition != null){
                explicitClose(connectionComposition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registra un ConnectionUser a la hash de transacciones. Reembolsa el trasactionKey para
     * futuro acceso a la conexion.
     *
     * @param connectionUser
     * @throws SQLException
     * @return transactionKey
     */
    @Override
    public synchronized String registerConnectionForTransaction(ConnectionUser connectionUser) throws SQLException {
        ConnectionComposition connectionComposition = getConnectionComposition(connectionUser);
        String transactionKey = connectionComposition.generateTransactionKey();

        DEBUG("REGISTRAR transaccion: "+transactionKey);

        // The user is stored so the key can be mapped back to it and, through getConnection, to
        // that user's pooled connection.
        transactions.put(transactionKey, connectionUser);
        connectionUser.addTransaction(transactionKey);
        return transactionKey;
    }

    /**
     * Obtiene un ConnectionUser por medio de la transactionKey de la hash de transacciones.
     * Esto colabora para que se pueda asegurar la misma conexion en una transaccion.
     * @param transactionKey El identificador de la clase ConnectionComposition para una transaccion
     * @throws SQLException error
     * @return Conexion de Base de Datos
     */
    @Override
    public synchronized Connection getConnectionWithinTransaction(String transactionKey) throws SQLException {
        DEBUG("OBTENER conexion de transaccion: "+transactionKey);

        // An unknown key yields a null user, and getConnection then fails with a
        // NullPointerException when cloning it.
        return getConnectionWithinTransaction(transactions.get(transactionKey));
    }

    /**
     * Obtiene por medio de un ConnectionUser, establecido previamente, la ConnectionComposition
     * para el identificador transactionKey. Esto colabora para que se pueda asegurar la misma
     * conexion en la transaccion.
     * @param connectionUser
     * @throws SQLException
     * @return Conexion con BD
     */
    @Override
    public synchronized Connection getConnectionWithinTransaction(ConnectionUser connectionUser) throws SQLException {
        // There is no separate transaction channel; the same connection comes back only while the
        // user's entry has not been evicted or replaced.
        return getConnection(connectionUser);
    }

    /**
     * Desregistra la conexion para la transaccion correspondiente
     * @param transactionKey El identificador de la clase ConnectionComposition para una transaccion
     * @return flag de exito
     */
    @Override
    public synchronized boolean unregisterConnectionForTransaction(String transactionKey) {
        DEBUG("DES-REGISTRAR transaccion: "+transactionKey);

        // Any failure, including an unknown key, is printed and reported as false instead of being
        // thrown.
        try {
            ConnectionUser connectionUser = transactions.get(transactionKey);
            connectionUser.removeTransaction(transactionKey);

            transactions.remove(transactionKey);

            // If the entry was closed in the meantime, cmGet returns null and the method returns
            // false, although the transaction has already been removed above.
            cmGet(connectionUser).setTransactionKey(null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Desregistra la conexion para la transaccion correspondiente
     * @param connectionUser
     * @return flag
     */
    @Override
    public synchronized boolean unregisterConnectionForTransaction(ConnectionUser connectionUser) {
        String transactionKey = connectionUser.getTransactionKey();
        return unregisterConnectionForTransaction(transactionKey);
    }

    /**
     * Detiene el monitor y cierra todas las conexiones del pool
     */
    @Override
    public synchronized void destroy() throws Exception {
        // Cancelling first stops further sweeps; the values are copied because explicitClose
        // removes entries from the map.
        timer.cancel();
        Iterator it = new ArrayList(connectionsMap.values()).iterator();
        while (it.hasNext()) {
            explicitClose((ConnectionComposition) it.next());
        }
    }

    /**
     * Realiza el aloco de conexion con la BD
     * @param connectionUser identificacion del usuario
     * @throws SQLException error
     * @return conexion de BD
     */
    private Connection makeNewConnection(ConnectionUser connectionUser) throws SQLException {
        String url = null;

        String port = getPort();
        String host = getHost();
        String db  = getDataBase();

        // Example: host "dbhost", port "1521" and database "ORCL" give
        // jdbc:oracle:thin:@dbhost:1521:ORCL.
        url  = "jdbc:oracle:thin:@"+host+":"+port+":"+db;

        Connection connection = DriverManager.getConnection(url, connectionUser.getUserId(),connectionUser.getPassword());
        return connection;
    }

    /**
     * Verifica el estado del pool
     * @param connectionUserFinal identificacion del usuario
     * @return status de verificacion
     */
    private int checkConnectionUser(ConnectionUser connectionUserFinal) {
        ConnectionUser connectionUser = connectionUserFinal.clone();

        // Supera el nro. de conexiones maximas
        if (cmSize() >= MAX_CONEXIONES && !cmContainsKey(connectionUser)) {
            return DEALLOCATE_AND_MAKE_NEW;
        }
        if (cmContainsKey(connectionUser)) {
            try{
                // existe la key
                ConnectionComposition connectionComposition = cmGet(connectionUser);
                // Esta cerrada la conexion
                if (!isConnectionValid(connectionComposition)) {
                    return CLOSE_AND_MAKE_NEW;
                } else {
                    return ASSIGN;
                }
            } catch (Exception ex) {
                // Any exception while validating is treated as a dead connection.
                ex.printStackTrace();
                return CLOSE_AND_MAKE_NEW;
            }
        } else if (cmSize() < MAX_CONEXIONES) {
            return MAKE_NEW;
        }
        // Not reached while the caller holds the pool lock, because an absent user at capacity has
        // already returned above.
        return ASSIGN;
    }

    /**
     * Operaciones posibles de ejecutar en el mapa
     * @param operation tipo de operacion
     * @param key llave de la hash
     * @param value valor que se desea registrar en el mapa
     * @return valor que resulta de la operacion
     */
    private synchronized Object executeOnConnectionsMap(int operation, Object key, Object value) {
        // All map access from the request methods and the timer sweep goes through this method,
        // which locks the pool and so serializes them.
        Object result = null;
        switch (operation) {
            case GET:
                DEBUG("Connection Pool: GET: "+key);
                result = connectionsMap.get(key);
                break;
            case PUT:
                DEBUG("Connection Pool: PUT: "+key+" - "+value);
                result = connectionsMap.put(key, value);
                break;
            case SIZE:
                DEBUG("Connection Pool: SIZE: ");
                result = new Integer(connectionsMap.size());
                break;
            case CONTAINS_KEY:
                DEBUG("Connection Pool: CONTAINS_KEY: "+key);
                result = new Boolean(connectionsMap.containsKey(key));
                break;
            case REPLACE_LAST:
                DEBUG("Connection Pool: REPLACE_LAST: ");
                // This only finds the entry; it is removed later by explicitClose.
                result = getLastIdleConnection();
                break;
            case REMOVE:
                DEBUG("Connection Pool: REMOVE: "+key);
                connectionsMap.remove(key);
                break;
            case CLOSE_IDDLE_CONNECTIONS:
                DEBUG("Connection Pool: CLOSE_IDDLE_CONNECTIONS: ");
                closeIddleConnections();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Obtiene el tamaño de la hash
     * @return tamaño
     */
    private int cmSize() {
        return ((Integer)executeOnConnectionsMap(SIZE, null, null)).intValue();
    }

    /**
     * Indica si posee o no una clave en la hash
     * @param connectionUser identificacion del usuario
     * @return true = si contiene, false = no contiene
     */
    private boolean cmContainsKey(ConnectionUser connectionUser) {
        return ((Boolean)executeOnConnectionsMap(CONTAINS_KEY, connectionUser, null)).booleanValue();
    }

    /**
     * Obtiene la conexion solicitada
     * @param connectionUser identificacion del usuario
     * @return conexion de BD
     */
    private ConnectionComposition cmGet(ConnectionUser connectionUser) {
        return ((ConnectionComposition)executeOnConnectionsMap(GET, connectionUser, null));
    }

    /**
     * Setea una conexion a la hash
     * @param connectionUser identificacion del usuario
     * @param connectionComposition conexion a la aplicacion y el id del usuario
     */
    private void cmPut(ConnectionUser connectionUser, ConnectionComposition connectionComposition) {
        // A null composition removes the key instead of storing null, so that containsKey and get
        // stay consistent.
        if (connectionComposition == null) {
            cmRemove(connectionUser);
        } else {
            executeOnConnectionsMap(PUT, connectionUser, connectionComposition);
        }
    }

    /**
     * Remplaza la ultima conexion de la hash.
     * @return conexion
     */
    private ConnectionComposition cmReplaceLast() {
        return ((ConnectionComposition)executeOnConnectionsMap(REPLACE_LAST, null, null));
    }

    /**
     * Elimina la conexion indicada de la hash
     * @param connectionUser identificacion del usuario
     */
    private void cmRemove(ConnectionUser connectionUser) {
        executeOnConnectionsMap(REMOVE, connectionUser, null);
    }

    /**
     * Cierra las conexiones Ociosas
     */
    private void cmCloseIddles() {
        executeOnConnectionsMap(CLOSE_IDDLE_CONNECTIONS, null, null);
    }

    /**
     * Obtiene la conexion de la hash con el acceso mas reciente
     * @return conexion
     */
    private ConnectionComposition getLastIdleConnection() {
        // Because the search starts at 0, entries with a last-access time of 0 or less are never
        // chosen; an empty map returns null.
        long lastTime = 0;
        ConnectionComposition result = null;

        ConnectionUser connectionUser = null;
        ConnectionComposition connectionComposition = null;

        Iterator it = connectionsMap.keySet().iterator();
        while (it.hasNext()) {
            connectionUser = (ConnectionUser) it.next();
            connectionComposition = (ConnectionComposition)connectionsMap.get(connectionUser);

            // The comparison is strict, so on a tie the first entry in HashMap iteration order is
            // kept.
            if (connectionComposition.getLastTimeAccessed() > lastTime) {
                lastTime = connectionComposition.getLastTimeAccessed();
                result = connectionComposition;
            }
        }
        return result;
    }

    /**
     * Recupera el estado del pool de conexiones para ser usado en forma interna
     * @return estado
     */
    @Override
    public synchronized Map getPoolState() {
        // Callers receive ConnectionView objects, never the pooled compositions themselves.
        Map info = new HashMap();
        Vector connectionViews = new Vector();

        Iterator it = null;
        ConnectionComposition cc;
        ConnectionView cv;

        DEBUG("DEV: DEBUG: tamanio connections: " + connectionsMap.size());
        it = connectionsMap.values().iterator();
        while(it.hasNext()) {
            DEBUG("DEV: DEBUG: agregar");
            cc = (ConnectionComposition)it.next();
            cv = new ConnectionView(cc);
            DEBUG("DEV: DEBUG: connectionView: " + cv);
            connectionViews.add(cv);
        }
        info.put("connections",connectionViews);

        // These values are written into the configuration map itself and stay in it after this
        // call.
        parameters.put("HOST", host);
        parameters.put("PORT", port);
        parameters.put("DATA_BASE", dataBase);
        // HashMap.clone is a shallow copy, so later changes by the caller do not alter the pool's
        // map.
        info.put("parameters",((HashMap)parameters).clone());
        return info;
    }

    /**
     * Monitoria el pool y limpia las conexiones ociosas
     */
    public synchronized void monitor() {
        // This is a one-shot schedule at an absolute time; the task calls monitor again, so each
        // sweep runs MONITOR_TIME ms after the previous one.
        Date timeToRun = new Date(System.currentTimeMillis() + MONITOR_TIME);
        // Programa la limpieza de conexiones ociosas tras MONITOR_TIME ms
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // limpia y vuelve a programar el siguiente chequeo
                synchronized (this) {
                    cmCloseIddles();
                    monitor();
                }
            }
        }, timeToRun);
    }

    /**
     * Cierra una conexion. Elimina tambien el objeto ConnectionComposition de la hash
     * @param connectionComposition objeto conexion a cerrar
     */
    private void explicitClose(ConnectionComposition connectionComposition) {
        // The entry is removed before closing, so even if close fails the entry is gone and the
        // next request opens a new connection.
        cmRemove(connectionComposition.getConnectionUser());
        try {
            connectionComposition.getConnection().close();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        connectionComposition = null;
    }

    /**
     * Solicita una conexion a la base de datos y setea el ConnectionComposition a la hash
     * @param connectionUser identificacion del usuario
     * @throws SQLException error
     */
    private void allocateNew(ConnectionUser connectionUser) throws SQLException {
        try{
            // The connection is opened before anything is stored; if makeNewConnection throws, the
            // map is left unchanged.
            cmPut(connectionUser, new ConnectionComposition(makeNewConnection(connectionUser), connectionUser));
        } catch (SQLException ex) {
            ex.printStackTrace();
            // The exception is rethrown after printing so the requester sees the failure.
            throw ex;
        }
    }

    /**
     * Realiza el cierre de las conexiones excedidas
     */
    private void closeIddleConnections() {
        ConnectionComposition connectionComposition = null;
        // se itera sobre una copia porque explicitClose elimina entradas del mapa
        Iterator it = new ArrayList(connectionsMap.keySet()).iterator();
        while (it.hasNext()) {
            connectionComposition = (ConnectionComposition)connectionsMap.get(it.next());
            DEBUG("closeIddleConnections: connectionComposition: "+connectionComposition);
            if (connectionComposition != null && connectionComposition.isIddle()) {
                explicitClose(connectionComposition);
            }
        }
    }

    /**
     * Verifica el estado de la conexion
     * @param connectionComposition
     * @return estado de la conexion
     */
    private boolean isConnectionValid(ConnectionComposition connectionComposition) {
        try {
            // El ConnectionComposition es null
            if (connectionComposition == null) {
                DEBUG("ConnectionComposition es NULL");
                return false;
            }
            // La conexion es null
            if (connectionComposition.getConnection() == null) {
                DEBUG("Connection es NULL");
                return false;
            }
            // La conexion esta cerrada
            if (connectionComposition.getConnection().isClosed()) {
                DEBUG("Connection es CLOSED");
                return false;
            }
            // An open connection must still answer the test query, because a broken link can leave
            // isClosed false.
            if (this.testConnection(connectionComposition.getConnection()))
                return true;
            else {
                DEBUG("Connection not Valid");
                return false;
            }
        } catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Query plano para testear la conexion
     */
    private static String TEST_QUERY = "SELECT 1 FROM DUAL";

    /**
     * Verifica la realizacion de un query de prueba
     * @param conn conexion
     * @return estado
     */
    public static boolean testConnection(Connection conn) {
        Statement stmt = null;
        ResultSet rs = null;
        // Returns true only when the query yields at least one row; any exception counts as
        // failure, and errors while closing are ignored.
        try {
            stmt = conn.createStatement();
            if (stmt == null) {
                return false;
            }
            rs = stmt.executeQuery(TEST_QUERY);
            if (rs == null) {
                return false;
            }
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {}
        }
        return false;
    }
}
