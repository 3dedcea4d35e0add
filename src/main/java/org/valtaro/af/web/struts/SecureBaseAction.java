package org.valtaro.af.web.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.valtaro.af.context.ContextoSession;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>No es posible ejecutar la Accion sin tener una session abierta con un usuario
 *    identificado; si el atributo 'contextoSession' de la session esta en nulo o no
 *    tiene usuario, se redirige al forward 'Login'.</p>
 * Todas las clases que heredan de esta deben implementar el metodo abstracto
 * doExecute, el cual debe agregar el codigo necesario para que la aplicacion
 * funcione como se requiere.
 */
public abstract class SecureBaseAction extends BaseAction
{
  public SecureBaseAction(){
  }

  /**
   * getSession(false) avoids creating a session for anonymous requests. The user is read from the
   * session attribute, not from the "contextoSession" bean. A missing context, user or user id all
   * lead to the "Login" forward.
   */
  public ActionForward execute(ActionMapping mapping,
                          ActionForm form,
                          HttpServletRequest request,
                          HttpServletResponse response)    throws Exception{
    HttpSession session = request.getSession(false);
    ContextoSession contextoSession = session == null ? null : (ContextoSession) session.getAttribute("contextoSession");
    if(contextoSession != null && contextoSession.getUsuario() != null && contextoSession.getUsuario().getUsuarioId() != null){
      return doExecute(mapping, form,  request, response);
    }else{
      return  mapping.findForward("Login");
    }
  }

  /**
   * Runs only after the logged-in check in execute has passed.
   */
  protected abstract ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
