package genetics.lib.tools.art;

/**
 * Small helpers shared by the color schemes and layouts.
 */
public class ArtUtils {

	/**
	 * Maps value from the range inputStart..inputEnd onto outputStart..outputEnd along a straight
	 * line. Example: (0, 22, 11, 255, 90) gives 172. Values outside the input range are clamped
	 * to its ends.
	 */
	public static int getLinearValue(int inputStart, int inputEnd, int value, int outputStart, int outputEnd) {
		if (inputEnd == inputStart) {
			return outputStart;
		}
		double share = (double) (value - inputStart) / (inputEnd - inputStart);
		share = Math.max(0, Math.min(1, share));
		return (int) (outputStart + share * (outputEnd - outputStart));
	}
}
