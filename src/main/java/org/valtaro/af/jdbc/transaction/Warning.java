/*
 * Transaction-layer warning that carries a parameter map with its message; the map starts empty
 * and setParams replaces it as a whole.
 */
package org.valtaro.af.jdbc.transaction;

import java.util.HashMap;

public class Warning extends org.valtaro.af.framework.exception.Warning {
    private HashMap params;

    public void setParams(final HashMap inParams) {
        this.params = inParams;
    }

    public HashMap getParams() {
        return this.params;
    }

    public Warning(final String message) {
        super(message);
        this.params = new HashMap();
    }

    /**
     * Stores the message through the base class, then prints the new text and the base class's
     * get_message result to standard output.
     */
    public void setMensaje(final String inMessage) {
        setMessage(inMessage);
        System.out.println("in warning setMensaje: (" + inMessage + "); gm->" + get_message() );
    }

}
