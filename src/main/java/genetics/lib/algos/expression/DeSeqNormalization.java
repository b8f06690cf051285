/*
 * Estimates per-column size factors by median of ratios, with rows as features and columns as
 * samples. Each row's log geometric mean is taken first, and each column's factor is then exp of
 * the median of its log counts minus those row means.
 */
package genetics.lib.algos.expression;

import genetics.lib.algos.statistics.DoubleListStats;

import java.util.ArrayList;
import java.util.List;

public class DeSeqNormalization {
    public static double[] estimateSizeFactors(int[][] values) {
        double[] factors = new double[values[0].length];
        double[] loggeomeans = new double[values.length];
        for (int i = 0; i < loggeomeans.length; i++) {
            double total = 0;
            for (int loop = 0; loop < factors.length; loop++) {
                // A zero count gives log 0 = -Infinity, which makes the row mean non-finite so
                // that row is skipped later. values must have at least one row because values[0]
                // sets the column count.
                total += Math.log(values[i][loop]);
            }
            loggeomeans[i] = total / factors.length;
        }

        List<Double> temp = new ArrayList<>();
        for (int i = 0; i < factors.length; i++) {
            temp.clear();
            for (int loop = 0; loop < values.length; loop++) {
                if (!Double.isFinite(loggeomeans[loop])) {
                    continue;
                }
                temp.add(Math.log(values[loop][i]) - loggeomeans[loop]);
            }
            DoubleListStats stats = new DoubleListStats(temp);
            // For example, a row [10, 40] has log mean log 20, giving log ratios log 0.5 and log 2
            // for its two columns.
            factors[i] = Math.exp(stats.getMedian());
        }
        return factors;
    }
}
