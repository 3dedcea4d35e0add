/*
 * Keeps one user's session state: a Usuario, centre and delegation codes, a menu string and the
 * last error text. crearUsuario fills that single Usuario by setting its name and then running its
 * two loaders in order. The database methods share one pattern: get a connection from the
 * ConectionDb the HttpSession supplies, call a procedure with a VARCHAR first out parameter and a
 * cursor second, read the cursor, then close statement and connection in finally.
 */
package org.valtaro.af.session;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.servlet.http.HttpSession;

import oracle.jdbc.OracleTypes;

import org.valtaro.af.jdbc.connection.ConectionDb;
import org.valtaro.af.jdbc.utiles.FechaHora;

/**
 * Clase encargada de realizar las validaciones correspondientes con el BD y tiene
 * la responsabilidad de crear los objetos relacionados al usuario, centro, menu
 * delegación.
 */
public class General  {
  
  /**
   * Changed only through setError; domainCampo stores the procedure's message here and nothing
   * clears it, so it keeps the latest one.
   */
  public String gError;
  private Usuario USUARIO = new Usuario();
  /**
   * Both codes start empty and change only through their setters; nothing here loads them.
   */
  private String Cod_Centro = "";
  private String Cod_Delegacion = "";
  private String menu = "";
  
  
  /**
   * The name must be set first, because both loaders send getUsuario() to their procedures. Both
   * add to the maps of the same Usuario, so a second call adds to or overwrites earlier entries;
   * their boolean results are ignored.
   */
  public void crearUsuario(HttpSession se, String usuario) throws SQLException, Exception {
    USUARIO.setUsuario(usuario);
    USUARIO.cargarUsuario(se);
    USUARIO.cargarAccesos(se);
  }
  
  /**
   * Same sequence, but the password is stored first; neither loader passes it to its procedure.
   */
  public void crearUsuario(HttpSession se, String usuario, String pwd) throws SQLException, Exception {
    USUARIO.setUsuario(usuario);
    USUARIO.setPassword(pwd);
    USUARIO.cargarUsuario(se);
    USUARIO.cargarAccesos(se);
  }
  
  public String getMenu(HttpSession ses, String modulo) throws org.valtaro.af.jdbc.transaction.Error {
    return menu;
  }
  
  public void setMenu(String m) {
    menu = m;          
  }
  
  public Usuario getUsuario() {
    return USUARIO;          
  }
      
  public void setError(String pError) { gError = pError; }
  public String getError() { return gError; }
  
  
  /**
   * Starts from "-" and appends each row's first two columns, each followed by "-": rows (A, x)
   * and (B, y) give "-A-x-B-y-", no rows give "-". A non-null first out parameter goes to setError
   * and "-" is returned. Any exception is rethrown wrapped in a plain Exception.
   */
  public String domainCampo(HttpSession se, String campo) throws Exception {
    CallableStatement cmd = null;
    Connection cn2 = null;
    ResultSet res;
    String dominio = "-";    
    ConectionDb cdb = ConectionDb.getConectionDbFromContext(se);    
    try  {
      cn2 = cdb.conectionDb(se);
      cmd = cn2.prepareCall("{ call PC_GENERAL_SALUD.SP_VALORES_DOMINIO(?, ?, ?)}");
      cmd.registerOutParameter(1, Types.VARCHAR);
      cmd.registerOutParameter(2, OracleTypes.CURSOR);
      cmd.setString(3, campo);
      cmd.execute();

      if (cmd.getString(1) != null) {
        setError(cmd.getString(1));
      } else {
          res = (ResultSet) cmd.getObject(2);
          while (res.next()) {
            dominio += res.getString(1) + "-" + res.getString(2) + "-";
          }
          if (res != null) {
            res.getStatement().close();
            res.close();
          }
          
      }
    } catch (SQLException e) {
      throw new Exception(e);
    } catch (Exception e) {
      throw new Exception(e);
    } finally {
        if (cmd != null) {
          cmd.close();
        }
        cdb.closeDb(cn2);
    }
    return dominio;
  }
  
  
  
   /**
    * Walks every row and keeps the first column of the last one, or null for an empty cursor; the
    * value is not formatted and the first out parameter is not checked. A SQLException is rethrown
    * as a new one carrying only its message.
    */
   public static String fechaActualSigia(HttpSession se) throws SQLException, Exception {
    String fecha = null;
    Connection cn2 = null;
    ConectionDb cdb = ConectionDb.getConectionDbFromContext(se);
    CallableStatement cmd = null;
    try {
      cn2 = cdb.conectionDb(se);
      cmd = cn2.prepareCall("{ call PC_GENERAL.SP_FECHA(?,?)}");
      cmd.registerOutParameter(1, Types.VARCHAR);
      cmd.registerOutParameter(2, OracleTypes.CURSOR);
      cmd.execute();
      
      ResultSet rset = (ResultSet) cmd.getObject(2);
      while (rset.next()) {
        fecha = rset.getString(1);
      }
      rset.close();
    } catch (SQLException sql) {
      throw new SQLException(sql.getMessage());
    } finally {
        if (cmd != null) {
          cmd.close();
        }
      cdb.closeDb(cn2);
    }
    return fecha;
  }
  

  
  /**
   * Reads only the first row and formats it with FechaHora.getFechaSigiaMostrar. Every exception
   * is swallowed and the current fecha returned, so null means no row or an early failure, and a
   * failure inside the formatter returns the raw value.
   */
  public static String fechaActual(HttpSession se) throws SQLException, Exception {
    String fecha = null;
    Connection cn2 = null;
    ConectionDb cdb = ConectionDb.getConectionDbFromContext(se);
    CallableStatement cmd = null;
    try {
      cn2 = cdb.conectionDb(se);
      cmd = cn2.prepareCall("{ call PC_GENERAL.SP_FECHA(?, ?)}");
      cmd.registerOutParameter(1, Types.VARCHAR);
      cmd.registerOutParameter(2, OracleTypes.CURSOR);
      cmd.execute();

      ResultSet rset = (ResultSet) cmd.getObject(2);
      if (rset.next()) {
          fecha = rset.getString(1);
          fecha = FechaHora.getFechaSigiaMostrar(fecha);
      }
      cmd.close();
    } catch (SQLException e) {
      return fecha;
    } catch (Exception exc) {
      return fecha;
    } finally {
        if (cmd != null) {
          cmd.close();
        }
      cdb.closeDb(cn2);
    }
    return fecha;
  }
  

  
  /**
   * Like fechaActual with another procedure, but the result starts as "" and is not formatted, so
   * "" means no row or any exception.
   */
  public static String horaActual(HttpSession se) throws SQLException, Exception {
   String hora = "";
    Connection cn2 = null;
    ConectionDb cdb = ConectionDb.getConectionDbFromContext(se);
    CallableStatement cmd = null;
    try {
      cn2 = cdb.conectionDb(se);
      cmd = cn2.prepareCall("{ call PC_GENERAL.SP_HORA(?, ?)}");
      cmd.registerOutParameter(1, Types.VARCHAR);
      cmd.registerOutParameter(2, OracleTypes.CURSOR);
      cmd.execute();

      ResultSet rset = (ResultSet) cmd.getObject(2);
      if (rset.next())
        hora = rset.getString(1);
      cmd.close();
    } catch (SQLException e) {
      return hora;
    } catch (Exception exc) {
      return hora;
    } finally {
        if (cmd != null) {
          cmd.close();
        }
      cdb.closeDb(cn2);
    }
    return hora;
  }
  

  
  public String getCod_Centro() {
    return Cod_Centro;
  }
  
  public String getCod_Delegacion() {
    return Cod_Delegacion;
  }
  
  public void setCod_Centro(String cod_c) {
    Cod_Centro = cod_c;
  }
  
  public void setCod_Delegacion(String cod_d) {
    Cod_Delegacion = cod_d;
  }
  
}
