/*
 * Stand-in for the POP-Java library (ch.icosys.popjava), which no package registry serves.
 * Only the members this project calls; it cannot create remote objects, so
 * PopJava.isPOPJavaActive() answers false and the DIRMI path carries the jobs.
 */
package ch.icosys.popjava.core;

import java.util.Collections;
import java.util.List;

import ch.icosys.popjava.core.util.POPAccessPoint;
import ch.icosys.popjava.core.util.POPRemoteCaller;

public class PopJava {

	private PopJava() {
	}

	/** No POP-Java runtime is present: remote objects can't be created. */
	public static boolean isPOPJavaActive() {
		return false;
	}

	/** The access points of a POP object; without a runtime no object has any. */
	public static List<POPAccessPoint> getAccessPoint(Object object) {
		return Collections.emptyList();
	}

	/** The caller of the current remote method; outside a POP-Java call there is none. */
	public static POPRemoteCaller getRemoteCaller() {
		throw new IllegalStateException("Not inside a POP-Java call");
	}
}
