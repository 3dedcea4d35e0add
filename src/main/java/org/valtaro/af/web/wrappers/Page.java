/*
 * Holds one page definition: an object id, the shared layout wrapper, a content URL, GWT settings
 * and the linked module, from which the title and display name are derived.
 */
package org.valtaro.af.web.wrappers;

import org.valtaro.af.domain.Modulo;
import org.valtaro.af.framework.Entity;

public class Page extends Entity {
  int          objetoId;
  PageWrapper  pageWrapper;
  String       contentUrl;
  Modulo       modulo;
  boolean      isGwt = false;
  String       gwtModule;

  public Page() {
  }

  public void setObjetoId(int objetoId) {
    this.objetoId = objetoId;
  }

  public int getObjetoId() {
    return objetoId;
  }

  public void setPageWrapper(PageWrapper pageWrapper) {
    this.pageWrapper = pageWrapper;
  }

  public PageWrapper getPageWrapper() {
    return pageWrapper;
  }

  public void setContentUrl(String contentUrl) {
    this.contentUrl = contentUrl;
  }

  public String getContentUrl() {
    return contentUrl;
  }

  public void setModulo(Modulo modulo) {
    this.modulo = modulo;
  }

  public Modulo getModulo() {
    return modulo;
  }

  /**
   * Depends on modulo having been set, as ControladorWrappers.getPage does; without a module the
   * title is "".
   */
  public String getTitle() {
    // !! Agregar el valor del titulo en la info del modulo
    if (modulo != null)
      return modulo.getDescripcion();
    else
      return "";
  }

  public void setIsGwt(boolean isGwt) {
    this.isGwt = isGwt;
  }

  public boolean getIsGwt() {
    return isGwt;
  }

  public void setGwtModule(String gwtModule) {
    this.gwtModule = gwtModule;
  }

  public String getGwtModule() {
    return gwtModule;
  }

  /**
   * E.g. title "Inicio", objetoId 7 and contentUrl "/inicio.jsp" give "Inicio -- 7 --
   * /inicio.jsp". A null contentUrl prints as "null".
   */
  public String getPageName() {
    return getTitle() + " -- " + String.valueOf(getObjetoId()) +
        " -- " + getContentUrl();
  }

}
