package genetics.lib.algos.statistics;

/**
 * Test on a 2x2 contingency table whether two groups share the same proportions.
 */
public interface StatisticalTest {
	/**
	 * Tests the table {{val1A, val2A}, {val1B, val2B}}: group A has val1A and val2A counts of the
	 * two classes, group B has val1B and val2B.
	 * 
	 * @return p-value of the hypothesis that both groups have the same proportions
	 */
	public double isEqual(int val1A, int val2A, int val1B, int val2B);
}
