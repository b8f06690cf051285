package genetics.apps.framework.gui.tools.compare.coverage;

import genetics.lib.data.cnv.CoverageRegion;
import genetics.lib.data.genes.Gene;
import genetics.lib.gui.tables.TableModel;

import java.awt.Color;
import java.util.List;

/**
 * Table of CNV regions, one row per region, with the columns of the CSV export.
 */
public class CNVModel extends TableModel<CoverageRegion> {

	/**
	 * COLUMNS must keep the order of the *_INDEX constants.
	 */
	public static final String[] COLUMNS = {
		"Chr",
		"Pos",
		"Length",
		"Ref. coverage",
		"Sample coverage",
		"Fold change",
		"p-value",
		"Type",
		"Genes",
		"RoI",
	};

	public static final int CHR_INDEX = 0;
	public static final int POS_INDEX = 1;
	public static final int LENGTH_INDEX = 2;
	public static final int REF_COVERAGE_INDEX = 3;
	public static final int SAMPLE_COVERAGE_INDEX = 4;
	public static final int FOLD_CHANGE_INDEX = 5;
	public static final int PVALUE_INDEX = 6;
	public static final int TYPE_INDEX = 7;
	public static final int GENES_INDEX = 8;
	public static final int ROI_INDEX = 9;

	private final List<CoverageRegion> regions;

	/**
	 * The list is kept, not copied.
	 */
	public CNVModel(List<CoverageRegion> regions) {
		this.regions = regions;
	}

	/**
	 * Rounds a coverage ratio to two decimals for display, e.g. 0.4567 gives 0.46.
	 * 
	 * @param difference ratio of sample to reference coverage
	 * @return rounded ratio
	 */
	public static double doubleGetDifference(double difference) {
		return Math.round(difference * 100.0) / 100.0;
	}

	@Override
	public String[] getColumnNames() {
		return COLUMNS;
	}

	@Override
	public int getRowCount() {
		return regions.size();
	}

	@Override
	public CoverageRegion getEntry(int y) {
		return regions.get(y);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		CoverageRegion region = regions.get(rowIndex);
		switch (columnIndex) {
			case CHR_INDEX:
				return region.getChromosome().getName();
			case POS_INDEX:
				// stored 0-based, shown 1-based
				return region.getStart() + 1;
			case LENGTH_INDEX:
				return region.getLength();
			case REF_COVERAGE_INDEX:
				return region.getAverageCoverageReference();
			case SAMPLE_COVERAGE_INDEX:
				return region.getAverageCoverageOther();
			case FOLD_CHANGE_INDEX:
				return doubleGetDifference(region.getDifference());
			case PVALUE_INDEX:
				return region.getpValue();
			case TYPE_INDEX:
				return region.getType().toString();
			case GENES_INDEX: {
				StringBuilder genes = new StringBuilder();
				for (Gene gene : region.getAffectedGenes()) {
					if (genes.length() > 0) genes.append(" ");
					genes.append(gene.getName());
				}
				return genes.toString();
			}
			case ROI_INDEX:
				return region.getRoIName();
		}
		return null;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case POS_INDEX:
			case LENGTH_INDEX:
				return Integer.class;
			case REF_COVERAGE_INDEX:
			case SAMPLE_COVERAGE_INDEX:
			case FOLD_CHANGE_INDEX:
			case PVALUE_INDEX:
				return Double.class;
		}
		return String.class;
	}

	/**
	 * Deletions and duplications take the color of their type; Unknown regions have none.
	 */
	@Override
	public Color getRowColor(int y) {
		return regions.get(y).getColor();
	}

	@Override
	public boolean isSortable() {
		return true;
	}
}
