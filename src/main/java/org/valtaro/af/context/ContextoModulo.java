/*
 * Registry of Modulo objects kept in a Hashtable keyed by module code, with lookup, add and clear
 * operations over the live map.
 */
package org.valtaro.af.context;

import java.util.Hashtable;

import org.valtaro.af.domain.Modulo;
import org.valtaro.af.framework.Entity;

public class ContextoModulo extends Entity {

    Hashtable modulosHash = new Hashtable();

    public void setModulos(Hashtable modulosHash) {
        this.modulosHash = modulosHash;
    }

    public Hashtable getModulos() {
        return modulosHash;
    }

    public boolean isModulosEmpty() {
        return modulosHash.isEmpty();
    }

    public Modulo getModulo(String codModulo) {
        return (Modulo)this.getModulos().get(codModulo);
    }

    /**
     * A module whose code is already present replaces the earlier one, and Hashtable rejects a
     * null code with NullPointerException.
     */
    public void addModulo(Modulo modulo) {
        this.getModulos().put(modulo.getCodModulo(), modulo);
    }

    public void resetModulos() {
        modulosHash.clear();
    }

}
