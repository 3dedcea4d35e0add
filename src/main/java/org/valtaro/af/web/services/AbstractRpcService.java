package org.valtaro.af.web.services;

import java.util.HashMap;
import java.util.Locale;

import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.ui.client.service.MessageService;
import org.valtaro.af.utiles.json.JSONParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.gwtwidgets.server.spring.GWTRPCServiceExporter;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 
 * Clase base para el manejo de los Servicios usados por el GWT Framework
 *
 */
public abstract class AbstractRpcService extends GWTRPCServiceExporter  implements MessageService {
	protected HashMap  messageSources = new HashMap();

	protected final Log logger = LogFactory.getLog(getClass());
	private WebApplicationContext wac;

	/**
	 * Synchronized lazy setup. The three message sources are registered only on the first call, so
	 * until then the map stays empty.
	 */
	public synchronized WebApplicationContext getWac() {
		if (wac == null) {
			wac = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
			
			messageSources.put("siteClassifier", wac.getBean("messageSourceSiteClassifier"));
			messageSources.put("salud", wac.getBean("messageSourceSalud"));
			messageSources.put("admin", wac.getBean("messageSourceAdmin"));
		}
		return wac;
	}

	public  ContextoSession getContextoSession() {
		ContextoSession contextoSession = (ContextoSession)getWac().getBean("contextoSession");
		return contextoSession;		
	}

	/**
	 * Recupera un messageSource del listado de messageSources
	 * @param application
	 * @return ResourceBundleMessageSource
	 */
	public ResourceBundleMessageSource getMessageSource(String application) {
		// Returns null for an unknown application key.
		return (ResourceBundleMessageSource) getMessageSources().get(application);
	}

	/**
	 * @param messageSources The messageSources to set.
	 */
	public void setMessageSources(HashMap messageSources) {
		this.messageSources = messageSources;
	}

	/**
	 * @return Returns the messageSources.
	 */
	public HashMap getMessageSources() {
		return messageSources;
	}

	/**
	 * Returns "" when there is no map or the application is unknown, and returns the key itself
	 * when the bundle lacks it. The server default locale is used, not the client's.
	 */
	public String getMessageFromContext(String application, String messageKey, Object[] parameters) {
		
		if(getMessageSources() != null) {
			if(getMessageSources().get(application)!=null) {
				String message = messageKey;
				try {
					message = getMessageSource(application).getMessage(messageKey, parameters, Locale.getDefault());			
				} catch (NoSuchMessageException nsme) {			
					WARNING("No se encontro un mensaje para la key '"+messageKey+"' en la aplicacion '"+application+"'");
				}
				return message;
			} else return "";
		} else return "";
	}
	
	/**
	 * El metodo 'execute' es llamado desde el RPC Service de GWT.
	 * Es un callback del RPC Service
	 * 
	 * Hay que implementar el metodo 'process' que es el que se encarga de procesar el request.
	 * 
	 * Acepta el JSON en string y devuelve el otro JSON en String.
	 */
	public String execute(String message) {
		//El string que se le enviara al cliente como resultado de este trabajo
		String result = "{}";

		//El valor que se obtiene luego de procesar el JSON
		String ERROR = null;
		String EXCEPTION = null;
		String WARNING = null;
		Object entity  = null;


		try{		
			// With no session user, process is never called and the reply carries only the
			// expired-session ERROR with a null entity.
			if (getContextoSession() !=null && getContextoSession().getUsuario()!=null) {
				/**
				 * Parsear el JSON a un HashMap para manejarlo mejor
				 */
				HashMap values = JSONParser.parseJsonToEntity(message);


				try{

					// An Error from process fills the ERROR field of the reply; any other
					// exception fills EXCEPTION.
					entity = process(values);
					/**
					* Chequear si hay WARNING(s) en la conexion, tambien agregar a la salida del JSON
					*/
					if(getContextoSession().getConnectionUser().getWarning() != null) {
						// The warning is cleared after it is read so each one reaches the client
						// only once.
						WARNING = getContextoSession().getConnectionUser().getWarning().getMessage();
						getContextoSession().getConnectionUser().setWarning(null);
					
					}
					
				} catch (org.valtaro.af.framework.exception.Error er){
					ERROR = er.get_message();
					INFO("Atrapado error");				
					ERROR(er.toString());


				} catch (Exception ex){
					ex.printStackTrace();
					INFO("Atrapada exception");
					EXCEPTION = ex.toString();
					ERROR(ex.toString());
				}
			} else {
				//No tiene contexto de session
				ERROR = "Sesi\u00f3n caducada. Debe reconectarse";
				
			}		

			/**
			 * 
			 * Parsear el VO a un JSON 
			 */
			result = JSONParser.parseEntityToJSONString(entity, ERROR, EXCEPTION, WARNING);

		}catch(Exception ex){
				// If building the JSON fails, the client receives "{}".
				INFO("Atrapada exception 2");
			ex.printStackTrace();
			ERROR(ex.toString());
		}

		return result;
	}

	/**
	 * Metodo principal para procesar el RPC que llega desde el JSON
	 * @param values Parametros enviados al metodo de ejecucion.  Vienen en el JSON parseado
	 * @return la entidad resultante
	 * @throws org.valtaro.af.framework.exception.Error
	 * @throws Exception
	 */
	public abstract Object process(HashMap values) throws org.valtaro.af.framework.exception.Error, Exception ;


	/**
	 * Metodos para imprimir mensajes con diferentes niveles
	 */
	public void INFO(String mensaje){
		// Logging helpers that map to the commons-logging levels of this class's logger.
		logger.info(mensaje);
	}

	public void WARNING(String mensaje){
		logger.warn(mensaje);
	}

	public void DEBUG(String mensaje){
		logger.debug(mensaje);
	}

	public void ERROR(String mensaje){
		logger.error(mensaje);
	}

	public void FATAL(String mensaje){
		logger.fatal(mensaje);
	}
	
}
