/*
 * Holds a JDBC connection and result rows read into memory, with cursor-style accessors for
 * callers. armarRegistros copies each result row twice: into registros as a positional Vector and
 * into registrosHash as a Hashtable keyed by column name. Both lists must therefore be set
 * beforehand. getColumna reads rows at the current indices, and masFilas advances them. When no
 * row remains and a result set is set, masFilas closes the statement, the result set and the
 * connection. comenzarTransaccion turns auto-commit off. ejecutarCommit or ejecutarRollback ends
 * the transaction, and aceptar commits only outside a transaction.
 */
package org.valtaro.af.jdbc;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.valtaro.af.framework.Logic;
import org.valtaro.af.jdbc.connection.ConectionDb;


public class Query extends Logic {

	private HttpSession session = null;
	private ConectionDb connectionDb;
	private Connection connection;
	private ResultSet rset = null;
	/**
	 * Single-value outputs read by getElemento, indexed by indiceFilaVec or by an explicit index.
	 */
	private Vector datoSalidaVec;
	private String tipoDatoSalida;
	/**
	 * Rows as Hashtables keyed by column name; it runs parallel to registros when armarRegistros
	 * fills both.
	 */
	private Vector registrosHash;
	private Vector registros;
	/**
	 * Current row indices default to 0, so the first row can be read before any masFilas call.
	 */
	private int indiceFilaVec;
	private int indiceFila;
	private int indiceFilaHash;
	private String varchar;
	/**
	 * Backs getDate; setDate and setFecha both write it.
	 */
	private Date fecha;
	/**
	 * True from comenzarTransaccion until a successful ejecutarCommit; while true, aceptar skips
	 * its commit.
	 */
	private boolean esTransaccion;

	public Query() {
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	public HttpSession getSession() {
		return session;
	}

	public void setConnection(Connection c) {
		connection = c;
	}

	/**
	 * Reconnects lazily: a null connection, or one failing the 6-second isValid check, is replaced
	 * from the ConectionDb, which must already be set. Any failure is printed and rethrown as the
	 * framework Error, carrying only the message.
	 */
	public Connection getConnection() throws org.valtaro.af.framework.exception.Error {
		try {
			if(connection == null || !connection.isValid(6)){
				connection = getConectionDb().conectionDb(session);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new org.valtaro.af.framework.exception.Error(ex.getMessage());
		}

		return connection;
	}

	public void setConectionDb(ConectionDb cc) {
		connectionDb = cc;
	}

	public ConectionDb getConectionDb() {
		return connectionDb;
	}

	public void setRset(ResultSet value) {
		this.rset = value;
	}

	public ResultSet getRset() {
		return this.rset;
	}

	public void setEsTransaccion(boolean value) {
		this.esTransaccion = value;
	}

	public boolean getEsTransaccion() {
		return this.esTransaccion;
	}

	public void setDatoSalidaVec(Vector value) {
		this.datoSalidaVec = value;
	}

	public Vector getDatoSalidaVec() {
		return this.datoSalidaVec;
	}

	public void setRegistrosHash(Vector value) {
		this.registrosHash = value;
	}

	public Vector getRegistrosHash() {
		return this.registrosHash;
	}

	public void setRegistros(Vector value) {
		this.registros = value;
	}

	public Vector getRegistros() {
		return this.registros;
	}

	public void setIndiceFilaVec(int value) {
		this.indiceFilaVec = value;
	}

	public int getIndiceFilaVec() {
		return this.indiceFilaVec;
	}

	public void setIndiceFila(int value) {
		this.indiceFila = value;
	}

	public int getIndiceFila() {
		return this.indiceFila;
	}

	public void setIndiceFilaHash(int value) {
		this.indiceFilaHash = value;
	}

	public int getIndiceFilaHash() {
		return this.indiceFilaHash;
	}

	public String getTipoDatoSalida() {
		return this.tipoDatoSalida;
	}

	public void setTipoDatoSalida(String value) {
		this.tipoDatoSalida = value;
	}

	public String getVarchar() {
		return this.varchar;
	}

	public void setVarchar(String value) {
		this.varchar = value;
	}

	public Date getDate() {
		return this.fecha;
	}

	public void setDate(Date value) {
		this.fecha = value;
	}

	public void setFecha(Date value) {
		this.fecha = value;
	}


	public String getElemento() {
		return (String) this.getDatoSalidaVec().get(this.getIndiceFilaVec());
	}

	public String getElemento(int indice) {
		// Returns "" when the vector is empty; on a non-empty vector an out-of-range index still
		// throws.
		return this.getDatoSalidaVec().isEmpty() ? "" : (String) this
				.getDatoSalidaVec().get(indice);
	}

	/**
	 * False only when both registros and registrosHash are empty; if either list is null, the call
	 * throws.
	 */
	public boolean tieneFilas() throws Exception {
		boolean tiene = true;

		if (this.getRegistros().size() == 0
				&& this.getRegistrosHash().size() == 0) {
			tiene = false;
		}
		return tiene;
	}
	
	public int cantidadRegistros(){
		return getRegistros().size();
	}

	/**
	 * Positional read from the row at indiceFila. SQL NULL comes back as null here, unlike in the
	 * name-keyed form.
	 */
	public String getColumna(int indiceColumna) throws Exception {
		String col = "";
		Vector columnas = (Vector) this.getRegistros().elementAt(
				this.getIndiceFila());
		col = (String) columnas.elementAt(indiceColumna);
		return col;
	}

	/**
	 * Name-keyed read at indiceFilaHash: SQL NULL comes back as "" and an unknown name as null.
	 * Keys are the column names that ResultSetMetaData reports.
	 */
	public String getColumna(String nomColumna) throws Exception {
		String col = "";
		Hashtable columnas = (Hashtable) this.getRegistrosHash().elementAt(
				this.getIndiceFilaHash());
		col = (String) columnas.get(nomColumna);
		return col;
	}


	/**
	 * Replaces the ConectionDb with the one from the session context and opens a fresh connection,
	 * then disables auto-commit. getConnection may reconnect again if the new connection fails
	 * isValid.
	 */
	public void comenzarTransaccion(HttpSession ses) throws Exception {
		this.setConectionDb(ConectionDb.getConectionDbFromContext(ses));
		this.setConnection(getConectionDb().conectionDb(ses));
		this.setEsTransaccion(true);
		if (this.getConnection() != null) {
			getConnection().setAutoCommit(false);
		}
	}

	/**
	 * Errors, including one raised by getConnection, are printed and swallowed, so callers get no
	 * signal that the rollback failed.
	 */
	public void ejecutarRollback() {
		try {
			if (!this.getConnection().isClosed()) {
				this.getConnection().rollback();
			}
		} catch (Exception e) {
			System.out
					.println("Desde Query Exception cometida en clase 'Query' "
							+ "metodo 'ejecutarRollBack'" + e.getMessage());
		}
	}

	/**
	 * Reads the result set to its end, with 1-based column indices, then closes rs but not its
	 * statement. Rows are appended, so rows from earlier calls stay unless the lists are replaced.
	 */
	public void armarRegistros(ResultSet rs) throws SQLException, Exception {
		ResultSetMetaData rsmd = rs.getMetaData();
		int numeroDeColumnas = rsmd.getColumnCount();
		while (rs.next()) {
			Hashtable objetoHash = new Hashtable();
			Vector objeto = new Vector();
			for (int i = 1; i <= numeroDeColumnas; i++) {
				Object s = rs.getString(i);
				objeto.addElement(s);
				String columna = rsmd.getColumnName(i);
				// The Vector has already received the raw value, so only the Hashtable gets "" for
				// NULL; a Hashtable rejects null values.
				if (s==null) s="";
				objetoHash.put(columna, s);
			}
			this.getRegistros().addElement(objeto);
			this.getRegistrosHash().addElement(objetoHash);
		}

		if (rs != null) {
			rs.close();
		}
	}

	public void aceptar() throws Exception {
		if (!this.getEsTransaccion()) {
			this.ejecutarCommit();
		}
	}

	/**
	 * Clears esTransaccion only after the commit succeeds. A failure is printed and rethrown
	 * unchanged, and the flag stays set.
	 */
	public void ejecutarCommit() throws Exception {
		try {
			this.getConnection().commit();
			this.setEsTransaccion(false);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Each index moves on only while a next row exists. With 3 rows and both indices at 1, both
	 * move to 2 and true is returned; at 2 nothing moves and the cleanup runs.
	 */
	public boolean masFilas() throws Exception {
		boolean b = false;
		if (this.getIndiceFila() + 1 < this.getRegistros().size()) {
			b = true;
			this.setIndiceFila(this.getIndiceFila() + 1);
		}
		if (this.getIndiceFilaHash() + 1 < this.getRegistrosHash().size()) {
			b = true;
			this.setIndiceFilaHash(this.getIndiceFilaHash() + 1);
		}
		// Cleanup closes the statement, then the result set, then the connection through
		// ConectionDb. A NullPointerException, such as one from an unset ConectionDb, is only
		// printed.
		if (!b && this.getRset()!=null) {
			try {
				this.getRset().getStatement().close();
				this.getRset().close();
				this.getConectionDb().closeDb(this.getConnection());
			} catch (NullPointerException ExNull) {
				System.out.println(ExNull.toString());
			}
		}
		return b;
	}

}
