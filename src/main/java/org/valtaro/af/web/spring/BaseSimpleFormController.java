/*
 * Gives Spring form controllers shared access to the web application context, the
 * "contextoSession" bean, per-application resource-bundle messages and level-named logging.
 * Message sources sit in a map keyed by application name. The map starts empty and only
 * setMessageSources fills it, so every message lookup returns "" until a map is injected. The
 * logger category is the runtime subclass, because it is built from getClass().
 */
package org.valtaro.af.web.spring;

import java.util.HashMap;
import java.util.Locale;

import org.valtaro.af.context.ContextoSession;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.mvc.SimpleFormController;

public abstract class BaseSimpleFormController extends SimpleFormController{
  protected HashMap messageSources = new HashMap();
  protected final Log logger       = LogFactory.getLog(getClass());

  public BaseSimpleFormController(){
  }

  public WebApplicationContext getWac(){
    return getWebApplicationContext();
  }

  public ContextoSession getContextoSession(){
    // Looks the bean up on every call instead of caching it, so the bean's scope in the context
    // decides which instance is returned. A bean of another type fails the cast with
    // ClassCastException.
    return (ContextoSession) getWac().getBean("contextoSession");
  }

  public ResourceBundleMessageSource getMessageSource(String application){
    return (ResourceBundleMessageSource) getMessageSources().get(application);
  }

  public void setMessageSources(HashMap messageSources){
    this.messageSources = messageSources;
  }

  public HashMap getMessageSources(){
    return this.messageSources;
  }

  /**
   * Falls back in two steps: with no map, or no source for application, it returns "". When the
   * source lacks the key it logs a warning and returns the key itself, e.g. key "form.titulo"
   * missing from "salud" yields "form.titulo". Text is resolved with the JVM default locale, not
   * the request's.
   */
  public String getMessageFromContext(String application,String messageKey,Object[] parameters){
    if (getMessageSources() != null && getMessageSources().get(application) != null){
       String  message=messageKey;
       try{    	   
    	   message    = this.getMessageSource(application).getMessage(messageKey,parameters,Locale.getDefault());
       }catch(NoSuchMessageException nsme){
    	   WARNING("No se encontro un mensaje para la key '"+messageKey+"' en la aplicacion '"+application+"'");
       }
       return message;
    }
    else return "";
  }

  public void INFO(String mensaje){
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
