package org.valtaro.af.framework;

/**
 * <p>El objeto <strong>Logic</strong> es una clase abstracta que representa la logica que no es
 * de persistencia en un determinado caso de uso, ejemplo en la desencripcion de datos
 * de comunicacion, encriptacion de datos del usuario, generacion de plantillas de correo
 * envio de correo, etcetera. La clase debe involucrar actitudes pero no estados</p>
 */
public abstract class Logic extends Object {

}
