/*
 * Stand-in for the POP-Java library (ch.icosys.popjava), which no package registry serves.
 * Only the members this project calls; it cannot create remote objects, so
 * PopJava.isPOPJavaActive() answers false and the DIRMI path carries the jobs.
 */
package ch.icosys.popjava.core.baseobject;

/** Calls of one method by one caller: how many and how long they took in milliseconds. */
public class POPTrackingMethod {
	private int calls;
	private long totalTime;

	public long getTotalCalls() {
		return calls;
	}

	public long getTotalTime() {
		return totalTime;
	}
}
