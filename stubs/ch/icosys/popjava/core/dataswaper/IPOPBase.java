/*
 * Stand-in for the POP-Java library (ch.icosys.popjava), which no package registry serves.
 * Only the members this project calls; it cannot create remote objects, so
 * PopJava.isPOPJavaActive() answers false and the DIRMI path carries the jobs.
 */
package ch.icosys.popjava.core.dataswaper;

import ch.icosys.popjava.core.buffer.POPBuffer;

/** A value that writes itself into and reads itself from a POPBuffer. */
public interface IPOPBase {
	boolean serialize(POPBuffer buffer);

	boolean deserialize(POPBuffer buffer);
}
