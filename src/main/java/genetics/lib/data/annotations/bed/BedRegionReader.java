package genetics.lib.data.annotations.bed;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a BED file into regions of interest, one per line, in file order. Positions are read as
 * BedFile does: start and end both lose 1, so "chr1 100 200" gives 99 to 199. Blocks (columns 10
 * to 12) start relative to the line start and become the subregions; a line without blocks is its
 * own single subregion. Track, browser and comment lines are skipped. A line without a name takes
 * the name of its track.
 */
public class BedRegionReader {
	private final List<BedRegionGroup> regions = new ArrayList<BedRegionGroup>();

	/**
	 * Reads the whole file. A file that cannot be read is logged and gives no regions; a line
	 * that cannot be parsed is logged and skipped.
	 * 
	 * @param file BED file
	 */
	public BedRegionReader(File file) {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String trackName = "";
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("track")) {
					trackName = getTrackName(line, trackName);
					continue;
				}
				if (line.trim().isEmpty() || line.startsWith("browser") || line.startsWith("#")) {
					continue;
				}
				try {
					BedRegionGroup region = readLine(line.split("\t"), trackName);
					if (region != null) {
						regions.add(region);
					}
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					Utils.warning("Invalid BED line in " + file + ": " + line);
				}
			}
		} catch (IOException e) {
			Utils.logException(e);
		}
	}

	/**
	 * Example: track name="targets" description="x" gives targets.
	 */
	private static String getTrackName(String line, String current) {
		int index = line.indexOf("name=");
		if (index < 0) {
			return current;
		}
		String name = line.substring(index + 5);
		if (name.startsWith("\"")) {
			int end = name.indexOf('"', 1);
			return end > 0 ? name.substring(1, end) : name.substring(1);
		}
		int end = name.indexOf(' ');
		if (end < 0) {
			end = name.indexOf('\t');
		}
		return end > 0 ? name.substring(0, end) : name;
	}

	private static BedRegionGroup readLine(String[] tokens, String trackName) {
		if (tokens.length < 3) {
			return null;
		}
		int start = Integer.parseInt(tokens[1].trim()) - 1;
		int stop = Integer.parseInt(tokens[2].trim()) - 1;
		String name = tokens.length >= 4 ? tokens[3].trim() : trackName;

		BedRegionGroup group = new BedRegionGroup(start, stop, name, new Chromosome(tokens[0].trim()));
		if (tokens.length >= 12) {
			int blocks = Integer.parseInt(tokens[9].trim());
			String[] sizes = tokens[10].split(",");
			String[] starts = tokens[11].split(",");
			for (int i = 0; i < blocks; i++) {
				int blockStart = start + Integer.parseInt(starts[i].trim());
				int blockStop = blockStart + Integer.parseInt(sizes[i].trim());
				group.addSubregion(new BedRegion(blockStart, blockStop, name));
			}
		}
		if (group.getSubregionCount() == 0) {
			group.addSubregion(new BedRegion(start, stop, name));
		}
		return group;
	}

	/**
	 * @return number of regions read
	 */
	public int getRegions() {
		return regions.size();
	}

	/**
	 * @param index index of the region, in file order
	 * @return the region
	 */
	public BedRegionGroup getRegion(int index) {
		return regions.get(index);
	}
}
