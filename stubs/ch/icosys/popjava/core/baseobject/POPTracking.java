/*
 * Stand-in for the POP-Java library (ch.icosys.popjava), which no package registry serves.
 * Only the members this project calls; it cannot create remote objects, so
 * PopJava.isPOPJavaActive() answers false and the DIRMI path carries the jobs.
 */
package ch.icosys.popjava.core.baseobject;

import java.util.ArrayList;
import java.util.List;

/** What one caller used of a POP object, one record per method. */
public class POPTracking {
	private final List<POPTrackingMethod> calls = new ArrayList<>();

	public List<POPTrackingMethod> getCalls() {
		return calls;
	}
}
