/*
 * User entity holding an id, a plain and an encrypted password, and a map from application code to
 * a Vector. Both the per-application Vector and the encrypted password are created on first
 * request and then reused.
 */
package org.valtaro.af.domain;

import java.util.HashMap;
import java.util.Vector;

import org.valtaro.af.framework.Entity;
import org.valtaro.af.session.seguridad.Key;

public class Usuario extends Entity {

	HashMap edificiosAplicacion  = new HashMap();

	String usuarioId;

	String passwordEncriptado = null;

	String password;
   
	public void setUsuarioId(String usuarioId) {
		this.usuarioId = usuarioId;
	}

    public void setPassword(String password){
        this.password = password;
    }

    public String getPassword(){
        return this.password;
    }

    public void setPasswordEncriptado(String passwordEncriptado){
        this.passwordEncriptado = passwordEncriptado;
    }

    public boolean isEdificiosAplicacionEmpty() {
        return edificiosAplicacion.isEmpty();
    }

    public void setEdificiosAplicacion(HashMap edificiosAplicacion) {
        this.edificiosAplicacion = edificiosAplicacion;
    }

    public HashMap getEdificiosAplicacion() {
        return edificiosAplicacion;
    }

    public int getCantidadEdificiosAplicacion(String codAplicacion) {
        return (getEdificiosAplicacion(codAplicacion)).size();
    }

    /**
     * A missing code gets a new empty Vector stored under it. The result is therefore never null,
     * and callers may add to it directly.
     */
    public Vector getEdificiosAplicacion(String codAplicacion) {
        if (edificiosAplicacion.get(codAplicacion) == null) {
            edificiosAplicacion.put(codAplicacion, new Vector());
        }
        return (Vector)edificiosAplicacion.get(codAplicacion);
    }

	public String getUsuarioId() {
		return this.usuarioId;
	}

	public String getPasswordEncriptado() {
		// Computed once through Key from the plain password and then kept. A later setPassword
		// does not refresh it unless setPasswordEncriptado(null) is called first.
		if (this.passwordEncriptado == null) {
			Key K = new Key();
			K.setPwd(this.getPassword());
			this.setPasswordEncriptado(K.getPwd());
		}
		return this.passwordEncriptado;
	}
}
