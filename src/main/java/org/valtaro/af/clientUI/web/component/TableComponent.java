/*
 * Empty interface that declares no methods for implementers.
 */
package org.valtaro.af.clientUI.web.component;

public interface TableComponent {

}
