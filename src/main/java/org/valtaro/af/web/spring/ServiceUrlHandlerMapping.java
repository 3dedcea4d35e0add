package org.valtaro.af.web.spring;

import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;

/**
 * SimpleUrlHandlerMapping that, besides the configured URL mappings, maps every
 * JSONService bean of the application context to the URL "**&#47;beanName.json".
 */
public class ServiceUrlHandlerMapping extends SimpleUrlHandlerMapping {
  
  /**
   * Adds a "**&#47;beanName.json" entry to the URL map for every JSONService bean
   * found in the associated application context.
   */
  private void registerServices(){
	// The service type is resolved by name at run time. If it cannot be loaded, the stack trace is
	// printed and only the configured URL map is registered.
	Class JSON_SERVICE_CLASS = null;  
	try{
		JSON_SERVICE_CLASS=Class.forName("org.valtaro.main.web.spring.controllers.JSONService");
	}catch(ClassNotFoundException CNFE){
		CNFE.printStackTrace();
		return;
	}
	String[] aliases = getApplicationContext().getBeanNamesForType(JSON_SERVICE_CLASS);
    for (int j = 0; j < aliases.length; j++) {
      getUrlMap().put("**/" + aliases[j] + ".json", aliases[j]);
    }
  }

  /**
   * Calls the service discovery and registers every entry of the URL map through
   * the register method of its super class.
   */
  protected void registerHandlers(Map urlMap) throws BeansException {
    // Services must be added before the loop, since they go into the same URL map. The urlMap
    // argument is not read.
    registerServices();
    Iterator it = getUrlMap().keySet().iterator();
    while(it.hasNext()){
      String url = (String)it.next();
      Object handler = getUrlMap().get(url);
      if (!url.startsWith("/"))
          url = "/"+url;
      registerHandler(url,handler);
    }
  }
}
