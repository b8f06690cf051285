/*
 * Declares a source of aligned reads, with their quality and sequences, for a region opened by
 * loadRegion and released by unloadRegion. Read filters, caching, coverage-only loading and a
 * quality trim border are exposed as settings, along with the backing data file.
 */
package genetics.lib.data.alignments;

import genetics.lib.data.DataSource;
import genetics.lib.data.alignments.filters.ReadFilter;

import java.util.List;

public interface AlignmentSource extends DataSource {
	public int getLength();

	public int getRegionReads();

	public int getRegionStart();

	public List<AlignedRead> getAllRegionReads();

	public int getRegionEnd();

	public AlignedRead getRead(int index);

	public List<Quality> getRegionQuality();

	public String getRegionReadSequence(int index);

	public String getRegionRead(int index, int offset, int length);

	public void loadRegion(int start, int stop);

	public void unloadRegion();

	public boolean hasDirection();

	public void setFilters(ReadFilter[] filters);

	public ReadFilter[] getFilters();

	public void setCache(boolean cache);

	public void setCoverageOnly(boolean coverageOnly);

	public void setTrimQualityBorder(int border);

	public String getDataFile();
}
