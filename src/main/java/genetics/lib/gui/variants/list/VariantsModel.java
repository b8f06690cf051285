/*
 * Table model that shows one VariantGensearch per row across fourteen columns: chromosome,
 * position, name, read statistics, genes, consequence, known status, prediction and minor allele
 * frequency. Column names, widths and tooltips sit in parallel arrays addressed by the index
 * constants, and getColumnClass and getValueAt switch on the same constants. setVariants must be
 * called before the table asks for rows. The reverse flag and the known-variant set are read each
 * time a cell is drawn.
 */
package genetics.lib.gui.variants.list;

import genetics.lib.data.variants.KnownVariants;
import genetics.lib.gui.tables.TableModel;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Colors;
import genetics.lib.tools.variants.HGVSDNA;
import genetics.lib.tools.variants.VariantTools;

import java.awt.Color;
import java.util.List;

public class VariantsModel extends TableModel<VariantGensearch> {

	/**
	 * COLUMNS, PREFERED_SIZES and TOOLTIPS must keep the same length and order as the index
	 * constants. Adding a column means updating all of them plus both switches below.
	 */
	public static final String[] COLUMNS = {
		"Chr",
		"Pos",
		"Var",
		"Quality",
		"Frequency",
		"Coverage",
		"Reads (Var)",
		"Var balance",
		"Pos balance",
		"Genes",
		"Type",
		"Known",
		"Prediction",
		"MAF",};
	public static final int[] PREFERED_SIZES = {
		10, //Chr
		20, //Pos
		15, //Var
		18, // Quality
		18, // Frequency
		20, // Coverage
		20, // Reads
		20, // Balance
		20, //Position Balance
		25, // Genes
		35, // Type
		25, // Known
		20,// Prediction
		15,}; // minor allele frequency
	public static final String[] TOOLTIPS = {
		"On which chromosome this variant is",
		"At what position in the chromosome the variant can be found",
		"Variant shortname in the forward direction (+)",
		"Average quality of the bases supporting this variant",
		"Frequency of appearance",
		"Amount of reads mapped at this position",
		"Amount of reads supporting this variant",
		"Forward/backward balance of reads supporting the variant, 100% is the best value",
		"Forward/backward balance of all reads at this position, 100% is the best value",
		"Number of genes affected",
		"Predicted type",
		"Information about the known status",
		"Consequence prediction",
		"Minor allele frequency, frequency at which this variant can be found in the 1000 genomes project"
	};
	public static final int CHR_INDEX = 0;
	public static final int POS_INDEX = 1;
	public static final int NAME_INDEX = 2;
	public static final int QUALITY_INDEX = 3;
	public static final int FREQUENCY_INDEX = 4;
	public static final int COVERAGE_INDEX = 5;
	public static final int READS_INDEX = 6;
	public static final int BALANCE_INDEX = 7;
	public static final int POSITION_BALANCE_INDEX = 8;
	public static final int GENES_INDEX = 9;
	public static final int TYPE_INDEX = 10;
	public static final int KNOWN_INDEX = 11;
	public static final int PREDICTION_INDEX = 12;
	public static final int MAF_INDEX = 13;

	private List<VariantGensearch> variants;
	private KnownVariants knownVariants;
	/**
	 * Passed to HGVSDNA.getSimpleVariantName when building the Var column.
	 */
	private boolean reverse = false;

	public void setVariants(List<VariantGensearch> variants) {
		this.variants = variants;
		fireTableDataChanged();
	}

	/**
	 * No change event is fired, so the Var column shows the new direction only once the table is
	 * redrawn or the data is reset.
	 */
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public void setKnownVariants(KnownVariants knownVariants) {
		this.knownVariants = knownVariants;
	}

	@Override
	public int getRowCount() {
		// variants starts as null, so setVariants must come before the table is shown.
		return variants.size();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The declared classes must match what getValueAt returns for each column, so that
		// renderers and sorters treat the cells correctly.
		switch (columnIndex) {
			case CHR_INDEX:
				return Chromosome.class;
			case POS_INDEX:
				return Integer.class;
			case NAME_INDEX:
				return String.class;
			case QUALITY_INDEX:
				return Double.class;
			case FREQUENCY_INDEX:
				return Double.class;
			case COVERAGE_INDEX:
				return Integer.class;
			case READS_INDEX:
				return Integer.class;
			case BALANCE_INDEX:
				return Double.class;
			case POSITION_BALANCE_INDEX:
				return Double.class;
			case GENES_INDEX:
				return String.class;
			case TYPE_INDEX:
				return String.class;
			case KNOWN_INDEX:
				return String.class;
			case PREDICTION_INDEX:
				return String.class;
			case MAF_INDEX:
				return String.class;
		}
		return null;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		VariantGensearch variant = variants.get(rowIndex);

		switch (columnIndex) {
			case CHR_INDEX:
				return variant.getChromosome();
			case POS_INDEX:
				// Shows the stored position plus one, so a stored 0 appears as 1.
				return variant.getPosition() + 1;
			case NAME_INDEX:
				return HGVSDNA.getSimpleVariantName(variant, reverse);
			case QUALITY_INDEX:
				return variant.getQuality();
			case FREQUENCY_INDEX:
				return variant.getFrequency();
			case COVERAGE_INDEX:
				return variant.getCoverage(0);
			case READS_INDEX:
				return variant.getReads(0);
			case BALANCE_INDEX:
				return variant.getBalance();
			case POSITION_BALANCE_INDEX:
				return variant.getPositionBalance();
			case GENES_INDEX: {
				String genes = "";
				// Gene names are joined by single spaces with none at the end. A variant with no
				// genes gives an empty string, and genes A and B give "A B".
				for (int i = 0; i < variant.getGenesCount(); i++) {
					genes += variant.getGene(i).getName();
					if (i != variant.getGenesCount() - 1) {
						genes += " ";
					}
				}
				return genes;
			}
			case TYPE_INDEX:
				return variant.getWorstConsequence();
			case KNOWN_INDEX:
				return VariantTools.getIsVariantKnownString(variant, knownVariants, null);
			case PREDICTION_INDEX:
				return variant.getPredictionName();
			case MAF_INDEX:
				return variant.getMinorAlleleFrequency();
		}
		return null;
	}

	@Override
	public VariantGensearch getEntry(int y) {
		return variants.get(y);
	}

	@Override
	public String[] getColumnNames() {
		return COLUMNS;
	}

	@Override
	public String[] getToolTips() {
		return TOOLTIPS;
	}

	@Override
	public int[] getPreferedSizes() {
		return PREFERED_SIZES;
	}

	@Override
	public Color getRowColor(int y) {
		return null;
	}

	@Override
	public boolean isCellPercentage(int x, int y) {

		// The frequency column and both balance columns are flagged as percentages for the table
		// renderer.
		return x == FREQUENCY_INDEX || x == BALANCE_INDEX || x == POSITION_BALANCE_INDEX;

	}

	@Override
	public String getDisplayedText(int x, int y, String original, Object value) {

		return original;

	}

	@Override
	public Color getCellTextColor(int x, int y, Object value) {

		switch (x) {
			case FREQUENCY_INDEX:
				// Only the frequency column is coloured, and its value must be a Double here, as
				// declared in getColumnClass.
				return getPercentageColor((Double) value);
		}
		return null;
	}

	public static Color getPercentageColor(double value) {

		// Maps the fraction onto 0 to 250 in reverse: 1.0 gives 0, 0.4 gives 150 and 0.0 gives
		// 250. That number goes to Colors.getQualityColor with red and green as the two ends.
		return Colors.getQualityColor(Color.red, Color.green, (int) ((1.0 - value) * 250), 250, 255);
	}

}
