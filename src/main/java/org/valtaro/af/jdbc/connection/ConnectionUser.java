package org.valtaro.af.jdbc.connection;

import java.io.Serializable;

import org.valtaro.af.framework.exception.Warning;

/**
 * Clase para la connection con el usuario y su info de transaccion / firma.
 *
 */
public class ConnectionUser implements Serializable {

	/**
	 * id alone drives equals and hashCode. Two instances with the same credentials are equal
	 * whatever their transaction key or warning.
	 */
	private String id;
	private String userId;
	private String password;
	private String transactionKey;
	private Warning warning;

	/**
	 * Constructor.
	 *
	 * @param userId
	 *            el usuario
	 * @param password
	 *            la password
	 */
	public ConnectionUser(String userId, String password) {

		super();
		this.setUserId(userId);
		this.setPassword(password);
		// String concatenation, e.g. "ana" and "x1" give "anax1". A null part becomes the text
		// "null", so the constructor never leaves id null.
		id = userId + password;
	}

	/**
	 * Retornar el usuario.
	 *
	 * @return el usuario
	 */
	public String getUserId() {

		return userId;
	}

	/**
	 * Definir el usuario.
	 *
	 * @param userId
	 *            el Usuario
	 */
	public void setUserId(String userId) {

		this.userId = userId;
	}

	/**
	 * retornar la contrasenha.
	 *
	 * @return la password
	 */
	public String getPassword() {

		return password;
	}

	/**
	 * Definir la contrasenha.
	 *
	 * @param password
	 *            la password
	 */
	public void setPassword(String password) {

		this.password = password;
	}

	/**
	 * Preguntar si el usuario esta en transaccion.
	 *
	 * @return true si tiene key de transaccion
	 */
	public boolean isInTransaction() {

		return transactionKey != null;
	}

	/**
	 * Agregar el key de la transaccion del usuario.
	 *
	 * @param transactionKey
	 *            el key de la transaccion
	 */
	public void addTransaction(String transactionKey) {

		this.transactionKey = transactionKey;
	}

	/**
	 * Remover la firma del usuario para que salga de transaccion.
	 *
	 * @param transactionKey
	 *            el key de transaccion
	 */
	public void removeTransaction(String transactionKey) {

		// The argument is ignored. Whatever key is current is cleared.
		this.transactionKey = null;
	}

	/**
	 * Regresar el key de la transaccion con la que se esta trabajando.
	 *
	 * @return el key
	 */
	public String getTransactionKey() {

		return transactionKey;
	}

	/**
	 * Definir el objeto de advertencia {@link Warning}.
	 *
	 * @param warning
	 *            la advertencia
	 */
	public void setWarning(Warning warning) {

		this.warning = warning;
	}

	/**
	 * Recuperar si hay Warning.
	 *
	 * @return el Warning
	 */
	public Warning getWarning() {

		return warning;
	}

	public void setId(String id) {

		this.id = id;
	}

	public String getId() {

		return id;
	}

	@Override
	public int hashCode() {

		return getId().hashCode();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {

		if (!(object instanceof ConnectionUser))
			return false;
		if (object == null)
			return false;
		// Two users whose ids are both null count as equal.
		if ((getId() == null) && ((ConnectionUser) object).getId() == null)
			return true;
		return getId().equals(((ConnectionUser) object).getId());
	}

	/**
	 * The copy keeps the transaction key and shares the same Warning object. Its id is rebuilt
	 * from userId and password, so a value set with setId is not carried over.
	 */
	@Override
	public ConnectionUser clone() {

		ConnectionUser newConnectionUser = new ConnectionUser(userId, password);
		newConnectionUser.addTransaction(transactionKey);
		newConnectionUser.setWarning(warning);
		return newConnectionUser;
	}
}
