/*
 * Base for Struts actions that read Spring beans and localized messages from the root web
 * application context. When Struts hands the action its servlet, setServlet resolves that context,
 * keeps it, and registers three message sources under "siteClassifier", "salud" and "admin". The
 * context-bean getters and getMessageFromContext depend on that step having run first. A message
 * resolves to "" for an application with no source and to the key itself for a key that is
 * missing.
 */
package org.valtaro.af.web.struts;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletContext;

import org.valtaro.af.context.ContextoModulo;
import org.valtaro.af.context.ContextoSession;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionServlet;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public abstract class BaseAction extends Action{
  protected HashMap messageSources = new HashMap();
  protected final Log logger       = LogFactory.getLog(getClass());
  /**
   * Null until setServlet receives a non-null servlet. getWac returns it as is, and
   * getContextoSession and getContextoModulo dereference it without a check.
   */
  private WebApplicationContext wac = null;

  public BaseAction(){
    
  }

  public void setServlet(ActionServlet actionServlet){
      super.setServlet(actionServlet);
      // A null servlet leaves wac and the message map exactly as they were.
      if(actionServlet != null){
        final ServletContext servletContext = actionServlet.getServletContext();
        // getRequiredWebApplicationContext throws IllegalStateException when no root context was
        // loaded for this servlet context. A deployment without one therefore fails here rather
        // than on the first request.
        wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
        // Puts into whatever map is current. A map given to setMessageSources before this call
        // keeps its own entries plus these three, while a map set afterwards drops them.
        messageSources.put("siteClassifier", wac.getBean("messageSourceSiteClassifier"));
        messageSources.put("salud", wac.getBean("messageSourceSalud"));
        messageSources.put("admin", wac.getBean("messageSourceAdmin"));
      }
  }

  public WebApplicationContext getWac(){
    return wac;
  }

  public ContextoSession getContextoSession(){
    return (ContextoSession)getWac().getBean("contextoSession");
  }
  
  public ContextoModulo getContextoModulo(){
      return (ContextoModulo)getWac().getBean("contextoModulo");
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

  public String getMessageFromContext(String application,String messageKey,Object[] parameters){
    if (getMessageSources() != null && getMessageSources().get(application) != null){
       String  message=messageKey;
       try{    	   
    	   // Uses the JVM default locale, so every request gets the same language whatever its own
    	   // locale is.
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
