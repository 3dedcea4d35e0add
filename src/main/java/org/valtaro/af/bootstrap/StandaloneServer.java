/*
 * Starts a Spring XML context kept in a static field and registers a shutdown hook so it closes
 * with the JVM; reload refreshes it in place.
 */
package org.valtaro.af.bootstrap;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class StandaloneServer {
	private static AbstractApplicationContext context;
	private static final String SPRING_CONFIGURATION_FILE = "conf/applicationContext.xml";

	public static void main(String[] args) {
		context = new FileSystemXmlApplicationContext("/"+SPRING_CONFIGURATION_FILE);
		context.registerShutdownHook();
	}

	public static void reload() {
		if (context == null) throw new RuntimeException ("El Contexto no esta disponible.");
		context.refresh();
	}

}
