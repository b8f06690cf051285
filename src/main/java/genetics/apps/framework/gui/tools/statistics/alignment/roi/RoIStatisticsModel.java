/*
 * Shows a gatherer's RoI coverage as a table with one row per alignment and RoI. Every row lookup
 * goes through getEntries(), which a subclass can override to show another list of the same
 * gatherer. minLevel picks the coverage level used by the last column, its header and the red
 * text, and changing it fires a structure change. Without a gatherer the table is empty.
 */
package genetics.apps.framework.gui.tools.statistics.alignment.roi;

import genetics.lib.gui.tables.TableModel;
import genetics.lib.tools.coverage.TranscriptCoverage;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

/**
 * Table of the RoI coverage, one row per alignment and RoI. The last column is the share of the
 * RoI covered at the minimum level.
 */
public class RoIStatisticsModel extends TableModel<RoiStatisticsGatherer.RoiStatistics> {

	/**
	 * These indices are the case labels in getValueAt and getColumnClass and follow the header
	 * order in getColumnNames.
	 */
	public static final int PATIENT_INDEX = 0;
	public static final int NAME_INDEX = 1;
	public static final int LENGTH_INDEX = 2;
	public static final int AVERAGE_INDEX = 3;
	public static final int MIN_INDEX = 4;
	public static final int MAX_INDEX = 5;
	public static final int LEVEL_INDEX = 6;

	/**
	 * Protected so a subclass's getEntries() can read another list; null until setGatherer is
	 * called.
	 */
	protected RoiStatisticsGatherer gatherer;
	/**
	 * Index into TranscriptCoverage.MIN_COVERAGE_LEVELS.
	 */
	protected int minLevel = 0;

	public void setGatherer(RoiStatisticsGatherer gatherer) {
		this.gatherer = gatherer;
		// Only the data changes here; the columns stay the same.
		fireTableDataChanged();
	}

	/**
	 * @param minLevel index into TranscriptCoverage.MIN_COVERAGE_LEVELS
	 */
	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
		// A structure change is needed because the last header depends on the level, e.g. a level
		// value of 20 gives "Coverage 20x".
		fireTableStructureChanged();
	}

	/**
	 * Rows of the table; none without a gatherer.
	 */
	protected List<RoiStatisticsGatherer.RoiStatistics> getEntries() {
		if (gatherer == null) return Collections.emptyList();
		return gatherer.getRoIStatistics();
	}

	@Override
	public String[] getColumnNames() {
		// A new array is built on each call, so a subclass may change entries of the result.
		return new String[] {"Patient", "RoI", "Length", "Average", "Minimum", "Maximum", "Coverage " + TranscriptCoverage.MIN_COVERAGE_LEVELS[minLevel] + "x"};
	}

	@Override
	public int getRowCount() {
		return getEntries().size();
	}

	@Override
	public RoiStatisticsGatherer.RoiStatistics getEntry(int y) {
		return getEntries().get(y);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		RoiStatisticsGatherer.RoiStatistics entry = getEntries().get(rowIndex);
		switch (columnIndex) {
			case PATIENT_INDEX:
				return entry.getPatientName();
			case NAME_INDEX:
				return entry.getName();
			case LENGTH_INDEX:
				return entry.getLength();
			case AVERAGE_INDEX:
				return entry.getAverageCoverage();
			case MIN_INDEX:
				return entry.getMinCoverage();
			case MAX_INDEX:
				return entry.getMaxCoverage();
			case LEVEL_INDEX:
				// A fraction from 0 to 1, shown as a percentage because isCellPercentage marks
				// this column.
				return entry.getLevelCoverage(minLevel);
		}
		return null;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case PATIENT_INDEX:
			case NAME_INDEX:
				return String.class;
			case LEVEL_INDEX:
				return Double.class;
		}
		// Length, average, minimum and maximum fall to Integer.
		return Integer.class;
	}

	@Override
	public boolean isCellPercentage(int x, int y) {
		return x == LEVEL_INDEX;
	}

	/**
	 * Regions not fully covered at the minimum level are shown in red.
	 */
	@Override
	public Color getCellTextColor(int x, int y, Object value) {
		// Every cell of the row is red whatever x is; e.g. a fraction of 0.98 is red, while 1.0
		// returns null and keeps the default color.
		if (getEntries().get(y).getLevelCoverage(minLevel) < 1.0) return Color.red;
		return null;
	}

	@Override
	public boolean isSortable() {
		return true;
	}
}
