package genetics.lib.resources.network.tfc;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage of this installation's services by the friends of its TFC networks: how many calls each
 * caller made and how long they ran
 */
public class TFCAccounting {
	private final Map<String, Long> calls = new HashMap<String, Long>();
	private final Map<String, Long> time = new HashMap<String, Long>();

	/**
	 * Adds calls of one caller to its total
	 * 
	 * @param caller address and network of the caller
	 * @param count number of calls
	 * @param duration time the calls took in milliseconds
	 */
	public synchronized void addUsage(String caller, long count, long duration) {
		calls.merge(caller, count, Long::sum);
		time.merge(caller, duration, Long::sum);
	}
}
