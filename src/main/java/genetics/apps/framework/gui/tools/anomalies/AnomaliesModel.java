/*
 * Shows a list of anomalies as a table with one anomaly per row. Each *_INDEX constant is the
 * position of a header in COLUMNS and the case label used to pick the value, class and percentage
 * display of that column. The model holds the caller's list and reads it on every call, so the
 * rows follow that list's current size and order. Row colors come from each anomaly's mark.
 */
package genetics.apps.framework.gui.tools.anomalies;

import genetics.lib.data.anomalies.Anomaly;
import genetics.lib.data.genes.Gene;
import genetics.lib.gui.tables.TableModel;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Color;
import java.util.List;

/**
 * Table of anomalies, one row per anomaly.
 */
public class AnomaliesModel extends TableModel<Anomaly> {

	/**
	 * COLUMNS must keep the order of the *_INDEX constants.
	 */
	public static final String[] COLUMNS = {
		"Chr",
		"Pos",
		"Length",
		"Type",
		"Frequency",
		"Coverage",
		"Pos balance",
		"Feature balance",
		"Mate distance",
		"Unpaired",
		"Genes",
	};

	/**
	 * Each index is used in getValueAt, getColumnClass and isCellPercentage as well as in COLUMNS,
	 * so renumbering one means changing all four places.
	 */
	public static final int CHR_INDEX = 0;
	public static final int POS_INDEX = 1;
	public static final int LENGTH_INDEX = 2;
	public static final int TYPE_INDEX = 3;
	public static final int FREQUENCY_INDEX = 4;
	public static final int COVERAGE_INDEX = 5;
	public static final int POSITION_BALANCE_INDEX = 6;
	public static final int FEATURE_BALANCE_INDEX = 7;
	public static final int MATE_DISTANCE_INDEX = 8;
	public static final int UNPAIRED_INDEX = 9;
	public static final int GENES_INDEX = 10;

	/**
	 * Row count and row order are this list's size and order at the moment of each call.
	 */
	private final List<Anomaly> anomalies;

	/**
	 * The list is kept, not copied.
	 */
	public AnomaliesModel(List<Anomaly> anomalies) {
		this.anomalies = anomalies;
	}

	@Override
	public String[] getColumnNames() {
		return COLUMNS;
	}

	@Override
	public int getRowCount() {
		return anomalies.size();
	}

	@Override
	public Anomaly getEntry(int y) {
		return anomalies.get(y);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Anomaly anomaly = anomalies.get(rowIndex);
		switch (columnIndex) {
			case CHR_INDEX:
				// A missing chromosome gives an empty cell rather than a NullPointerException.
				return anomaly.getChromosome() == null ? "" : anomaly.getChromosome().getName();
			case POS_INDEX:
				// stored 0-based, shown 1-based
				return anomaly.getStart() + 1;
			case LENGTH_INDEX:
				return anomaly.getLength();
			case TYPE_INDEX:
				return anomaly.getType() == null ? "" : anomaly.getType().getName();
			case FREQUENCY_INDEX:
				return anomaly.getFrequency();
			case COVERAGE_INDEX:
				// The coverage shown is forward plus reverse coverage, e.g. 12 forward and 8
				// reverse show 20.
				return anomaly.getCoverageForward() + anomaly.getCoverageReverse();
			case POSITION_BALANCE_INDEX:
				return anomaly.getPositionBalance();
			case FEATURE_BALANCE_INDEX:
				return anomaly.getFeatureBalance();
			case MATE_DISTANCE_INDEX:
				return anomaly.getMateDistance();
			case UNPAIRED_INDEX:
				return anomaly.getUnpaired();
			case GENES_INDEX: {
				// Gene names are joined by single spaces with no leading separator, e.g. genes A
				// and B give "A B"; an anomaly with no genes gives "".
				StringBuilder genes = new StringBuilder();
				for (Gene gene : anomaly.getGenes()) {
					if (genes.length() > 0) genes.append(" ");
					genes.append(gene.getName());
				}
				return genes.toString();
			}
		}
		// A column index outside the switch yields null.
		return null;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case POS_INDEX:
			case LENGTH_INDEX:
			case COVERAGE_INDEX:
			case MATE_DISTANCE_INDEX:
			case UNPAIRED_INDEX:
				return Integer.class;
			case FREQUENCY_INDEX:
			case POSITION_BALANCE_INDEX:
			case FEATURE_BALANCE_INDEX:
				return Double.class;
		}
		// Columns not listed above fall to String: chromosome, type and genes.
		return String.class;
	}

	@Override
	public boolean isCellPercentage(int x, int y) {
		// Only the three ratio columns are percentages; y is ignored, so the choice is made per
		// column, never per row.
		return x == FREQUENCY_INDEX || x == POSITION_BALANCE_INDEX || x == FEATURE_BALANCE_INDEX;
	}

	/**
	 * Marked anomalies take the color of their mark.
	 */
	@Override
	public Color getRowColor(int y) {
		VariantGensearch.MarkedType type = anomalies.get(y).getMarkedType();
		// No mark, or the NotMarked type, returns null, which leaves the row without its own
		// color.
		if (type == null || type == VariantGensearch.MarkedType.NotMarked) return null;
		return type.color;
	}

	@Override
	public boolean isSortable() {
		return true;
	}
}
