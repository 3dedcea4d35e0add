/*
 * Exposes a container's contents as a raw Vector of components.
 */
package org.valtaro.af.clientUI.web.component;

import java.util.Vector;


public interface Container {
	public Vector getComponents() ;
}
