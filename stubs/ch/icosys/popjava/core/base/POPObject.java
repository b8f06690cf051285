/*
 * Stand-in for the POP-Java library (ch.icosys.popjava), which no package registry serves.
 * Only the members this project calls; it cannot create remote objects, so
 * PopJava.isPOPJavaActive() answers false and the DIRMI path carries the jobs.
 */
package ch.icosys.popjava.core.base;

/** Base of a POP-Java object; exit() ends the object. */
public class POPObject {
	private boolean alive = true;

	public void exit() {
		alive = false;
	}
}
