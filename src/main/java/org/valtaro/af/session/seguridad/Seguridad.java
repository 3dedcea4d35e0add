package org.valtaro.af.session.seguridad;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpSession;

import oracle.jdbc.OracleTypes;

import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.jdbc.connection.ConectionDb;

public class Seguridad
 {
     public String menu; 
     ResultSet rset;
     String gException;
     String gError;
     String res;
     String gResultado;
    

	 /**
	 * Constructor de la clase
	 */
	 public Seguridad() 
	 {
		setError(null); 
		setException(null);
		setResultado(null);
	 }
	
	 
	 /**
	 * Método para armar el menu
	 * 
	 * @param ses sesion que contiene el ContextoSession y el usuario
	 * @param delegacion delegacion a guardar en la sesion
	 * @return true si se ejecuta el paquete , false sino
	 * @throws Exception
	 */
     public boolean armarMenu(HttpSession ses, String delegacion) throws Exception
     {
    	ContextoSession contextoSession= (ContextoSession)ses.getAttribute("contextoSession");
    	// Stored before the call, so it stays in the session even if building the menu fails.
    	ses.setAttribute("delegacion", delegacion);
		
        boolean band = false;
		int x = 1;
		Connection cn2 = null;
		
		ConectionDb cdb= ConectionDb.getConectionDbFromContext(ses);
		String cadena  = new String();
		
		String aplicacion = contextoSession.getCodAplicacionSeleccionada();
		
		// Reset first so a failed call leaves an empty menu and not an earlier one.
		setMenu("");
		
		CallableStatement cmd = null;
        
		try
		{
		     cn2 = cdb.conectionDb(ses);
		     String usr = (String)ses.getAttribute("usuario");
		        
		     // Parameters are 1 error code out, 2 result cursor out, 3 user and 4 selected
		     // application.
		     cmd = cn2.prepareCall("{ call PCW_SEGURIDAD.SPW_MENU_USUARIO(?, ?, ?, ?)}"); 
		     cmd.registerOutParameter(1, java.sql.Types.VARCHAR);//Codigo error
			 cmd.registerOutParameter(2, OracleTypes.CURSOR); //Resultados de consulta (cursor)
			 cmd.setString(3, usr);
			 cmd.setString(4, aplicacion);
			 cmd.execute();
                    
			 // A non-null error code means no menu is built. The method returns false and getError
			 // holds the code.
			 if(cmd.getString(1)!= null)
			 {            	
			    setError(cmd.getString(1));//Codigo de error
			 }
			 else
			 {
                band = true;

		        ResultSet rset = (ResultSet)cmd.getObject(2);
                 
                if(rset.next())
                {
                    //obtengo el count
                	String cantReg = rset.getString(3);
                	
                	// Column 3 of the first row gives the row total and sizes the array. Column 1
                	// is the level and column 2 the description.
                	int i = Integer.parseInt(cantReg);
                	String[] arreglo = new String[i];
                	
                	//obtengo el primer nivel
                	String nivel = rset.getString(1);
                	//obtengo la descripción
        			String descripcion = rset.getString(2);
        				
        				
        			// The first row repeats its own level. As the last item shown, its next level
        			// equals its own, so it opens and closes nothing.
        			arreglo[i-1] = nivel + "*"
        						 + nivel + "*"
        						 + descripcion + "*";
        			

			        while(rset.next())
			        { 
			        	x++;
		                //obtengo siguiente
		                String siguiente = rset.getString(1);
		                
		                //obtengo la descripción
		        		descripcion = rset.getString(2);
			
			        	// Rows fill the array from the end, so the menu lists them in reverse
			        	// cursor order. After the reversal the second field is the level of the
			        	// item shown next, which is the format Menu.tablaUnificada reads. For
			        	// example, rows (0,Archivo),(1,Abrir) with count 2 give
			        	// "1*0*Abrir*0*0*Archivo*".
			        	String cad = siguiente + "*"
			        		+ nivel + "*"
			        		+ descripcion + "*";
			        	
			        	nivel = siguiente;
			        	arreglo[i-x] = cad;
			        }
			        
			        for(int z=0; z<i; z++)
			        {
			        	cadena +=arreglo[z];			        			        	
			        }
                }
               
                if(rset != null)
			       rset.close();

               setMenu(cadena);
			  }
			  
		     }
		     catch (SQLException e) 
		     {
			    System.out.println("SQLException cometida  en Seguridad : "+e.getMessage());
			    e.printStackTrace();
			    setException(e.getMessage());
	            return band;	
		     } 
		     catch (Exception e) 
		     {
		    	e.printStackTrace();	
			    System.out.println("Exception cometida  en Seguridad : "+e.getMessage());
			    setException(e.getMessage());
			    return band;
		     }
		     finally
		     {
			    // Statement and connection are released on every path, including the returns from
			    // the catch blocks.
			    if(cmd != null)
			       cmd.close();
			    cdb.closeDb(cn2);
		     }

            return band;	
    }
     
     
     


 /**
 * Método que contiene el message devuelto desde la base de datos
 * 
 * @param pResultado
 */
	private void setResultado(String pResultado)
    {
		gResultado = pResultado;
	}
	
	public String getResultado()
	{
		return gResultado;
	}
	
	/**
	 * Método que contiene la exception
	 * 
	 * @param pException
	 */
	public void setException(String pException)
	{
		gException = pException;
	}
	
	public String getException()
	{
		return gException;
	}
	
    /**
	 * Método que contiene el error message
	 * 
	 * @param pError
	 */
	public void setError(String pError)
	{
		gError = pError;
	}
    
	
	public String getError()
	{
		return gError;
	}
    
	
	/**
	 * Establece el valor del atributo menu
	 * @param cadena
	 */
    private void setMenu(String cadena)
    {
        menu = cadena;
    }
	
    public String getMenu()
    {
        return menu;	
    }
}
