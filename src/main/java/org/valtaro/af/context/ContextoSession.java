/*
 * Serializable per-session state holds the chosen application, module, delegation, date and
 * mutual, the logged-in Usuario and a lazily built ConnectionUser. The setters for the application
 * code, delegation code, date and mutual drop the cached contextoJson string so it has to be
 * supplied again. The description, module and Aplicacion setters leave that cache alone. Changing
 * the Usuario drops the ConnectionUser, so the next getConnectionUser builds one from the new
 * user's credentials.
 */
package org.valtaro.af.context;

import java.io.Serializable;
import java.util.Vector;

import org.valtaro.af.domain.Aplicacion;
import org.valtaro.af.domain.Modulo;
import org.valtaro.af.domain.Usuario;
import org.valtaro.af.jdbc.connection.ConnectionUser;

public class ContextoSession implements Serializable {

    private Aplicacion aplicacionSeleccionada;
    private String codAplicacionSeleccionada;
    private String descripcionAplicacionSeleccionada;
    private Modulo moduloSeleccionado;
    private String codDelegacionSeleccionada;
    private String descripcionDelegacionSeleccionada;
    private String fechaActual;
    private String mutualSeleccionada;
    private Usuario usuario;
    /**
     * Created on first use by getConnectionUser and discarded whenever setUsuario runs.
     */
    private ConnectionUser connectionUser;

    /**
     * Cached string supplied only through setContextoJson; null means none is held or a tracked
     * selection changed since it was set.
     */
    private String contextoJson = null;





    public void setCodAplicacionSeleccionada(String codAplicacionSeleccionada) {
        this.codAplicacionSeleccionada = codAplicacionSeleccionada;
        this.contextoJson = null;
    }

    public String getCodAplicacionSeleccionada() {
        return codAplicacionSeleccionada;
    }

    public void setDescripcionAplicacionSeleccionada(String descripcionAplicacionSeleccionada) {
        this.descripcionAplicacionSeleccionada = descripcionAplicacionSeleccionada;
    }

    public String getDescripcionAplicacionSeleccionada() {
        return descripcionAplicacionSeleccionada;
    }

    public void setModuloSeleccionado(Modulo modulo) {
        this.moduloSeleccionado = modulo;
    }

    public Modulo getModuloSeleccionado() {
        return moduloSeleccionado;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
        // Forces the next getConnectionUser call to build a connection for the new user.
        this.connectionUser = null;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setCodDelegacionSeleccionada(String codDelegacionSeleccionada) {
        this.codDelegacionSeleccionada = codDelegacionSeleccionada;
        this.contextoJson = null;
    }

    public String getCodDelegacionSeleccionada() {
        return codDelegacionSeleccionada;
    }

    public void setDescripcionDelegacionSeleccionada(String descripcionDelegacionSeleccionada) {
        this.descripcionDelegacionSeleccionada = descripcionDelegacionSeleccionada;
    }

    public String getDescripcionDelegacionSeleccionada() {
        return descripcionDelegacionSeleccionada;
    }

    /**
     * Requires a non-null usuario. An application with no entry counts as 0, and the lookup stores
     * an empty Vector for it in the user's map.
     */
    public int getCantidadEdificiosAplicacionSeleccionada() {
        return usuario.getCantidadEdificiosAplicacion(this.getCodAplicacionSeleccionada());
    }

    /**
     * Returns the user's own Vector for the selected application, so changes made to it show up in
     * the Usuario.
     */
    public Vector getEdificiosAplicacionSeleccionada() {
        return usuario.getEdificiosAplicacion(this.getCodAplicacionSeleccionada());
    }

    public Aplicacion getAplicacionSeleccionada() {
        return aplicacionSeleccionada;
    }

    public void setAplicacionSeleccionada(Aplicacion aplicacionSeleccionada) {
        this.aplicacionSeleccionada = aplicacionSeleccionada;
    }

    public ConnectionUser getConnectionUser() {
        // Needs a usuario. The encrypted password passed here may itself be computed and cached by
        // Usuario on this first call.
        if (this.connectionUser == null)
        this.connectionUser = new ConnectionUser(getUsuario().getUsuarioId(), getUsuario().getPasswordEncriptado());
        return connectionUser;
    }

    public boolean isInTransaction() {
        // Reports false while no ConnectionUser exists, and does not create one the way
        // getConnectionUser would.
        return ((connectionUser != null) && connectionUser.isInTransaction());
    }

    public void setFechaActual(String fechaActual) {
        this.fechaActual = fechaActual;
        this.contextoJson = null;
    }

    public String getFechaActual() {
        return fechaActual;
    }

    public void setMutualSeleccionada(String mutualSeleccionada) {
        this.mutualSeleccionada = mutualSeleccionada;
        this.contextoJson = null;
    }

    public String getMutualSeleccionada() {
        return mutualSeleccionada;
    }

    public void setContextoJson(String contextoJson) {
        this.contextoJson = contextoJson;
    }

    public String getContextoJson() {
        return contextoJson;
    }
}
