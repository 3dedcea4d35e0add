package org.valtaro.af.jdbc;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.valtaro.af.jdbc.connection.ConnectionUser;

/** El contexto de conf/applicationContext.xml, cargado una vez, y los usuarios de la base de prueba. */
public class Contexto {

	private static ApplicationContext contexto;

	public static synchronized ApplicationContext get() {
		// Built once and shared by every test. The method is synchronized so that concurrent first
		// calls still build a single context.
		if (contexto == null) contexto = new FileSystemXmlApplicationContext("/conf/applicationContext.xml");
		return contexto;
	}

	public static Object bean(String nombre) {
		return get().getBean(nombre);
	}

	/** juan/clave, maria/secreto y pedro/otra, con la clave como la encripta seguridad.Key */
	public static ConnectionUser usuario(String usuario) {
		// Any name other than juan or maria gets pedro's key. Each call returns a new
		// ConnectionUser, so warnings and transaction flags set by earlier tests do not carry
		// over.
		String clave = usuario.equals("juan") ? "C126435" : usuario.equals("maria") ? "C9263" : "C16249";
		return new ConnectionUser(usuario, clave);
	}
}
