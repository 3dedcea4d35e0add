package org.valtaro.af.session.seguridad;

import org.valtaro.af.utiles.text.StringRegexp;

/**
 * Holds a module's name, hierarchy level and code. The code is 1 and the level -1 until they are
 * set.
 */
public class Modulos 
{
    private String nombre = null;
    private int nivel = -1;    
    private int codigo = 1;
        
	/**
	* Método que establecerá el código de la App
	* @param c, int del código
	*/
	public void setCodigo(int c) 
	{
	    codigo = c;
	}

	
	/**
	* Método que establecerá el código de la App
	* Permitirá borrado de ceros a la izquierda
	* @param String c
	*/
	public void setCodigo(String c) 
	{
	   try
	   {
		 // A code shorter than four characters, or one made only of zeros, throws here. The error
		 // is printed and codigo keeps its previous value.
		 codigo = Integer.parseInt(decodificarCodigoModulo(c));
	   }
	   catch(Exception ex)
	   {
		  System.out.println(ex.toString());
	   }
	}

	
	/**
	* Método que permitirá obtener el código de la App
	* @return int, corresponde al código
	*/
	public int getCodigo() 
	{
		return codigo;
	}	
	

    /**
    * Método que establecerá el nombre de la App.
    * Posee acondicionamiento para mostrar correctamente acentos y otros caracteres especiales
    * @param nn, corresponde al nombre de la App
    **/    
    public void setNombre(String nn)
    {      
 	      // Only these twelve accented letters are replaced and any other character is kept. A
 	      // null name throws NullPointerException.
 	      nn = nn.replaceAll("\u00f3", "o");
	      nn = nn.replaceAll("\u00d3", "O");
	      nn = nn.replaceAll("\u00ed", "i");
	      nn = nn.replaceAll("\u00cd", "I");
	      nn = nn.replaceAll("\u00e1", "a");
	      nn = nn.replaceAll("\u00c1", "A"); 
	      nn = nn.replaceAll("\u00f1", "n");
	      nn = nn.replaceAll("\u00d1", "N");
	      nn = nn.replaceAll("\u00e9", "e");
	      nn = nn.replaceAll("\u00c9", "E");
	      nn = nn.replaceAll("\u00fa", "u");
	      nn = nn.replaceAll("\u00da", "U");
	      
	      nombre = nn; 
    }	

    
    /**
    * Método estático para convertir el nombre de la App.
    * Posee acondicionamiento para mostrar correctamente acentos y otros caracteres especiales
    * @param nn, corresponde al nombre de la App
    * @return String
    **/    
    public static String convertirCaracteres(String nn)
    {      
 	      // Must apply the same replacements as setNombre so both give the same text.
 	      nn = nn.replaceAll("\u00f3", "o");
	      nn = nn.replaceAll("\u00d3", "O");
	      nn = nn.replaceAll("\u00ed", "i");
	      nn = nn.replaceAll("\u00cd", "I");
	      nn = nn.replaceAll("\u00e1", "a");
	      nn = nn.replaceAll("\u00c1", "A"); 
	      nn = nn.replaceAll("\u00f1", "n");
	      nn = nn.replaceAll("\u00d1", "N");
	      nn = nn.replaceAll("\u00e9", "e");
	      nn = nn.replaceAll("\u00c9", "E");
	      nn = nn.replaceAll("\u00fa", "u");
	      nn = nn.replaceAll("\u00da", "U");
	      
	      return nn; 
    }
	
    
	/**
	* Método que permitirá obtener el nombre de la App
	* @return nombre
	*/
    public String getNombre()
    {return this.nombre;
    }

	
	/**
	* Método que permitirá establecer el nivel que posee la App
	* en el la estructura jerárquica de módulos
	* @param n, valor entero que representa al nivel de la App;
	*/
    public void setNivel(int n)
    {
           this.nivel = n;
    }

	
	/**
	* Método que permitirá obtener el nivel que posee la App
	* en el la estructura jerárquica de módulos
	* @return int
	*/
    public int getNivel()
    {
        return this.nivel;
    }

    
	/**
	* Método que permitirá eliminar ceros a la izquierda de los últimos
	* 4 dígitos del código del módulo
	* @param String moduloId
	* @return String
	*/
	public String decodificarCodigoModulo(String moduloId) {
 		// Only the last four characters count, e.g. "MOD0042" gives "0042" and then "42". "0000"
 		// gives an empty string.
 		String codModulo=moduloId.substring(moduloId.length() - 4); //obtengo los últimos 4 dígitos
		codModulo = StringRegexp.replaceWithRegularExpression(codModulo, "^0+", "");
		return codModulo;
 	
	} // fin de decodificarCodigoModulo 	

}
