/*
 * Builds an HTML menu table with nested dropdown divs from a "*"-separated token string, then adds
 * a script that starts the browser-side DropDownMenuX on it. Both tabla overloads only pick the
 * application code and hand off to tablaUnificada: one uses a fixed "SALUD", the other the app
 * selected in the session's ContextoSession. The static paginaActual, set by setPaginaActual, is
 * shared by every caller and is read when a "Contenido" item builds its help link.
 */
package org.valtaro.af.session.seguridad;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.valtaro.af.context.ContextoSession;

public class Menu
{
	
	
	/**
	 * Anchor written after "#" in the user-manual link; when null the manual opens with no anchor.
	 * It is static, so the whole class sees one value.
	 */
	private static String paginaActual;
	
	
	
	
	/**
	 * Establece la pagina actual usada como ancla en el manual de ayuda
	 */
	public static void setPaginaActual(String pagina)
	{
		paginaActual = pagina;
	}
	
	
	
	/**
	 * Devuelve un objeto que representa al menu en HTML app sistema de salud
	 * @throws Exception
	 */
	public static StringBuffer tabla(String m) throws Exception
	{
	   // The request stays null; this works because with "SALUD" tablaUnificada never reads the
	   // request.
	   HttpServletRequest req = null;
	   StringBuffer menuGenerado = tablaUnificada(m, req, "SALUD");
	   return menuGenerado;
	}
	
	
	/**
	 * Devuelve el un objeto que representa al menu en HTML
	 * @param HttpServletRequest, para identificar app seleccionada
	 * @throws Exception
	 */
	public static StringBuffer tabla(String m, HttpServletRequest request) throws Exception
	{
	   HttpSession session = request.getSession(false);
	   // The selected application code from the session's context decides which redirect URLs and
	   // which closing image the menu gets.
	   ContextoSession contextoSession= (ContextoSession)session.getAttribute("contextoSession");
	    		
	   StringBuffer menuGenerado = tablaUnificada(m, request, contextoSession.getCodAplicacionSeleccionada());
	   return menuGenerado;
	}
	
	
	
	
	/**
	 * Arma el menu principal de la aplicacion
	 * @param String, codigo de la aplicacion
	 * @param HttpServletRequest
	 */
	public static StringBuffer tablaUnificada(String m, HttpServletRequest request, String app) throws Exception
	{       
        // After the first token, which is the starting level, tokens are read in groups of three:
        // next level, description, then the level that becomes current for the following group.
        StringTokenizer menu = new StringTokenizer(m,"*");
        
	    StringBuffer cadena = new StringBuffer();
	    String caracter = "";
	    String nivel = "";
	    String c="";
	    int s;
	    String path="";
	    boolean banderaNivelCero = false;
	    
	    // Only these two app codes read the request, so any other code accepts a null request.
	    if(app.equals("ARCHIV") || app.equals("SISINT"))
	    	path = request.getContextPath();
	    	    	    
	    try
	    {
		   //obtengo "nivel"
		   c =  menu.nextToken();
		   
		   nivel = c;

	       cadena.append("<table cellspacing=\"0\" cellpadding=\"0\" id=\"menu1\" class=\"ddmx\">");
           cadena.append("<tr>");


		   //Obtengo los demás tokens	       
	       while(menu.hasMoreTokens()) 
	       { 
	    	   
	    	   //Obtengo "siguiente"
	    	   String siguiente = menu.nextToken();


	           //Si valor de nivel es 0
	           if((nivel.equals("0"))) 
	           { 
	              //obtengo descripción
	     	      c = menu.nextToken();
                  caracter = c;
                  
	              //obtengo "nuevo nivel"
	              if(menu.hasMoreTokens())
	                 c =  menu.nextToken();
	                 
	              // banderaNivelCero records that the previous top-level cell left its submenu div
	              // open. That div and its cell are closed here before a new top cell starts.
	              if(banderaNivelCero)
	              {
	            	 banderaNivelCero = false;
	                 cadena.append("</div>");
	                 cadena.append("</td>");
	              }   
	                  
	              cadena.append("<td>"); 
	              cadena.append("<a class=\"item1\" target=\"_parent\" href=\"javascript:void(0)\">"); 
	              cadena.append(caracter);
	              cadena.append("</a>");
	              
	              caracter = "";

	              // Example: siguiente "1" with nivel "0" gives s-n = 1, so the item has children
	              // and a submenu div is opened.
	              s = Integer.parseInt(siguiente);
	              int n = Integer.parseInt(nivel);

	              if(s-n==1)
	              {
	                 cadena.append("<div class=\"section\" style=\"position:absolute; left:5px; top:0px;\">");
	                 banderaNivelCero = true;
	              }   

	              //asigno "nuevo nivel" a "nivel"
	              nivel = c;

	           }
	           else
	           {

	              //obtengo descripción
	     	      c = menu.nextToken();
	              caracter = c;	    	      

	              // A level-1 item containing "Usuario:" starts a new table row spanning six
	              // columns for the user message.
	              if (nivel.equals("1") && (caracter.indexOf("Usuario:")>-1)) {		            	 
	              	cadena.append("<TR><td bgcolor=\"#006699\" COLSPAN=\"6\">");		            	 
	              }		            	      			            
			            
	              //obtengo tk "nuevo nivel"
	              if(menu.hasMoreTokens())
	                 c =  menu.nextToken();

	              s = Integer.parseInt(siguiente);
	              int n = Integer.parseInt(nivel);
	              
	              


	              // A next level exactly one deeper marks a submenu parent. It is drawn with an
	              // arrow image and followed by an open section div.
	              if(s-n==1)
	              {    
	                 cadena.append("<a class=\"item2 arrow\" target=\"_parent\" href=\"javascript:void(0)\">");
	                 cadena.append(caracter);
	                 cadena.append("<img src=\"static/images/flechaDerecha.gif\" width=\"9\" height=\"9\" alt=\"\" /></a>");
   	                 cadena.append("<div class=\"section\" style=\"position:absolute; left:5px; top:0px;\">");
	              }	               
	              else
	              {   	                             
	                  // Three descriptions get special targets. "Contenido" opens the manual
	                  // popup, a description ending in "de Listados" opens the reports popup, and
	                  // one containing "Usuario:" becomes plain white text that closes the row.
	                  if(caracter.equals("Contenido") || caracter.endsWith("de Listados") || caracter.indexOf("Usuario:")>-1)
	                  {
	                	  if (caracter.equals("Contenido"))
	                	  {
	                		  cadena.append("<a class=\"item2\" target=\"_parent\" href=\"javascript:popUpAyuda('static/html/salud/ManualDelUsuario.htm");
	                		  if (paginaActual !=null)
	                		  {
	                			  cadena.append("#");
	                			  cadena.append(paginaActual);
	                		  }
	                		  cadena.append("')\">");
	                	  }
	                	  else
	                		  if(caracter.endsWith("de Listados"))
	                		  {
	                			  cadena.append("<a class=\"item2\" target=\"_parent\" href=\"javascript:popUp('MenuReportes.do')\">");
	                		  }
	                		  else
	                			  //para el mensaje de usuario 
	                			  cadena.append("<font face=\"Arial\" size=\"2\" color=\"#ffffff\"><b>&nbsp;&nbsp;"+ caracter +	      	                   
	                				            "</b></font></TD><TD><img src=\"static/images/puntaMenu.gif\" width=\"10\" height=\"16\"></TD></TR>");
	                  }  
	                  else
	                  {
	                	  // Other app codes write no opening tag here, yet the description and the
	                	  // closing quote below are still written.
	                	  if (app.equals("ARCHIV"))
	                      {
	                	     cadena.append("<a class=\"item2\" target=\"_parent\" href=\"redireccionar.red?fromMenu=SI&descripcion=");
	                     }
	                      else
	                    	  if (app.equals("SALUD"))
	                          {
		                	     cadena.append("<a class=\"item2\" target=\"_parent\" href=\"redireccionar.redSal?fromMenu=SI&descripcion=");
		                	     cadena.append(path);
		                      }
	                          else
	                        	  if(app.equals("SISINT"))
	                	          {
	                		          cadena.append("<a class=\"item2\" target=\"_parent\" href=\"redireccionar.redSistInt?descripcion=");
	                	          }  
	                                                     
		                 // The description becomes the descripcion parameter, with these accented
		                 // letters folded and all spaces removed; for example, "Gestión de
		                 // Usuarios" becomes "GestiondeUsuarios".
		                 cadena.append(caracter.replaceAll("\u00f1","n")
            	                  .replaceAll("\u00e9","e")
            	                  .replaceAll("\u00fa","u")
            	                  .replaceAll("\u00ed","i")
            	                  .replaceAll("\u00f3","o")
            	                  .replaceAll("\u00e1","a")
            	                  .replaceAll(" ",""));
                         cadena.append("\">");
	                  }	    	                		            	  	                      

	                  // The user message was already written as text above, so it is not repeated
	                  // as link text.
	                  if (caracter.indexOf("Usuario:")>-1)
	                  {		            	 
	                  }	
	                  else
	                  {                   
	                     cadena.append(caracter);
	                  }
	              
	                  cadena.append("</a>");

	                  // Going back to a shallower level closes exactly one submenu div.
	                  if(s<n)
	                  {            	     
	            	     cadena.append("</div>");
	                  }   
	              }

	              caracter = "";

	              //asigno "nuevo nivel" a "nivel"
	              nivel = c;

	           }
	       }
	       
           cadena.append("</div>");	       

           // App codes other than these three get no closing image cell.
           if(app.equals("ARCHIV") || app.equals("SISINT"))
           {
		      cadena.append("</td><TD><img src=\"static/images/puntaMenuLista.gif\" width=\"10\" height=\"19\"></TD>");
    	   }   
           else
        	   if (app.equals("SALUD"))
    		       cadena.append("</td><TD><img src=\"static/images/puntaMenuLista.gif\" width=\"10\" height=\"19\"></TD>");
    		   
	       cadena.append("</tr>");
	       cadena.append("</table>");
	       
	       //inicializa el menu desplegable en el navegador
	       cadena.append("<script type=\"text/javascript\">");
	       // 'menu1' must match the table id set at the start, or the script finds no menu.
	       cadena.append("var ddmx = new DropDownMenuX('menu1');");
	       cadena.append("ddmx.delay.show = 0;");
	       cadena.append("ddmx.delay.hide = 400;");
	       cadena.append("ddmx.position.levelX.left = 0;");
	       cadena.append("ddmx.init();");
	       cadena.append("</script>");
	       	           		
		}
		catch(Exception e) 
		{       
		   // The error is logged and then rethrown, so callers never receive a partly built menu.
		   e.printStackTrace();
		   System.out.println("Excepcion cometida en 'Menu metodo 'tabla':"+e.getMessage());
		   throw e;			
		}
		
		return cadena;
	}

	
	
}
