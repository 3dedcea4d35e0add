/*
 * Data access contract for Aplicacion that declares no methods.
 */
package org.valtaro.af.context.dao;

public interface AplicacionDao {
}
