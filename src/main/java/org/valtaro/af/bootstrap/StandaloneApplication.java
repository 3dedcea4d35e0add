/*
 * Builds a Spring context from an XML file on the file system and hands it to a client that prints
 * two messages and exits the JVM. The context sits in a static field, so reload works only after a
 * constructor has stored one.
 */
package org.valtaro.af.bootstrap;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class StandaloneApplication {
	private static AbstractApplicationContext context;

	protected static final String SPRING_CONFIGURATION_FILE = "conf/applicationContext.xml";

	public Object getBean(String beanName) {
		return context.getBean(beanName);
	}

	public StandaloneApplication(AbstractApplicationContext applicationContext) {
		this.context = applicationContext;
		// The hook closes the context when the JVM stops, including through the System.exit call
		// in start.
		context.registerShutdownHook();
	}

	public static void main(String[] args) {
		AbstractApplicationContext context = new FileSystemXmlApplicationContext("/"+SPRING_CONFIGURATION_FILE);
		StandaloneApplication client = new StandaloneApplication(context);
		client.start();
	}

	public static void reload() {
		if (context == null) throw new RuntimeException ("El Contexto no esta disponible.");
		context.refresh();
	}

	public void start() {
		System.out.println ("Iniciado");

		System.out.println ("Parado");
		System.exit(0);
	}
}
