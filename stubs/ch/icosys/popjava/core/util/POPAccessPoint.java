/*
 * Stand-in for the POP-Java library (ch.icosys.popjava), which no package registry serves.
 * Only the members this project calls; it cannot create remote objects, so
 * PopJava.isPOPJavaActive() answers false and the DIRMI path carries the jobs.
 */
package ch.icosys.popjava.core.util;

public class POPAccessPoint {
	private final int port;

	public POPAccessPoint(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}
}
