/*
 * Runs stored procedures and plain SQL with Spring's JdbcTemplate callback types, but borrows each
 * connection from an IConnectionDb pool for a given ConnectionUser and reports failures as the
 * framework Error. call builds a callback that executes the CallableStatement, retries on
 * ORA-04068, and reads declared out parameters through extractOutputParameters and
 * processResultSet. That callback runs inside execute, which owns the connection: it cleans up
 * parameters, closes the statement, commits or rolls back when the user holds no transaction, and
 * returns the connection through closeDb. An optional NativeJdbcExtractor unwraps connections,
 * statements and result sets before use.
 */
package org.valtaro.af.jdbc.storedprocedure;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.valtaro.af.jdbc.connection.IConnectionDb;
import org.valtaro.af.jdbc.persistence.maps.MapEntidades;
import org.springframework.jdbc.SQLWarningException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.ParameterDisposer;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.ResultSetSupportingSqlParameter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlProvider;
import org.springframework.jdbc.core.SqlReturnResultSet;
import org.springframework.jdbc.core.StatementCallback;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.nativejdbc.NativeJdbcExtractor;
import org.springframework.util.Assert;

public class JdbcTemplate extends org.springframework.jdbc.core.JdbcTemplate{
		
	/**
	 * Source of pooled connections; both execute methods call it without a null check, so it must
	 * be set through the constructor or setter first.
	 */
	private IConnectionDb connectionDb;
	/**
	 * Kept here rather than in the inherited property; when null, the pool's objects are used as
	 * they are.
	 */
	private NativeJdbcExtractor nativeJdbcExtractor;
	
	public void setConnectionDb(IConnectionDb connectionDb) {
		this.connectionDb = connectionDb;
	}
	
	public IConnectionDb getConnectionDb() {
		return connectionDb;
	}
	
	
	public void setNativeJdbcExtractor(NativeJdbcExtractor extractor) {
		this.nativeJdbcExtractor = extractor;
	}
	
	public NativeJdbcExtractor getNativeJdbcExtractor() {
		return nativeJdbcExtractor;
	}
	
	
	public JdbcTemplate() {

	}

	/**
	 * Sets the pool and then runs the empty afterPropertiesSet, so no DataSource has to be
	 * configured.
	 */
	public JdbcTemplate(IConnectionDb connectionDb) {
		setConnectionDb(connectionDb);
		afterPropertiesSet();
	}
	
	public Object execute(CallableStatementCreator csc, CallableStatementCallback action, ConnectionUser connectionUser) 
			throws org.valtaro.af.framework.exception.Error {
		// Holds the failure to report; the finally block uses it to choose rollback over commit,
		// and it is thrown after cleanup.
		org.valtaro.af.framework.exception.Error ERROR_GENERAL = null;

		if (logger.isDebugEnabled()) {
			String sql = getSql(csc);
			logger.info("Calling stored procedure" + (sql != null ? " [" + sql + "]" : ""));			
		}

		Object result = null;
		Connection con = null;
		CallableStatement cs = null;
		try {
			try {
				// The same pooled connection is later committed or rolled back and passed to
				// closeDb; the native unwrap is used only to build the statement.
				con = this.getConnectionDb().extraerConnectionDePool(connectionUser);
				
				Connection conToUse = con;
				if (getNativeJdbcExtractor() != null) {
					conToUse = getNativeJdbcExtractor().getNativeConnection(con);
				}
				cs = csc.createCallableStatement(conToUse);
				CallableStatement csToUse = cs;
				if (getNativeJdbcExtractor() != null) {
					csToUse = getNativeJdbcExtractor().getNativeCallableStatement(cs);
				}				
				try{
					result = action.doInCallableStatement(csToUse);
				}
				catch(Exception ex){
					ex.printStackTrace();						
					System.out.println("Exception catched..");
					// Callback failures are recorded instead of propagated at once, so the finally
					// block sees the error and rolls back.
					ERROR_GENERAL = new org.valtaro.af.framework.exception.Error(ex.getMessage());
				}
				if (ERROR_GENERAL != null){
					// Throwing here skips the warning check for a call that already failed.
					throw ERROR_GENERAL;
				}
				else{
					SQLWarning warning = cs.getWarnings();
					// Depending on the inherited ignoreWarnings setting, a warning is either
					// logged or raised as SQLWarningException, which the generic catch below
					// records.
					throwExceptionOnWarningIfNotIgnoringWarnings(warning);
				}
				
			}
			catch (SQLException ex) {
				ex.printStackTrace();
				ERROR_GENERAL = new org.valtaro.af.framework.exception.Error(ex.getMessage());
				if (csc instanceof ParameterDisposer){
					((ParameterDisposer) csc).cleanupParameters();
				}
				// Parameters are cleaned and the statement closed here, then both references are
				// nulled so the finally block does not repeat either step.
				csc = null;
				
				JdbcUtils.closeStatement(cs);			
				cs = null;
			} catch (Exception ex) {	
				ex.printStackTrace();
				// Falls back to toString for exceptions without a message, such as a bare
				// NullPointerException, so the Error text names the exception type.
				ERROR_GENERAL = new org.valtaro.af.framework.exception.Error(ex.getMessage() == null ? ex.toString() : ex.getMessage());
				System.out.println(ex.getMessage());
			}
			
		}
		finally {
			if (csc instanceof ParameterDisposer){
				((ParameterDisposer) csc).cleanupParameters();
			}
			JdbcUtils.closeStatement(cs);
			try {
				//rollback consisto en cerrarse la transaccion si esta no fue realizada, por generarse un ERROR
				if (!connectionUser.isInTransaction()){
					if (ERROR_GENERAL != null){
						con.rollback();
					}
					else{
						con.commit();
					}
				}
				
				getConnectionDb().closeDb(con);
				
			}
			catch (Exception ex) {
				ex.printStackTrace();
				System.out.println(ex.getMessage());
				// A commit, rollback or close failure becomes the reported error only when nothing
				// failed earlier, so the first cause is kept.
				if (ERROR_GENERAL == null) ERROR_GENERAL = new org.valtaro.af.framework.exception.Error(ex.getMessage());
			}
		}
		
		if (ERROR_GENERAL != null){
			throw ERROR_GENERAL;
		}
		
		return result;
	}
	
	public void execute(final String sql, ConnectionUser connectionUser) 
			throws org.valtaro.af.framework.exception.Error {
		// Runs the SQL text with Statement.execute and exposes it through SqlProvider; the result
		// is discarded, so no rows or update counts reach the caller.
		class ExecuteStatementCallback implements StatementCallback, SqlProvider {
			public Object doInStatement(Statement stmt) throws SQLException {
				stmt.execute(sql);				
				return null;
			}
			public String getSql() {
				return sql;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Executing SQL statement [" + sql + "]");
		}

		execute(new ExecuteStatementCallback(), connectionUser);
	}
	
	/**
	 * Prepares a call from a fixed call string on whatever connection it is given; a null string
	 * is rejected at construction.
	 */
	private static class SimpleCallableStatementCreator implements CallableStatementCreator, SqlProvider {

		private final String callString;

		public SimpleCallableStatementCreator(String callString) {
			Assert.notNull(callString, "Call string must not be null");
			this.callString = callString;
		}

		/**
		 * @see org.springframework.jdbc.core.CallableStatementCreator#createCallableStatement(java.sql.Connection)
		 */
		public CallableStatement createCallableStatement(Connection con) throws SQLException {
			return con.prepareCall(callString);
		}
		
		/**
		 * @see org.springframework.jdbc.core.SqlProvider#getSql()
		 */
		public String getSql() {
			return this.callString;
		}

	}
	
   	/**
   	 * Returns the SQL of SqlProvider implementations and null for anything else, which lets the
   	 * log line in execute omit the bracketed text.
   	 */
   	public static String getSql(Object sqlProvider) {
		if (sqlProvider instanceof SqlProvider) {
			return ((SqlProvider)sqlProvider).getSql();
		}
		else {
			return null;
		}
	}
   	
    /**
     * Applies the inherited warning policy: with ignoreWarnings on, the warning is only logged at
     * warn level; otherwise it is thrown wrapped in SQLWarningException.
     */
    protected void throwExceptionOnWarningIfNotIgnoringWarnings(SQLWarning warning) throws SQLWarningException {
        if (warning != null) {
            if (isIgnoreWarnings()) {
                if (logger.isWarnEnabled())
                    logger.warn("SQLWarning ignored: SQL state '" + warning.getSQLState() + "', error code '" +
                            warning.getErrorCode() + "', message [" + warning.getMessage() + "]");
            }
            else {
                throw new SQLWarningException("Warning not ignored", warning);
            }
        }
    }

	
	/**
	 * Overridden with an empty body so the inherited setup checks do not run; connections here
	 * come from connectionDb.
	 */
	public void afterPropertiesSet() {
	
	}
	
	public Map call(CallableStatementCreator csc, final List declaredParameters, ConnectionUser connectionUser) 
			throws org.valtaro.af.framework.exception.Error 
	{		
		Map result = null;
		try{
			result = (Map) execute(csc, new CallableStatementCallback() {
			public Object doInCallableStatement(CallableStatement cs) throws SQLException {
				boolean retVal = false;
				boolean isOk = true;
				// Counts attempts: ORA-04068 on attempts 1 and 2 sets isOk false and loops, and on
				// attempt 3 the exception is rethrown, so the statement runs at most three times.
				int intentos = 0;
				SQLException mensajeError = null;
				do{
					intentos++;
					try{									
						retVal = cs.execute();
						isOk = true;
					}
					catch(SQLException ex){
						//Error 'ORA-04068: existing state of packages has been discarded
						//Esto sucede cuando un pool hace getConnection y ejecuta un procedure que usa un paquete, con un paquete con el mismo nombre alojado en distintos esquemas
						//Permito un máximo de 3 reintentos
						if (ex.getMessage().contains("ORA-04068")){
							mensajeError = ex;
							if (intentos >= 3){
								throw ex;
							}
							isOk = false;
						}
						else{
							// Any other SQL error ends the loop at once without a retry.
							throw ex;
						}
					}
				}while (!isOk && intentos < 3);
				
				if (!isOk){
					throw mensajeError;
				}
				
				// Used only by the debug log below; it is not put into the returned map.
				int updateCount = cs.getUpdateCount();
				if (logger.isDebugEnabled()) {
					logger.debug("CallableStatement.execute() returned '" + retVal + "'");
					logger.debug("CallableStatement.getUpdateCount() returned " + updateCount);
				}

				Map returnedResults = new HashMap();

				// Extract resulting parameters.
				returnedResults.putAll(extractOutputParameters(cs, declaredParameters));
				
	            //Si el paquete devuelve un mensaje en P_ERROR se envía como excepción,
	            //salvo que empiece con ATENCION
	            if( returnedResults != null && returnedResults.get("P_ERROR") != null){
	            	// extractOutputParameters already throws for out-parameter P_ERROR values;
	            	// this check also sees the P_ERROR notice processResultSet may add, which
	            	// passes because it starts with ATENCION.
	            	Object errorMessage = returnedResults.get("P_ERROR");
	            	if(errorMessage != null && !((String)errorMessage).startsWith("ATENCION", 0)){
	            		throw new SQLException("ERROR: " + (String)errorMessage);
	            	}
	            }		
				return returnedResults;
			}
		}, connectionUser);
		}
		catch(Exception sqle){
			// Every failure, including the framework Error thrown by execute, is rewrapped keeping
			// only its message, so the original type and stack trace are dropped.
			throw new org.valtaro.af.framework.exception.Error(sqle.getMessage());
		}
		return result;
	}
	
	protected Map extractOutputParameters(CallableStatement cs, List parameters) throws SQLException {
		Map returnedResults = new HashMap();
		// Placeholder position in the call; it advances for every declared parameter except
		// SqlReturnResultSet. Example: declared [in, out, return-result-set, out] reads the two
		// outs at indexes 2 and 3.
		int sqlColIndex = 1;
		for (int i = 0; i < parameters.size(); i++) {
			Object param = parameters.get(i);
			if (param instanceof SqlOutParameter) {
				SqlOutParameter outParam = (SqlOutParameter) param;
				if (outParam.isReturnTypeSupported()) {
					Object out = outParam.getSqlReturnType().getTypeValue(cs, sqlColIndex, outParam.getSqlType(), outParam.getTypeName());
					returnedResults.put(outParam.getName(), out);
					
					if (out != null){
						// A P_ERROR string not starting with ATENCION aborts extraction; the
						// SQLException reaches execute, which records it and rolls back.
						if (out instanceof String && outParam.getName().equals("P_ERROR") && !((String) out).startsWith("ATENCION", 0)){
							throw new SQLException((String)out);
						}
						if (out instanceof BigDecimal){
							// A BigDecimal replaces the entry just stored with its double value,
							// e.g. 12.50 becomes 12.5.
							returnedResults.put(outParam.getName(), ((BigDecimal)out).doubleValue());
						}
						
					}					
				}
				else {
					// Without a declared return type the value is fetched generically; a cursor
					// out parameter arrives here as a ResultSet.
					Object out = cs.getObject(sqlColIndex);
					if (out instanceof ResultSet) {
						if (outParam.isResultSetSupported()) {
							// The result set's entries are merged into this map, possibly
							// including a P_ERROR notice.
							returnedResults.putAll(processResultSet((ResultSet) out, outParam));
						}
						else {
							logger.warn("ResultSet returned from stored procedure but no corresponding SqlOutParameter with a ResultSetExtractor/RowCallbackHandler/RowMapper declared");
							// A marker string takes the value's place so callers can see a cursor
							// came back unread.
							returnedResults.put(outParam.getName(), "ResultSet was returned but not processed");
						}
					}
					else {						
						returnedResults.put(outParam.getName(), out);
						
						if (out != null){
							//para que si produce un ERROR lanzar una Excepcion
							if (out instanceof String && outParam.getName().equals("P_ERROR") && !((String) out).startsWith("ATENCION", 0)){
								throw new SQLException((String)out);
							}
						}
					}
				}
			}
			if (!(param instanceof SqlReturnResultSet)) {
				sqlColIndex++;
			}
		}
		return returnedResults;
	}
	
	protected Map processResultSet(ResultSet rs, ResultSetSupportingSqlParameter param) throws SQLException {
		Map returnedResults = new HashMap();
		try {
			ResultSet rsToUse = rs;
			// Rows are read from the unwrapped result set, while the finally block closes the
			// original rs.
			if (this.getNativeJdbcExtractor() != null) {
				rsToUse = getNativeJdbcExtractor().getNativeResultSet(rs);
			}
			if (param.getRowMapper() != null) {
				RowMapper rowMapper = param.getRowMapper();
				Object result = null;
				
				//con MapEntidades se limita la cantidad de filas a getMaxRows()
				if (rowMapper instanceof MapEntidades){
					((MapEntidades)rowMapper).setRaiseMaxRowsLimit(false);
					// The flag is cleared before reading so a value left from an earlier use does
					// not trigger the notice; reading stops at getMaxRows rows.
					result = (new RowMapperResultSetExtractor(rowMapper)).extractData(rsToUse, ((MapEntidades)rowMapper).getMaxRows());
				}
				else{
					result = (new RowMapperResultSetExtractor(rowMapper)).extractData(rsToUse);
				}
								
				if (rowMapper instanceof MapEntidades){
					// If the mapper reports its limit was reached, a P_ERROR notice starting with
					// ATENCION is added; call lets it through, so the truncated list is still
					// returned.
					if (((MapEntidades)rowMapper).getRaiseMaxRowsLimit()){
						returnedResults.put("P_ERROR", 
								"ATENCION: Filtros muy generales. Se listaron los primeros '" + ((MapEntidades)rowMapper).getMaxRows() + "' registros. Establezca filtros más específicos para acotar la búsqueda.");						
					}
				}
				returnedResults.put(param.getName(), result);
			}
			if (param.getRowCallbackHandler() != null) {
				RowCallbackHandler rch = param.getRowCallbackHandler();
				(new RowCallbackHandlerResultSetExtractor(rch)).extractData(rsToUse);
				// A RowCallbackHandler consumes the rows itself, so only a marker string is stored
				// under the parameter name.
				returnedResults.put(param.getName(), "ResultSet returned from stored procedure was processed");
			}
			else if (param.getResultSetExtractor() != null) {
				Object result = param.getResultSetExtractor().extractData(rsToUse);
				returnedResults.put(param.getName(), result);
			}
		}
		finally {
			JdbcUtils.closeResultSet(rs);
		}
		return returnedResults;
	}
	
	/**
	 * Feeds each row to a RowCallbackHandler and returns null, since the handler keeps its own
	 * results.
	 */
	protected static class RowCallbackHandlerResultSetExtractor implements ResultSetExtractor {

		private final RowCallbackHandler rch;

		public RowCallbackHandlerResultSetExtractor(RowCallbackHandler rch) {
			this.rch = rch;
		}

		public Object extractData(ResultSet rs) throws SQLException {
			while (rs.next()) {
				this.rch.processRow(rs);
			}
			return null;
		}
	}

		
	/**
	 * Borrows a connection for the user, runs the callback, checks warnings with the inherited
	 * handleWarnings, then closes the statement and returns the connection through closeDb. Unlike
	 * the callable execute, it issues no commit or rollback.
	 */
	public Object execute(StatementCallback action, ConnectionUser connectionUser) 
			throws org.valtaro.af.framework.exception.Error
	{
		org.valtaro.af.framework.exception.Error ERROR_GENERAL = null;
		Object result = null;
		
	    Assert.notNull(action, "Callback object must not be null");
		Connection con = null;
		Statement stmt = null;
		
		
		try{
			con = this.getConnectionDb().extraerConnectionDePool(connectionUser);
			
			Connection conToUse = con;
			// A native connection is used only when the extractor says native statements need one;
			// the statement is unwrapped whenever an extractor is set.
			if (getNativeJdbcExtractor() != null && getNativeJdbcExtractor().isNativeConnectionNecessaryForNativeStatements()) {
				conToUse = getNativeJdbcExtractor().getNativeConnection(con);
			}
			stmt = conToUse.createStatement();

			Statement stmtToUse = stmt;
			if (getNativeJdbcExtractor() != null) {
				stmtToUse = getNativeJdbcExtractor().getNativeStatement(stmt);
			}

			result = action.doInStatement(stmtToUse);

			handleWarnings(stmt.getWarnings());
			
			// The finally block still runs after this return, closing the statement and releasing
			// the connection.
			return result;
			
		}
		catch(Exception ex){
			ex.printStackTrace();						
			System.out.println("Exception catched..");
			ERROR_GENERAL = new org.valtaro.af.framework.exception.Error(ex.getMessage());
		}
		finally{
			try{			
				JdbcUtils.closeStatement(stmt);
				this.getConnectionDb().closeDb(con);				
			}
			catch (Exception ex) {				
				// Appends the close failure's message to the text of any earlier error.
				ERROR_GENERAL = new org.valtaro.af.framework.exception.Error(ERROR_GENERAL + "\n" + ex.getMessage());
			}
		}
				
		if (ERROR_GENERAL != null){
			throw ERROR_GENERAL;
		}
		return result;
	}

	
}
