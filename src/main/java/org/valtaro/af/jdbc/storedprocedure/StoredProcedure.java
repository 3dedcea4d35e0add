package org.valtaro.af.jdbc.storedprocedure;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.jdbc.core.ParameterMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlCall;

/**
 * Superclass for object abstractions of RDBMS stored procedures. <b>This class
 * is abstract and is intended to be subclassed.</b>
 * 
 * <P>The inherited {@link #setSql sql} property is actually the name of the
 * stored procedure in the RDBMS.
 * 
 * <p>Execution is delegated to the framework's {@link JdbcTemplate}.
 */
public abstract class StoredProcedure extends SqlCall {

    /** Stored procedure name */
	private String storedProcedureName = "";
	/** Package name */
	private String packageName = "";
	
	/** The JdbcTemplate to be used for stored procedure definition. */
	private JdbcTemplate jdbcTemplateAf;
	
	protected final Log logger = LogFactory.getLog(getClass());
	
	public JdbcTemplate getJdbcTemplateAf() {
		return jdbcTemplateAf;
	}

	/**
	 * Stored both in the superclass and in the typed field that execute uses to reach the
	 * pool-aware call.
	 */
	public void setJdbcTemplateAf(JdbcTemplate jdbcTemplate) {
		this.setJdbcTemplate(jdbcTemplate);
		this.jdbcTemplateAf = jdbcTemplate;
	}

	/**
	 * 
	 * @param storedProcedureName
	 */
	public void setStoredProcedureName(String storedProcedureName) {
		this.storedProcedureName = storedProcedureName;
	}

	/**
	 * 
	 * @return the Stored Procedure name
	 */
	public String getStoredProcedureName() {
		return this.storedProcedureName;
	}
	
	/**
	 * 
	 * @param packageName
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * 
	 * @return the Package name
	 */
	public String getPackageName() {
		return this.packageName;
	}
	
	protected StoredProcedure() {
		
	}

	/**
	 * The sql property holds the procedure name.
	 */
	protected StoredProcedure(JdbcTemplate jdbcTemplate, String storedProcedureName) {		
		this.setJdbcTemplateAf(jdbcTemplate);
		this.setSql(storedProcedureName);
	}
	
	/**
	 * Allows unused parameters.
	 */
	protected boolean allowsUnusedParameters() {
		// Lets validateParameters accept more values than there are declared parameters.
		return true;
	}

	/**
	 * Declare a parameter. This can be a SqlParameter or one of its subclasses.
	 * Note that this simple map approach to storing parameter names means that
	 * parameters must be declared in the order in which they appear in the RDBMS
	 * procedure.
	 * Parameters must have names, as all parameters must be provided by name.
	 * @param param named parameter
	 * @throws InvalidDataAccessApiUsageException if the parameter was unnamed
	 */
	@Override
	public void declareParameter(SqlParameter param) throws InvalidDataAccessApiUsageException {
		if (param.getName() == null) {
			throw new InvalidDataAccessApiUsageException("Parameters to stored procedures must have names as well as types");
		}
		super.declareParameter(param);
	}
	
	/**
	 * Execute the stored procedure with the given input parameters.
	 * Float and Double values are converted to BigDecimal before the
	 * parameters are validated.
	 * @param inParams parameter values provided in a Map
	 * @param connectionUser user whose connection is taken from the pool
	 * @return Map of extracted out parameters
	 * @see #declareParameter
	 */
	public Map execute(Map inParams, ConnectionUser connectionUser) throws DataAccessException, org.valtaro.af.framework.exception.Error {
		// Modifies the caller's map in place. Float goes through its printed form and Double
		// through BigDecimal.valueOf, so 0.1f and 0.1 both become 0.1, not the exact binary
		// expansion.
		String key;
  		for (Iterator it = inParams.keySet().iterator(); it.hasNext();   ) {
  			key = (String) it.next();
 			if(inParams.get(key) instanceof Number) {
 				if(inParams.get(key) instanceof Float) {
 					inParams.put(key, new BigDecimal(inParams.get(key).toString()));
 				}
 				if(inParams.get(key) instanceof Double) {
 					inParams.put(key, BigDecimal.valueOf(((Double)inParams.get(key)).doubleValue()));
 				}
 			}
 		}
		
		this.validateParameters(inParams.values().toArray());
		
		// The callable statement is built from the declared parameters, which must follow the
		// procedure's own order.
		return getJdbcTemplateAf().call(newCallableStatementCreator(inParams), getDeclaredParameters(), connectionUser);
	}
	
	/**
	 * Execute the stored procedure using the CallableStatement returned
	 * by the superclass's implementation of StatementCreatorFactory.
	 * All the output parameters declared in this class will be in the returned Map.
	 * @param inParamMapper user-contributed class to allow easy creation and databinding of input parameters.
	 * @return Map of extracted out parameters
	 * @throws DataAccessException if there is any problem executing the query
	 */
	public Map execute(ParameterMapper inParamMapper) throws DataAccessException {
		checkCompiled();
		// Uses the two-argument call inherited from Spring's JdbcTemplate, which takes its
		// connection from the template's DataSource, not from the pool.
		return getJdbcTemplateAf().call(newCallableStatementCreator(inParamMapper), getDeclaredParameters());
	}
			
	/**
	 * Log helpers at each level, writing to this class's logger.
	 */
	public void INFO(String mensaje){
		this.logger.info(mensaje);
	}
	
	public void WARNING(String mensaje){
		this.logger.warn(mensaje);
	}
	
	public void DEBUG(String mensaje){
		this.logger.debug(mensaje);
	}

	public void ERROR(String mensaje){
		this.logger.error(mensaje);
	}

	public void FATAL(String mensaje){
		this.logger.fatal(mensaje);
	} 
	
}
