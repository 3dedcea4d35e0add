/*
 * Mutable holder for a single Aplicacion that is set and read through its accessors.
 */
package org.valtaro.af.context;

import org.valtaro.af.domain.Aplicacion;

public class ContextoAplicacion {

    private Aplicacion aplicacion;

    public void setAplicacion(Aplicacion aplicacion) {
        this.aplicacion = aplicacion;
    }

    public Aplicacion getAplicacion() {
        return this.aplicacion;
    }
}
