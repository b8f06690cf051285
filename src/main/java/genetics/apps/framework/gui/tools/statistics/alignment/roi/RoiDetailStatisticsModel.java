package genetics.apps.framework.gui.tools.statistics.alignment.roi;

import java.util.Collections;
import java.util.List;

/**
 * Table of the coverage of the subregions of the RoIs, one row per alignment and subregion.
 */
public class RoiDetailStatisticsModel extends RoIStatisticsModel {

	@Override
	protected List<RoiStatisticsGatherer.RoiStatistics> getEntries() {
		if (gatherer == null) return Collections.emptyList();
		return gatherer.getDetailStatistics();
	}

	@Override
	public String[] getColumnNames() {
		String[] names = super.getColumnNames();
		names[NAME_INDEX] = "Region";
		return names;
	}
}
