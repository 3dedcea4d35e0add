/*
 * Holds one user's name, password and three lookups: Acciones maps action names to "SI", Accesos
 * maps module codes to Modulos entries, and Permisos is filled only by setPermiso. cargarUsuario
 * and cargarAccesos call a stored procedure with the user name, treat a non-null first out
 * parameter as an error message and read rows from the cursor in the second. The query methods
 * only read what those loaders stored, so they report nothing until the loaders have run.
 */
package org.valtaro.af.session;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import oracle.jdbc.OracleTypes;

import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.jdbc.connection.ConectionDb;
import org.valtaro.af.session.seguridad.Modulos;

/**
 * La clase usuario es la encargada de conservar la información relacionada al
 * usuario como son: Nombre, Nivel de Usuario, Permisos y Accesos.
 */
public class Usuario {
  
  /**
   * Last failure messages; their setters are private, so only the loaders set them, and success
   * never clears them.
   */
  String gException;
  String gError;
  
  // Almacenamos los permisos y accesos que tiene el usuario.
  private Hashtable Accesos = new Hashtable();
  private Properties Permisos = new Properties();
  private Properties Acciones = new Properties();
  
  /**
   * Both loaders send this name to their procedures, so it must be set before either runs.
   */
  private String usuario = "";
  private String password = "";
  
  public void setUsuario(String usua) {
    this.usuario = usua;
  }
  
  public String getUsuario() {
    return usuario;
  }
  
  public void setPassword(String pass) {
    this.password = pass;
  }
  
  public String getPassword() {
    return password;
  }
  
  public Usuario() {
  }
  
  public Properties getAcciones() {
    return Acciones;
  }
  
  public Properties getPermisos() {
    return Permisos;
  }
  
  public void setPermiso(String parametro, String valor) {
    Permisos.setProperty(parametro, valor);
  }
  
  public String getPermiso(String parametro) {
    return Permisos.getProperty(parametro);
  }
  
  /**
   * Properties rejects null keys and values with NullPointerException; getAccion gives null for an
   * action never stored.
   */
  public void setAccion(String parametro, String valor) {
    Acciones.setProperty(parametro, valor);
  }
  
  public String getAccion(String parametro) {
    return Acciones.getProperty(parametro);
  }
  
  private void setException(String pException) {
    gException = pException;
  }
  
  public String getException() {
    return gException;
  }
  
  private void setError(String pError) {
    gError = pError;
  }
  
  public String getError() {
    return gError;
  }
  
  /**
   * band turns true once the procedure reports no error. Each row's first column becomes a key of
   * Acciones with value "SI", so repeated names collapse into one. Exceptions are not rethrown:
   * the message goes to setException and band is returned.
   */
  public boolean cargarUsuario(HttpSession sesion) throws Exception {
    ConectionDb cdb=ConectionDb.getConectionDbFromContext(sesion);
    Connection cn2 = null;
    boolean band = false;    
    CallableStatement cmd = null;
    try {
      cn2 = cdb.conectionDb(sesion);     
      cmd = cn2.prepareCall("{ call PC_SEGURIDAD.SP_ACCIONES_USUARIO(?, ?, ?)}");
      cmd.registerOutParameter(1, Types.VARCHAR);
      cmd.registerOutParameter(2, OracleTypes.CURSOR);
      cmd.setString(3, getUsuario());
      cmd.execute();
      
      ResultSet rset = null;
      if (cmd.getString(1) != null) {
        setError(cmd.getString(1));
      }
      else {
          rset = (ResultSet) cmd.getObject(2);
          band = true;
          while (rset.next()) {
            // Cargamos las acciones que tiene disponible el usuario.
            Acciones.put(rset.getString(1), "SI");
          }
          if (rset != null) { rset.close(); }
      }
    } catch (SQLException e) {
      setException(e.getMessage());      
      return band;
    } catch (Exception e) {
      setException(e.getMessage());
      return band;
    } finally {
        if (cmd != null) {
          cmd.close();
        }
        cdb.closeDb(cn2);
    }
    return band;
  }
  
  //método para obtener nivel de acceso al módulo seleccionado
  public int getModulo(String nn) {
      int resultado = -1;
      Modulos auxi=(Modulos)Accesos.get(nn);      
      if(auxi != null) {
        resultado = auxi.getNivel();
      }    
      return resultado;
  }

  //método para validar si el usuario tiene acceso al módulo indicado
  public boolean validarUsuarioModulo(String nomMod) {
      boolean resultado = false;
      Modulos auxi = (Modulos) Accesos.get(nomMod.trim().toUpperCase());
      if (auxi != null) {
          resultado = true;
      }
      return resultado;
  }
  
  //método para cargar los Accesos del usuario
  public boolean cargarAccesos(HttpSession sesion) throws SQLException, Exception {
    ConectionDb cdb=ConectionDb.getConectionDbFromContext(sesion);
  	ContextoSession contextoSession = (ContextoSession)sesion.getAttribute("contextoSession");
    Connection cn2 = null;
    boolean band = false;//retorna true si se cargo OK, false en caso contrario
    CallableStatement cmd = null;
    try {
      cn2 = cdb.conectionDb(sesion);      
      cmd = cn2.prepareCall("{ call PCW_SEGURIDAD.SPW_MENU_USUARIO(?, ?, ?, ?)}");
      cmd.setString(3, getUsuario());
      cmd.registerOutParameter(1, Types.VARCHAR);
      cmd.registerOutParameter(2, OracleTypes.CURSOR);
      cmd.setString(4, contextoSession.getCodAplicacionSeleccionada()); 
      cmd.execute();

      ResultSet rset = null;
     // A procedure error is printed and stored but not thrown, and false is returned.
     if (cmd.getString(1) != null) {
          setError(cmd.getString(1));
          System.out.println(getError());
      } else {
             rset = (ResultSet) cmd.getObject(2);
              band = true;
              Modulos auxi = new Modulos();
              while (rset.next()) {
                auxi = new Modulos();
                auxi.setNombre(rset.getString(2));
                auxi.setNivel(rset.getInt(4));
                auxi.setCodigo(rset.getString(5));
                // Cargamos los accesos en el Hash.
                Accesos.put(String.valueOf(auxi.getCodigo()), auxi);
              }
          if (rset != null) { rset.close(); }
      }        
    } catch (SQLException e) {
      System.out.println("SQLEXCEPTION en clase:Usuario metodo:cargarAccesos()" + e.toString());
      setException(e.getMessage());       
      throw new SQLException("Error en clase Usuario, metodos cargarAccesos: " + e.getMessage());
    } catch (Exception e) {
      System.out.println("EXCEPTION en clase:Usuario metodo:cargarAccesos()" + e.getMessage());
      setException(e.getMessage());      
      throw new Exception("Error en clase Usuario, metodos cargarAccesos: " + e.getMessage());
    } finally {
        if (cmd != null) {
          cmd.close();
        }
        cdb.closeDb(cn2);
    }
    return band;
  }
  
  /**
   * Returns the keys of Acciones in the unspecified order of Properties; the array is empty before
   * cargarUsuario has run or if enumeration fails.
   */
  public Object[] listarAcciones(){
  	Vector auxi2 = new Vector();
  	try {
  		Enumeration auxi=this.Acciones.propertyNames();
  		while(auxi.hasMoreElements())
  	  	auxi2.add(auxi.nextElement());
  	}
  	catch(Exception ex)
  	{
  		System.out.println(ex.getMessage());
  		return new Object[0];
  	}
  	return auxi2.toArray();
  }
  
}
