package org.valtaro.af.framework.exception;

/**
 * <p>El objeto <strong>AbstractException</strong> es la base de las excepciones del framework:
 * errores, advertencias, informaciones y mensajes. Contiene el mensaje, que puede ser
 * reemplazado, y la key del mensaje.</p>
 */
public abstract class AbstractException extends Exception {

	/** Mensaje actual de la excepcion */
	private String _message;
	/** Key del mensaje */
	private String messageKey;

	public AbstractException(String _message) {
		super(_message);
		this._message = _message;
	}

	/** @see java.lang.Throwable#getMessage() */
	public String getMessage() {
		return _message;
	}

	/**
	 * <p>Devuelve el mensaje actual de la excepcion</p>
	 * @return Mensaje de la excepcion
	 */
	public String get_message() {
		return _message;
	}

	/**
	 * <p>Reemplaza el mensaje de la excepcion</p>
	 * @param message Nuevo mensaje
	 */
	public void setMessage(String message) {
		this._message = message;
	}

	/**
	 * <p>Establece la key del mensaje</p>
	 * @param messageKey Key del mensaje
	 */
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
}
