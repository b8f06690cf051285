/*
 * Writes regions as tab-separated BED lines, each group preceded by a track line carrying its
 * name, with coordinates raised by 1 plus an offset.
 */
package genetics.lib.data.annotations.bed;

import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionOfInterest;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writer for BED files
 * 
 * 
 */
public class BedWriter implements Closeable {
	private BufferedWriter writer;
	private int offset = 0;

	public BedWriter(File file) throws IOException {
		// Output is buffered, so nothing is sure to reach the file until close.
		writer = new BufferedWriter(new FileWriter(file));
	}

	/**
	 * The offset applies only to regions written after it is set.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void write(RegionOfInterest<? extends Region> group) throws IOException {
		writeTrack(group);
		// Every subregion is written with the group's chromosome name, after the group's track
		// line.
		for (int i = 0; i < group.getSubregionCount(); i++)
			writeRegion(group.getSubregion(i), group.getChromosome().getName());
	}

	/**
	 * Start new track
	 * 
	 * @param group
	 * @throws IOException
	 */
	private void writeTrack(RegionOfInterest<? extends Region> group) throws IOException {
		startTrack(group.getName());
	}

	public void startTrack(String name) throws IOException {
		writer.write("track");
		// An empty name writes a bare track line, which BedFile still treats as a new track.
		if (!name.isEmpty())
			writer.write("\tname=\"" + name + "\"");
		writer.write("\n");
	}

	/**
	 * Write single region
	 * 
	 * @param region
	 * @param chromosome
	 * @throws IOException
	 */
	public void writeRegion(Region region, String chromosome) throws IOException {
		writer.write(chromosome);
		// With offset 0, start 99 and stop 188 are written as 100 and 189.
		writer.write("\t" + (region.getStart() + 1 + offset) + "\t" + (region.getStop() + 1 + offset) + "\t"
				+ region.getName());
		writer.write("\n");
	}

	@Override
	public void close() throws IOException {
		writer.close();
	}
}
