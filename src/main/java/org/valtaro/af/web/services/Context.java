package org.valtaro.af.web.services;

/**
 * Contexto de claves y valores asociado a una interaccion web
 * con el servidor.
 * 
 * @see org.valtaro.af.context
 *
 */
public interface Context 
{

	public Object put(String key, Object value);

	public Object get(String key);

	/**
	 * Keys are stored as String, but lookup and removal take any Object.
	 */
	public boolean containsKey(Object key);

	public Object[] getKeys();
	
	public Object remove(Object key);
}
