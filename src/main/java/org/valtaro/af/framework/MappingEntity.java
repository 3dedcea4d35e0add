package org.valtaro.af.framework;

/**
 * <p>El objeto <strong>MappingEntity</strong> es una clase para mapear las entidades con las tablas de la 
 * base de datos automaticamente via acceso a base de datos con el uso de 
 * la API del framework, eso no quiere decir que no se deba atender diversos 
 * casos de uso para hacerlo de manera concurrente</p>
 */
public abstract class MappingEntity extends Object {

}
