/*
 * Element with a type, a settable template and string rendering.
 */
package org.valtaro.af.clientUI.web.component;

public interface Component {

	public String getType();

	public void setTemplate(Template template);

	public Template getTemplate();



	public String render();


}
