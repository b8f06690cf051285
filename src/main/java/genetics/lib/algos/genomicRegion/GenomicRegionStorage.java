package genetics.lib.algos.genomicRegion;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomicPosition;

import java.util.Collection;
import java.util.List;

/**
 * GenomicRegionStorage stores data in a GenomicRegions. Regions can be of any independent length or location.<br>
 * It provides functionalities to add, get, and clear the region storage
 *
 */
public interface GenomicRegionStorage<E> {
	/**
	 * Get all regions at the position in a targeted chromosome
	 * @param chr
	 * @param position
	 * @return
	 */
	public List<E> getRegions(Chromosome chr, int position);
	/**
	 * Get all regions at the position in a targeted chromosome
	 * @param position
	 * @return
	 */
	public List<E> getRegions(GenomicPosition position);
	/**
	 * Get every region overlapping the Region start and stop in the targeted chromosome
	 * @param chr
	 * @param start
	 * @param stop
	 * @return
	 */
	public List<E> getRegions(Chromosome chr,int start,int stop);
	/**
	 * True only when a stored region has exactly this start and stop; overlapping regions with
	 * other bounds do not count.
	 */
	public boolean hasRegion(Chromosome chr,int start,int stop);
	public void addRegion(Chromosome chr,int start,int stop, E data);
	/**
	 * Clear all regions contained in this instance
	 */
	public void clear();
	/**
	 * Amount of chromosomes having one or more regions
	 * @return
	 */
	public int chromosomes();
	/**
	 * Data of every stored region on every chromosome, in no order fixed by this interface.
	 */
	public Collection<E> getAllRegions();
}
