/*
 * Closes one wrapper's JDBC connection on its own thread, logging progress and printing any
 * failure.
 */
package org.valtaro.af.jdbc.pool;

public class Removedor implements Runnable {
	
	private ConnectionWrapper connectionWrapper;
	
	public void setConnectionWrapper(ConnectionWrapper connectionWrapper) {
		this.connectionWrapper = connectionWrapper;
	}

	public ConnectionWrapper getConnectionWrapper() {
		return connectionWrapper;
	}

	public void run() {
		try {
			System.out.println("Corriendo hilo: " + Thread.currentThread());
			System.out.println("Iniciado cerrar");
			getConnectionWrapper().close();
			System.out.println("Finalizado cerrar");		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Drops the reference so the wrapper can be collected after the close.
			connectionWrapper = null;
		}		
	}
}
