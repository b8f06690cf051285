package genetics.apps.framework.gui.tools.statistics.alignment;

/**
 * Alignment statistics.
 */
public class AlignmentStatistics {

	/**
	 * Highest value of the maximum average coverage filter. A filter at this value lets every
	 * coverage pass, so it filters nothing.
	 */
	public static final int MAX_MAX_COVERAGE = 10000;

}
