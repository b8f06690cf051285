package genetics.lib.tools.report.html.coverage;

import genetics.lib.tools.Utils;

/**
 * Average coverage of the exons of a transcript.
 */
public class AverageCoverageModel {

	/**
	 * Forward/backward balance as a percentage: the smaller coverage over the larger, so 30 and 10
	 * give "33.33%" and equal coverage gives "100%". It is "0%" when a strand has no coverage.
	 * 
	 * @param forward coverage of the forward reads
	 * @param backward coverage of the backward reads
	 * @return balance text
	 */
	public static String getBalanceString(int forward, int backward) {
		double balance = 0;
		if (forward != 0 && backward != 0) {
			balance = Math.min(forward, backward) / (double) Math.max(forward, backward);
		}
		return Utils.probabilityString(balance);
	}
}
