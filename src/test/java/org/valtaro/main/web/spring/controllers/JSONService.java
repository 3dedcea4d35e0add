package org.valtaro.main.web.spring.controllers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/** El servicio JSON de una aplicacion, que ServiceUrlHandlerMapping publica como **&#47;nombre.json */
public class JSONService extends AbstractController {
	/**
	 * A null ModelAndView tells Spring the request is handled and no view is rendered.
	 */
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) {
		return null;
	}
}
