/*
 * Mutable code and description pair used as a list entry; ComboElemento builds its lists from
 * these.
 */
package org.valtaro.af.jdbc.combo;


public class Combo {

    protected String codigo;
    protected String descripcion;

    public void setDescripcion (String desc) {
        this.descripcion = desc;
    }

    public void setCodigo (String cod) {
        this.codigo = cod;
    }

    public String getDescripcion () {
        return this.descripcion;
    }

    public String getCodigo () {
        return this.codigo;
    }
}
