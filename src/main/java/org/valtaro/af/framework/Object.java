package org.valtaro.af.framework;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * This is the base of every framework class. The logger is named after the runtime subclass,
 * because getClass runs on the actual instance.
 */
public abstract class Object {

	//---ATRIBUTOS------------------------------------------------
	
    /** Contiene el objeto para el manipuleo de simbolos de idioma */
    protected ResourceBundleMessageSource messageSource;
    /** Contiene el componente para el registro de mensajes en el log */
    protected final Log logger = LogFactory.getLog(getClass());

	//---MÉTODOS PÚBLICOS------------------------------------------------
    /**
     * <p>Devuelve el objeto ResourceBundleMessageSource para manejo de textos localizados</p>
     * @return Objeto ResourceBundleMessageSource para manejo de textos localizados
     */
    public ResourceBundleMessageSource getMessageSource() {
        return messageSource;
    }

    /**
     * <p>Establece el objeto ResourceBundleMessageSource para manejo de textos localizados</p>
     */
    public void setMessageSource(ResourceBundleMessageSource messageSource) {
        this.messageSource = messageSource;
    }

    /**
     * <p>Obtiene un mensaje a partir de la key definida en los parametros con detereminados parametros
     * suministrados para el reemplazo.
     * @param messageKey ID del mensaje parametrizado a ser recuperado
     * @param objParameters Arreglo con los parametros a ser reemplazado en el mensaje.
     * @return Mensaje buscado con el reemplazo de los parametros
     */
	public String getMessageFromContext(String messageKey, java.lang.Object[] objParameters) {

		// Without a message source the result is the empty string, not the key.
		if(getMessageSource() == null) return "";
		
	    // If the key has no entry, the key itself is returned and a warning is logged. The lookup
	    // uses the JVM default locale.
	    String message = messageKey;
	    try {
	    	message = getMessageSource().getMessage(messageKey, objParameters, Locale.getDefault());
	    }
	    catch(NoSuchMessageException nsme) {
	    	this.WARNING("No se encontro un mensaje para la key: "+messageKey);
	    }
	    
	    return message;
	}
	

    /** 
     * <p>Imprime un mensaje de informacion dentro del pool de mensajes de la aplicacion</p>
     * @param mensaje Mensaje a imprimir 
     * */
    public void INFO(String mensaje) {
    	logger.info(mensaje);
    }
    /** 
     * <p>Imprime un mensaje de advertencia dentro del pool de mensajes de la aplicacion</p>
     * @param mensaje Mensaje a imprimir
     */
    public void WARNING(String mensaje) {
    	logger.warn(mensaje);        
    }
    /** 
     * <p>Imprime un mensaje de depuración dentro del pool de mensajes de la aplicacion</p>
     * @param mensaje Mensaje a imprimir
     */    
    public void DEBUG(String mensaje) {
    	logger.debug(mensaje);    
    }
    /** 
     * <p>Imprime un mensaje de error dentro del pool de mensajes de la aplicacion</p>
     * @param mensaje Mensaje a imprimir
     */    
    public void ERROR(String mensaje) {
        logger.error(mensaje);        
    }
    /** 
     * <p>Imprime un mensaje fatal dentro del pool de mensajes de la aplicacion</p>
	 * @param mensaje Mensaje a imprimir
     */    
    public void FATAL(String mensaje) {
    	logger.fatal(mensaje);
    }
}
