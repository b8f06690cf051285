/*
 * Stand-in for the POP-Java library (ch.icosys.popjava), which no package registry serves.
 * Only the members this project calls; it cannot create remote objects, so
 * PopJava.isPOPJavaActive() answers false and the DIRMI path carries the jobs.
 */
package ch.icosys.popjava.core.util;

/** The runtime's settings; only the debug switches are used. */
public class Configuration {
	private static final Configuration instance = new Configuration();
	private boolean debug;
	private boolean debugCombox;

	public static Configuration getInstance() {
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setDebugCombox(boolean debugCombox) {
		this.debugCombox = debugCombox;
	}
}
