/*
 * Error page model holding an error code, its description, a list and a content URL.
 */
package org.valtaro.af.domain;

import java.util.List;
import java.util.ResourceBundle;


public class ErrorPage {

	private String codError;
	private String descripcion;	
	
	private List list;
	
	private String contentUrl;
    
	public void setCodError(String codError) {
		this.codError = codError;
	}
	
	public String getCodError() {
		return this.codError;
	}
	
	/**
	 * Looks up the description in a resource bundle using codError as the key, so codError must be
	 * set first. A missing bundle or key throws MissingResourceException, and a null code throws
	 * NullPointerException.
	 */
	public void setDescripcion() 
	{
		ResourceBundle resconf = ResourceBundle.getBundle("org.valtaro.siteClassifier.codesError");			
		
		this.descripcion = resconf.getString(this.codError); 
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setList(java.util.List list) {
		this.list = list;
	}

	public List getList() {
		return list;
	}

}
