/*
 * Names a template file and returns the parsed template as a string.
 */
package org.valtaro.af.clientUI.web.component;

public interface Template {

	public String getFileName() ;

	public String parseTemplate();

}
