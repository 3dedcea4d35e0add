/*
 * Abstract holder for a private text and size string.
 */
package org.valtaro.af.clientUI.web.component;

public abstract class Label  {
	private String  text ;
	private String size ;
}
