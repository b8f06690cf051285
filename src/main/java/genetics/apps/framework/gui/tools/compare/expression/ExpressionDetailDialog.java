package genetics.apps.framework.gui.tools.compare.expression;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of an expression comparison.
 */
public class ExpressionDetailDialog {

	/**
	 * Copies the values of an array into a new list, in the same order.
	 * 
	 * @param values values to copy
	 * @return list with the values
	 */
	public static List<Double> arrayToList(double[] values) {
		List<Double> list = new ArrayList<Double>(values.length);
		for (double value : values) {
			list.add(value);
		}
		return list;
	}
}
