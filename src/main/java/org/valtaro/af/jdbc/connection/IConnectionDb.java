package org.valtaro.af.jdbc.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Esta Mona de Interface va definiendo las operaciones a realizar con una
 * conexion de base de datos.
 *
 */
public interface IConnectionDb {

	/**
	 * Extraer una conexion de base de datos dado un usuario y contrasenha.
	 *
	 * @param user
	 *            el usuario
	 * @param pwd
	 *            la pasword
	 * @return la conexion
	 * @throws SQLException
	 *             SQL exception
	 * @throws Exception
	 *             exception
	 */
	Connection extraerConnectionDePool(String user, String pwd) throws SQLException, Exception;

	/**
	 * Extraer una conexion de base de datos dado un usuario y contrasenha.
	 *
	 * @param connectionUser
	 *            usuario a manejar
	 * @return la conexion
	 * @throws SQLException
	 *             SQL exception
	 * @throws Exception
	 *             exception
	 */
	Connection extraerConnectionDePool(ConnectionUser connectionUser) throws SQLException, Exception;

	/**
	 * Cerrar la conexion de base de datos.
	 *
	 * @param cn
	 *            la conexion
	 * @throws Exception
	 *             exception
	 */
	void closeDb(Connection cn) throws Exception;

	/**
	 * Iniciar una transaccion con el usuario.
	 *
	 * @param connectionUser
	 *            el id del usuario
	 * @return la firma de la transaccion q se creo
	 * @throws SQLException
	 *             SQL exception
	 * @throws Exception
	 *             exception
	 */
	String initTransaction(ConnectionUser connectionUser) throws SQLException, Exception;

	/**
	 * Confirmar la transaccion.
	 *
	 * @param transactionKey
	 *            la firma o key de la transaccion
	 * @throws SQLException
	 *             si la base no confirma la transaccion
	 */
	void commitTransaction(String transactionKey) throws SQLException;

	/**
	 * Regresar la transaccion.
	 *
	 * @param transactionKey
	 *            la firma o key de la transaccion
	 * @throws SQLException
	 *             si la base no revierte la transaccion
	 */
	void rollbackTransaction(String transactionKey) throws SQLException;

	/**
	 * La transaccion debe ser borrada porque se termino de utilizar..
	 *
	 * @param connectionUser
	 *            el id de usuario
	 * @param transactionKey
	 *            la firma de la transaccion
	 */
	void finishTransaction(ConnectionUser connectionUser, String transactionKey);

}
