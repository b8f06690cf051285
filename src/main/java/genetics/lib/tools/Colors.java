/*
 * Holds shared AWT color constants for drawing and helpers that derive new colors from them. The
 * helpers produce shadows, lighter and darker variants, per-channel blends between a good and a
 * bad color for a quality score, gray ramps and a three-step p-value color. The helpers build new
 * Color objects and do not change their inputs.
 */
package genetics.lib.tools;

import java.awt.Color;

public class Colors {
	public static final Color LIGHT_BLUE = new Color(12835327);

	public static final Color LIGHT_GREEN = new Color(13495179);

	public static final Color LIGHT_RED = new Color(16761817);

	public static final Color LIGHT_GRAY = new Color(14540253);// DDDDDD

	public static final Color DARK_GREEN = new Color(26112);
	public static final Color LESS_DARK_GREEN = new Color(1558039);

	public static final Color DARK_ORANGE = new Color(15096832);

	public static final Color BLUEISH_GREEN = new Color(7399329);

	public static final Color BACKGROUND = Color.white;

	public static final Color ORANGE = new Color(16755814);

	public static final Color VIOLET = new Color(15445503);

	public static final Color BLUEISH = new Color(13883391);

	public static final Color SANDY = new Color(16511872);

	public static final Color BASE_A = new Color(7667492);
	public static final Color BASE_C = new Color(4473924);
	public static final Color BASE_T = new Color(16729422);
	public static final Color BASE_G = new Color(5980927);

	/**
	 * These reuse earlier constants, so changing those changes these too.
	 */
	public static final Color BASE_N = BLUEISH;
	public static final Color BASE_I = ORANGE;
	public static final Color BASE_D = VIOLET;

	public static final Color HETEROZYGOUS = new Color(6029561);
	public static final Color HOMOZYGOUS = new Color(1009920);

	public static final Color PHENOTYPE = new Color(242,242,242);

	public static final Color UP_REGULATED = new Color(15702682);
	public static final Color DOWN_REGULATED = new Color(9489145);

	public static Color getShadowColor(Color background) {
		// decide if darker or lighter shadow color has to be used depending
		// on background
		if (background.getRed() + background.getGreen() + background.getBlue() > 200) {
			return createDarkerColor(background);
		} else {
			return createLighterColor(background);
		}
	}

	public static Color getQualityColor(Color good, Color bad, double quality, int alpha) {
		// The fraction is scaled to a score out of 100, so 0.37 becomes 37 of 100.
		return getQualityColor(good, bad, (int) (quality * 100), 100, alpha);
	}

	public static Color getQualityColor(Color good, Color bad, int quality, int max, int alpha) {

		// A quality of exactly 255 returns bad whatever max is; other values are blended.
		if (quality == 255) {
			return bad;
		} else {

			return getQualityColor2(good, bad, quality, max, alpha);
		}
	}

	public static Color getQualityColor2(Color good, Color bad, int quality, int max, int alpha) {
		if (quality <= 0) {
			return bad;
		} else if (quality >= max) {
			return good;
		} else {
			// Each channel moves from the bad value toward the good one as quality rises. Example:
			// good (0,200,0), bad (200,0,0), 25 of 100 gives p 0.25; red gets 0+200*0.75=150 and
			// green 0+200*0.25=50, giving (150,50,0). The += truncates toward zero.
			double percentage = (double) quality / max;

			int goodRed = good.getRed(), badRed = bad.getRed(), goodGreen = good.getGreen(), badGreen = bad.getGreen(), goodBlue = good
					.getBlue(),
					badBlue = bad.getBlue();

			int r = Math.min(goodRed, badRed);
			if (goodRed > badRed) {
				r += Math.abs(goodRed - badRed) * (percentage);
			} else {
				r += Math.abs(goodRed - badRed) * (1 - percentage);
			}

			int g = Math.min(goodGreen, badGreen);
			if (goodGreen > badGreen) {
				g += Math.abs(goodGreen - badGreen) * (percentage);
			} else {
				g += Math.abs(goodGreen - badGreen) * (1 - percentage);
			}

			int b = Math.min(goodBlue, badBlue);
			if (goodBlue > badBlue) {
				b += Math.abs(goodBlue - badBlue) * (percentage);
			} else {
				b += Math.abs(goodBlue - badBlue) * (1 - percentage);
			}

			return new Color(r, g, b, alpha);

		}

	}

	public static Color getQualityGrayScale(int quality, int max) {
		// Quality is capped at max; 0 gives 200 and max gives 50, so 30 of 60 gives 200-75=125,
		// and higher quality is darker.
		quality = Math.min(max, quality);

		int r = Math.min(200, ((int) (200 - ((double) 150 * ((double) quality / (double) max)))));
		int g = Math.min(200, ((int) (200 - ((double) 150 * ((double) quality / (double) max)))));
		int b = Math.min(200, ((int) (200 - ((double) 150 * ((double) quality / (double) max)))));

		return new Color(r, g, b);
	}

	public static Color getQualityGrayScaleInverted(int quality, int max) {
		quality = Math.min(max, quality);
		// Runs the other way: 0 gives 100 and max gives 255, so 30 of 60 gives 177.
		double percentage = (double) quality / max;

		int r = (int) (100 + (percentage * 155));
		int g = (int) (100 + (percentage * 155));
		int b = (int) (100 + (percentage * 155));
		return new Color(r, g, b);
	}

	public static Color createTransparentColor(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	/**
	 * The fixed step used by the one-argument lighter and darker helpers.
	 */
	private static int colorDifference = 50;

	public static Color createLighterColor(Color base) {
		Color lighter = new Color(Math.min(255, base.getRed() + colorDifference), Math.min(255, base.getGreen()
				+ colorDifference), Math.min(255, base.getBlue() + colorDifference), base.getAlpha());

		return lighter;
	}

	public static Color createLighterColor(Color base, double percentage) {
		// The step is the mean channel value times percentage: (90,120,150) at 0.5 adds 60, giving
		// (150,180,210), capped at 255 with alpha kept.
		int change = (int) (((double) base.getRed() + base.getGreen() + base.getBlue()) / 3 * percentage);

		Color lighter = new Color(Math.min(255, base.getRed() + change), Math.min(255, base.getGreen() + change),
				Math.min(255, base.getBlue() + change), base.getAlpha());

		return lighter;
	}

	public static Color createDarkerColor(Color base) {
		Color darker = new Color(Math.max(0, base.getRed() - colorDifference), Math.max(0, base.getGreen()
				- colorDifference), Math.max(0, base.getBlue() - colorDifference), base.getAlpha());

		return darker;
	}

	public static Color createDarkerColor(Color base, double percentage) {
		// Subtracts the same mean-based step, with a floor of 0.
		int change = (int) (((double) base.getRed() + base.getGreen() + base.getBlue()) / 3 * percentage);

		Color darker = new Color(Math.max(0, base.getRed() - change), Math.max(0, base.getGreen() - change),
				Math.max(0, base.getBlue() - change), base.getAlpha());
		return darker;
	}

	public static Color getPvalueColor(double pValue) {
		// Below 0.01 gives DARK_GREEN, below 0.05 the middle color, and anything else red; 0.01
		// itself gets the middle color, and NaN gets red because both comparisons are false.
		if (pValue < 0.01) {
			return DARK_GREEN;
		} else if (pValue < 0.05) {
			return new Color(9408256);
		} else {
			return Color.RED;
		}
	}
}
