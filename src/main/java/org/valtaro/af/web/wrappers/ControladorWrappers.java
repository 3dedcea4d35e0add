/*
 * Builds page and error-page definitions from a separate Spring XML bean file and links each page
 * to its module. Spring injects the resource loader and the file location, then afterPropertiesSet
 * loads that file into a bean factory of its own. getPage and getErrorPage read from that factory
 * and need the load to have happened first. controladorModulo is only held here.
 */
package org.valtaro.af.web.wrappers;

import org.valtaro.af.context.ContextoModulo;
import org.valtaro.af.domain.ErrorPage;
import org.valtaro.af.framework.Logic;
import org.valtaro.af.logic.ControladorModulo;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class ControladorWrappers extends Logic implements InitializingBean,ResourceLoaderAware {
  private ControladorModulo controladorModulo;
  private ListableBeanFactory pagesFactory;
  private ResourceLoader resourceLoader;
  private String pagesSchemaConfiguration;

  public ControladorWrappers() {
  }

  public void setControladorModulo(ControladorModulo controladorModulo) {
    this.controladorModulo = controladorModulo;
  }

  public ControladorModulo getControladorModulo() {
    return controladorModulo;
  }

  public void setPagesFactory(ListableBeanFactory pagesFactory) {
    this.pagesFactory = pagesFactory;
  }

  public ListableBeanFactory getPagesFactory() {
    return pagesFactory;
  }

  public void setResourceLoader(ResourceLoader resourceLoader) {
    this.resourceLoader = resourceLoader;
  }

  public ResourceLoader getResourceLoader() {
    return resourceLoader;
  }

  public void setPagesSchemaConfiguration(String pagesSchemaConfiguration) {
    this.pagesSchemaConfiguration = pagesSchemaConfiguration;
  }

  public String getPagesSchemaConfiguration() {
    return pagesSchemaConfiguration;
  }

  /**
   * Replaces any factory given earlier through setPagesFactory. The location string is resolved by
   * the injected loader, so prefixes such as "classpath:" follow that loader's rules.
   */
  public void afterPropertiesSet() throws Exception {
    Resource resource = getResourceLoader().getResource(getPagesSchemaConfiguration());
    setPagesFactory(new XmlBeanFactory(resource));
  }
  /**
   * The same id names both the page bean and its module. getBean throws
   * NoSuchBeanDefinitionException for an unknown id, and a bean of another class fails the cast.
   */
  public Page getPage(String id,ContextoModulo contextoModulo) {
    Page page = (Page)getPagesFactory().getBean(id);
      page.setModulo(contextoModulo.getModulo(id));
    return page;
  }
  
  public ErrorPage getErrorPage(String id){
	  // Error-page beans are named with an "e" prefix, e.g. id "404" looks up bean "e404".
	  ErrorPage errorPage = (ErrorPage)getPagesFactory().getBean("e"+id);
	  return errorPage;
  }
}
