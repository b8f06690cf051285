package genetics.apps.framework.data.internal.roi;

import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionOfInterest;
import genetics.lib.resources.genome.Chromosome;

import java.io.File;
import java.util.List;

public class RegionFileSource {
	/**
	 * Cache window for exists(), in milliseconds. Within 10000 ms (10 s) of a confirmed check, the
	 * file system is not asked again.
	 */
	private static final long LAST_SEEN_TIMEOUT = 10000;
	/**
	 * Source file
	 */
	public File file;
	/**
	 * Name of the source
	 */
	public String name = "";
	/**
	 * Name of the genes
	 */
	public String geneName = "";
	
	/**
	 * ID of the gene
	 */
	public String geneId = "";
	/**
	 * ID of the transcript
	 */
	public String transcriptId = "";
	/**
	 * Chromosome of this region
	 */
	public Chromosome chromosome;
	/**
	 * List of ALL, plain RegionOfInterest objects in the list
	 */
	public List<RegionOfInterest<? extends Region>>  regions;
	/**
	 * Only the introns of the gene
	 */
	public boolean onlyIntrons = false;
	/**
	 * Add the introns only to the full gene
	 */
	public boolean includeIntrons = false;
	/**
	 * Split the introns and exons in each transcript
	 */
	public boolean splitIntronsExons = false;
	/**
	 * Also add the UTR
	 */
	public boolean includeUTR = false;
	/**
	 * Marings of the region (the actual used region may be shifted borwards)
	 */
	public int margins = 0;
	/**
	 * Last time the existence of the file was confirmed
	 */
	public long lastSeen = -1;

	/**
	 * Check if the file still exists. 
	 * The value is cached and the files are expected to be rather stable
	 * @return True if the source file is accessable
	 */
	public boolean exists() {
		// A lastSeen of -1, or any value not above zero, means there is no confirmed check yet, so
		// the file is always queried.
		if (lastSeen>0) {
			// last seen recently enough
			long temp = System.currentTimeMillis()-lastSeen;
			// Example: confirmed at 5000 and asked again at 12000 gives temp 7000, which is below
			// 10000, so true is returned without touching the disk.
			if (temp < LAST_SEEN_TIMEOUT) {
				return true;
			}
		}
		// we try to see if it still exists
		boolean exists = file.exists();
		// Resetting to -1 after a miss makes the next call query the file again instead of
		// trusting an old timestamp.
		if (exists) lastSeen = System.currentTimeMillis();
		else lastSeen = -1;
		return exists;
	}
	
}
