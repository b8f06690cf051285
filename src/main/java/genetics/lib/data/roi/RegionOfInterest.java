package genetics.lib.data.roi;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.genome.Chromosome;

import java.util.Collections;

/**
 * A region of interest on one chromosome, optionally belonging to a gene. Its subregions are kept
 * sorted by start (then stop), whatever the order they are added in.
 */
public class RegionOfInterest<V extends Region> extends RegionGroup<V>
{
	private final Chromosome chromosome;
	private final Gene gene;

	public RegionOfInterest(int start, int stop, String name, Chromosome chromosome, Gene gene)
	{
		super(start, stop, name);
		this.chromosome = chromosome;
		this.gene = gene;
	}

	public Chromosome getChromosome()
	{
		return chromosome;
	}

	/**
	 * @return the gene the region was made from, or null
	 */
	public Gene getGene()
	{
		return gene;
	}

	/**
	 * Inserts the region after all subregions that do not sort after it, so equal regions keep
	 * the order they were added in.
	 */
	@Override
	public void addSubregion(V region)
	{
		int index = subRegions.size();
		if (index > 0 && region.compareTo(subRegions.get(index - 1)) < 0)
		{
			index = Collections.binarySearch(subRegions, region);
			if (index < 0)
			{
				index = -index - 1;
			}
			while (index < subRegions.size() && region.compareTo(subRegions.get(index)) >= 0)
			{
				index++;
			}
		}
		subRegions.add(index, region);
	}
}
