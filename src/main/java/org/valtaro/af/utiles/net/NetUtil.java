/*
 * Returns the first site-local address found, scanning network interfaces and then each
 * interface's addresses in enumeration order, or null if none exists or any exception occurs.
 */
package org.valtaro.af.utiles.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class NetUtil {

	public static String traerIpLocal() {
		try {

			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface netint : Collections.list(nets)) {
				String ip = displayInterfaceInformation(netint);
				if (ip != null) {
					return ip.replaceAll("/", "");
				}
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return null;
	}

	private static String displayInterfaceInformation(NetworkInterface netint) throws SocketException {
		Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
		for (InetAddress inetAddress : Collections.list(inetAddresses)) {
			if (inetAddress.isSiteLocalAddress()) {
				return inetAddress.toString();
			}
		}
		return null;
	}

}
