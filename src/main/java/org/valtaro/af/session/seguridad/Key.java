package org.valtaro.af.session.seguridad;

import java.math.BigInteger;

/**
 * Clase creada con la finalidad de encriptar el password de login del usuario
 *
 */
public class Key 
{	
    String encriptado = null;    
 	
    /**
     * Devuelve password encriptado
     * @return String
     */
    public String getPwd()
    {
    	if (encriptado != null)
    		return encriptado;
    	else
    		return "Error de interpretaci\u00f3n de pasword";
    }
	

    /**
     * Encripta el respectivo password y lo almacena en atributo de la clase
     * @param pPwd
     */
    public void setPwd(String pPwd)
    {
        // Any exception, such as a null or empty password, is swallowed and leaves encriptado as
        // it was.
        try
        {
          String sDigito = "";
          for(int i=0; i<pPwd.length(); i++)
	      {		    		    
    	    // Each upper-cased character adds its decimal code, so "ab" becomes "6566".
    	    char car =  pPwd.toUpperCase().charAt(i);
    	    sDigito = sDigito + (int)car;
          }
          
          String sClave = encripta(sDigito);
          // Halves are summed until at most seven digits remain, e.g. "6566" gives 65+66=131,
          // stored as "C131".
          while(sClave.length()>7)
            sClave = encripta(sClave);

          sClave = "C" + sClave;
    	  encriptado = sClave;
        }
        catch(Exception e)
        {
        }
    }

	
	public String encripta(String sPalabra)
	{
	  int iMitad = sPalabra.length()/2;

      String sNum1 = sPalabra.substring(0,iMitad);
      String sNum2 = sPalabra.substring(iMitad,sPalabra.length());

      BigInteger num1 = new BigInteger(sNum1);
      BigInteger num2 = new BigInteger(sNum2);

      BigInteger codDigito = num1.add(num2);
      return String.valueOf(codDigito);    	
	}	
	
}
