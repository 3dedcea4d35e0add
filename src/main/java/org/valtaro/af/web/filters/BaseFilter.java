/*
 * Base servlet filter that keeps its FilterConfig on init and looks up the Spring web application
 * context, which subclasses reach through getWac. doFilter passes each request down the chain only
 * while a config is held. destroy clears the config, so a filter that was never initialised or has
 * been destroyed stops requests without any error. Subclasses read the session's contextoSession
 * attribute through the getContextoSession helpers.
 */
package org.valtaro.af.web.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.valtaro.af.context.ContextoSession;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class BaseFilter implements Filter{
	private FilterConfig filterConfig = null;
	protected final Log logger = LogFactory.getLog(getClass());
	private WebApplicationContext wac;

	/**
	 * @param filterConfig The filterConfig to set.
	 */
	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	/**
	 * @return Returns the filterConfig.
	 */
	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

	protected WebApplicationContext getWac() {
		return wac;
	}
	

	/**
	 * Recupera de la sesion el objeto contextoSession
	 * @param request
	 * @return ContextoSession
	 */
	protected ContextoSession getContextoSession(HttpServletRequest request) {
		// getSession(false) returns the existing session and never creates a new one.
		HttpSession session = request.getSession(false);
		ContextoSession contextoSession = (ContextoSession)session.getAttribute("contextoSession");
		return contextoSession;		
	}

	protected ContextoSession getContextoSession(HttpSession session) {
		ContextoSession contextoSession = (ContextoSession)session.getAttribute("contextoSession");
		return contextoSession;		
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		setFilterConfig(filterConfig);
		if(filterConfig != null){
			ServletContext servletContext = filterConfig.getServletContext();
			// getRequiredWebApplicationContext throws IllegalStateException when no root Spring
			// context is registered, so init then fails.
			wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		setFilterConfig(null);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		// Returning without calling chain.doFilter ends processing here: no later filter or
		// servlet sees the request, and the response is left untouched.
		if(getFilterConfig() == null){			
			return;
		}

		// continue the filter chain
		chain.doFilter(request, response);

	}

}
