/*
 * Writes each coverage region as a BED line under a single track named CNV, which the constructor
 * opens before any region arrives; each line is labelled with the region's type name plus a
 * trailing space.
 */
package genetics.lib.data.cnv;

import genetics.lib.data.annotations.bed.BedWriter;
import genetics.lib.data.roi.Region;

import java.io.File;
import java.io.IOException;

public class CNVWriterBED implements CNVWriter {

	private final BedWriter writer;
	
	public CNVWriterBED(File file) throws IOException {
		writer = new BedWriter(file);
		writer.startTrack("CNV");
	}

	@Override
	public void addRegion(CoverageRegion region) throws IOException {
		Region tempRegion = new Region(region.getStart(), region.getStop(), region.getName()+" ");
		writer.writeRegion(tempRegion, region.getChromosome().getName());
	}

	@Override
	public void close() throws IOException {
		writer.close();
	}
	
}
