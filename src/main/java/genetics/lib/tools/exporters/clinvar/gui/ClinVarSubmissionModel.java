/*
 * Adapts the shared list of ClinVarVariant rows to the project's table framework, with one column
 * per displayed field plus a Submit checkbox. Values are read and written directly on the variant
 * objects, so table edits change what the exporter later sends. Cell and row colours flag missing
 * gene or genomic HGVS text and rows left out of submission.
 */
package genetics.lib.tools.exporters.clinvar.gui;

import genetics.lib.gui.tables.TableModel;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Colors;
import genetics.lib.tools.exporters.clinvar.data.ClinVarVariant;
import genetics.lib.tools.exporters.clinvar.enums.ClinVarSignificance;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class ClinVarSubmissionModel extends TableModel<ClinVarVariant> {

	private String[] COLUMN_NAMES = { "Chromosome", "Gene", "Coding HGVS", "Genomic HGVS", "Clinical significance", "Submit" };
	private int[] COLUMN_SIZES = { 10, 30, 50, 100, 60, 10 };
	/**
	 * Column indexes; they must match the positions in COLUMN_NAMES and COLUMN_SIZES.
	 */
	private static final int CHROMOSOME = 0;
	private static final int GENE = 1;
	private static final int CODING = 2;
	private static final int GENOMIC = 3;
	private static final int SIGNIFICANCE = 4;
	private static final int SUBMIT = 5;

	private List<ClinVarVariant> variants = new ArrayList<ClinVarVariant>();

	/**
	 * Keeps the caller's list itself rather than a copy, then notifies listeners to redraw.
	 */
	public void setVariants(List<ClinVarVariant> variants) {
		this.variants = variants;
		fireTableDataChanged();
	}

	@Override
	public int[] getPreferedSizes() {
		return COLUMN_SIZES;
	}

	@Override
	public int getRowCount() {
		return variants.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ClinVarVariant variant = variants.get(rowIndex);
		switch (columnIndex) {
		case CHROMOSOME:
			return variant.getChromosome();
		case GENE:
			return variant.getGeneName();
		case CODING:
			return variant.getHgvsNameTranscriptLevel();
		case GENOMIC:
			return variant.getHgvsNameGenomic();
		case SIGNIFICANCE:
			return variant.getSignificance();
		case SUBMIT:
			return variant.getSubmit();
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only Genomic HGVS, Clinical significance and Submit (indexes 3 to 5) can be edited;
		// Chromosome, Gene and Coding HGVS are display only.
		return column >= GENOMIC;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		// Casts follow getColumnClass, so each column's editor must supply the matching type, e.g.
		// a Boolean for Submit.
		ClinVarVariant variant = variants.get(rowIndex);
		switch (columnIndex) {
		case GENE:
			variant.setGeneName((String) aValue);
			break;
		case CODING:
			variant.setHgvsNameTranscriptLevel((String) aValue);
			break;
		case GENOMIC:
			variant.setHgvsNameGenomic((String) aValue);
			break;
		case SIGNIFICANCE:
			variant.setSignificance((ClinVarSignificance) aValue);
			break;
		case SUBMIT:
			variant.setSubmit((Boolean) aValue);
			break;
		}
		fireTableRowsUpdated(rowIndex, rowIndex);
		super.setValueAt(aValue, rowIndex, columnIndex);
	}

	/**
	 * x is the column and y the row; only empty Gene or Genomic HGVS cells are tinted red, every
	 * other cell returns null.
	 */
	@Override
	public Color getCellColor(int x, int y) {
		ClinVarVariant variant = variants.get(y);
		switch (x) {
		case GENE:
			if (variant.getGeneName().isEmpty()) {
				return Colors.LIGHT_RED;
			}
			break;
		case GENOMIC:
			if (variant.getHgvsNameGenomic().isEmpty()) {
				return Colors.LIGHT_RED;
			}
			break;
		}
		return null;

	}

	@Override
	public Color getRowColor(int y) {
		ClinVarVariant variant = variants.get(y);
		// Rows not marked for submission are greyed out.
		if (!variant.getSubmit()) {
			return Color.LIGHT_GRAY;
		}
		return null;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {


		switch (columnIndex) {
		case CHROMOSOME:
			return Chromosome.class;
		case GENE:
		case CODING:
		case GENOMIC:
			return String.class;
		case SIGNIFICANCE:
			return ClinVarSignificance.class;
		case SUBMIT:
			// Boolean lets JTable render and edit this column as a checkbox.
			return Boolean.class;
		}
		return String.class;
	}

	@Override
	public TableCellEditor getCellEditor(int x) {
		// A fresh combo of all twelve significance values is built on each call; other columns
		// return null.
		if (x == SIGNIFICANCE) {
			return new DefaultCellEditor(new JComboBox<ClinVarSignificance>(ClinVarSignificance.values()));
		}
		return null;
	}

	@Override
	public String[] getColumnNames() {
		return COLUMN_NAMES;
	}

	@Override
	public boolean isSortable() {
		return true;
	}

	@Override
	public ClinVarVariant getEntry(int y) {
		return variants.get(y);
	}
}
