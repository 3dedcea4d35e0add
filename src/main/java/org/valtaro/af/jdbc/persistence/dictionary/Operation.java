package org.valtaro.af.jdbc.persistence.dictionary;

import org.valtaro.af.framework.Entity;

public class Operation extends Entity {


	/**
	 * Operacion Alta.
	 */

	public static final int ALTA = 0;

	/**
	 * Operacion Baja.
	 */

	public static final int BAJA = 1;

	/**
	 * Operacion Modifica.
	 */

	public static final int MODIFICA = 2;

	/**
	 * Operacion Consulta.
	 */

	public static final int CONSULTA = 3;
	

	// Prefijos:
	
	/** 
	 * Prefijo de Nombre para Operacion de Alta.
	 * 
	 */
	static final String ALTA_PREFIX = "SPW_GEN_ALTA_";
	
	/** 
	 * Prefijo de Nombre para Operacion de Baja.
	 * 
	 */
	
	static final String BAJA_PREFIX = "SPW_GEN_BAJA_";

	/** 
	 * Prefijo de Nombre para Operacion de Modificacion.
	 * 
	 */

	static final String MODIFICA_PREFIX = "SPW_GEN_MODI_";
	
	/** 
	 * Prefijo de Nombre para Operacion de Consulta.
	 * 
	 */	
	
	static final String CONSULTA_PREFIX = "SPW_GEN_";
	
	// Sufijos:
	
	/** 
	 * Sufijo de Nombre para Operacion de Alta.
	 * 
	 */
	static final String ALTA_POSTFIX = "";
	
	/** 
	 * Sufijo de Nombre para Operacion de Baja.
	 * 
	 */
	
	static final String BAJA_POSTFIX = "";

	/** 
	 * Sufijo de Nombre para Operacion de Modificacion.
	 * 
	 */

	static final String MODIFICA_POSTFIX = "";
	
	/** 
	 * Sufijo de Nombre para Operacion de Consulta.
	 * 
	 */	
	
	static final String CONSULTA_POSTFIX = "";


	public static final String PACKAGE_NAME_CONSULTAS_GENERICAS = "PCW_CONSULTAS_GENERICAS";

	public static final String PACKAGE_NAME_ACTUALIZACIONES_GENERICAS = "PCW_ACTUALIZACIONES_GENERICAS";	
	
	/**
	 * Retorna el nombre del stored procedure apropiado segun
	 * el tipo de operacion y el nombre de la tabla.
	 * 
	 * @param pType Tipo de operacion.
	 * @param pTableName Nombre de la tabla.
	 * @return String nombre del stored procedure.
	 */

	public static String storedProcedureName(int pType, String pTableName) {
		String storedProcedure = "";

		System.out.println("Operacion en storedProcedureName: "+ pType);
		
		// Any type outside 0 to 3 builds the same name as CONSULTA. A null table name is inserted
		// as the text "null".
		switch (pType) {
		case ALTA:
			storedProcedure = ALTA_PREFIX + pTableName + ALTA_POSTFIX;
			break;
		case BAJA:
			storedProcedure = BAJA_PREFIX + pTableName + BAJA_POSTFIX;
			break;
		case MODIFICA:
			storedProcedure = MODIFICA_PREFIX + pTableName + MODIFICA_POSTFIX;
			break;
		case CONSULTA:
			storedProcedure = CONSULTA_PREFIX + pTableName + CONSULTA_POSTFIX;
			break;
			
		default:
//			 Default es Consulta
			storedProcedure = CONSULTA_PREFIX + pTableName + CONSULTA_POSTFIX;
			break;
		}


		System.out.println("sp name generado: "+ storedProcedure);
		
		// For example, the ALTA prefix is 13 characters, so a 20-character table name gives 33
		// characters and loses its last 3. The 8-character CONSULTA prefix leaves room for 22
		// characters of table name.
		if(storedProcedure.length() > 30){
			storedProcedure = storedProcedure.substring(0, 30);
		}
		
		return storedProcedure;
	}

}
