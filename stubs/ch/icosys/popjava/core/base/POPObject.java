/*
 * Stand-in for the POP-Java library (ch.icosys.popjava), which no package registry serves.
 * Only the members this project calls; it cannot create remote objects, so
 * PopJava.isPOPJavaActive() answers false and the DIRMI path carries the jobs.
 */
package ch.icosys.popjava.core.base;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

import ch.icosys.popjava.core.annotation.POPObjectDescription;
import ch.icosys.popjava.core.baseobject.POPTracking;
import ch.icosys.popjava.core.util.POPRemoteCaller;

/**
 * Base of a POP-Java object; exit() ends the object. A tracking object keeps what each caller
 * used; without a runtime no remote call reaches it, so it has no callers.
 */
public class POPObject {
	private boolean alive = true;
	private final Map<POPRemoteCaller, POPTracking> tracked = new LinkedHashMap<>();

	public void exit() {
		alive = false;
	}

	/** Tracking is asked for by a constructor described with tracking = true. */
	public boolean isTracking() {
		for (Constructor<?> constructor : getClass().getConstructors()) {
			POPObjectDescription description = constructor.getAnnotation(POPObjectDescription.class);
			if (description != null && description.tracking())
				return true;
		}
		return false;
	}

	public POPRemoteCaller[] getTrackedUsers() {
		return tracked.keySet().toArray(new POPRemoteCaller[0]);
	}

	public POPTracking getTracked(POPRemoteCaller caller) {
		return tracked.get(caller);
	}
}
