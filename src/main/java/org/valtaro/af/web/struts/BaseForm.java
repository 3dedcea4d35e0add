/*
 * Base for Struts form beans that turns subclass validation into a list of resolved message
 * strings. Struts calls validate, which passes an empty list to the subclass's doValidate.
 * Subclasses add texts to that list, often through the addErrorIf helpers, which resolve keys with
 * getMessageFromContext against the sources registered in setServlet. The whole list is published
 * as the "errors" request attribute, while Struts itself sees only one generic global error. The
 * prePopulated flag is only stored and returned here.
 */
package org.valtaro.af.web.struts;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.valtaro.af.context.ContextoSession;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public abstract class BaseForm extends ActionForm{
  protected HashMap messageSources = new HashMap();
  protected final Log logger       = LogFactory.getLog(getClass());
  private WebApplicationContext wac = null;
  /**
   * Set and read only through its accessors; nothing in this class changes it on its own.
   */
  private boolean prePopulated = false;

  public BaseForm(){
  }
  
  public void setPrePopulated(boolean value){
  	prePopulated = value;
  }
  
  public boolean isPrePopulated(){
  	return prePopulated;
  }

  /**
   * Returns null when no errors were added, which Struts takes as passing. Otherwise it returns a
   * single GLOBAL_MESSAGE entry with key "global.error", so the individual texts reach the page
   * only through the request attribute.
   */
  public ActionErrors validate(ActionMapping mapping,HttpServletRequest request){
    ActionErrors actionErrors = null;
    java.util.ArrayList errorList = new java.util.ArrayList();
    doValidate(mapping,request,errorList);
    // Set even when the list is empty, so a view can always read "errors" once validation has run.
    request.setAttribute("errors",errorList);
    if(!errorList.isEmpty()){
      actionErrors = new ActionErrors();
      actionErrors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE,new org.apache.struts.action.ActionMessage("global.error"));
    }
    return actionErrors;
  }

  public abstract void doValidate(ActionMapping mapping,HttpServletRequest request,java.util.List errors);

  /**
   * A whitespace-only value counts as empty: "   " trims to length 0 and adds the message with the
   * raw value as parameter {0}. If application has no registered source the added text is "",
   * which still makes the list non-empty and validation fail.
   */
  protected void addErrorIfStringEmpty(java.util.List errors,String message,String value,String application){
    if(value == null || value.trim().length() < 1)
      errors.add(getMessageFromContext(application,message,new Object[]{value}));
  }

  /**
   * Null and zero-length arrays both count as empty, and the message is resolved with no
   * parameters.
   */
  protected void addErrorIfArrayEmpty(java.util.List errors,String message,String[] value,String application){
    if(value == null || value.length == 0)
      errors.add(getMessageFromContext(application,message,new Object[]{}));
  }

  public void setServlet(ActionServlet actionServlet){
      super.setServlet(actionServlet);
      if(actionServlet != null){
        final ServletContext servletContext = actionServlet.getServletContext();
        // Throws IllegalStateException when no root web application context exists. Until this
        // runs, wac stays null and getContextoSession cannot work.
        wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
        // Adds into the current map, so a map passed to setMessageSources later replaces these
        // three entries.
        messageSources.put("siteClassifier", wac.getBean("messageSourceSiteClassifier"));
        messageSources.put("admin", wac.getBean("messageSourceAdmin"));
        messageSources.put("salud", wac.getBean("messageSourceSalud"));
      }
  }

  protected WebApplicationContext getWac(){
    return wac;
  }

  protected ContextoSession getContextoSession(){
    return (ContextoSession)getWac().getBean("contextoSession");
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
   * Returns "" when no source is registered for application. When the key is missing it logs a
   * warning and returns messageKey itself. Resolution uses the JVM default locale.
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
