/*
 * Holds the variants a VariantReader yields for one chromosome, or for all chromosomes when none
 * or an invalid one is given, keeping only those the base filters accept. load drains and closes
 * the reader, then sorts the list that getAll and getRegion use.
 */
package genetics.lib.data.variants;

import genetics.lib.data.bamtools.BamTools;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VariantsCollection extends Variants {

	private final List<VariantGensearch> list = new ArrayList<>();
	private final VariantReader reader;
	private boolean valid = false;
	private Chromosome chromosome;
	/**
	 * Taken from the reader at construction and used by load to stop reading early.
	 */
	private final boolean sortedOptimization;

	public VariantsCollection(VariantReader reader) {
		this(reader, null);
	}

	public VariantsCollection(VariantReader reader, Chromosome chromosome) {
		this.reader = reader;
		this.chromosome = chromosome;
		this.sortedOptimization = reader.isSorted();
	}

	@Override
	public void load() {
		list.clear();
		try {
			String lastChromosome = null;
			boolean noChromosomeRestriction = (chromosome == null) || (!chromosome.isValid());
			while (reader.hasNext()) {
				VariantGensearch variant = reader.next();
				// With a chromosome restriction and a sorted reader, the matching records are
				// contiguous. So the first record from another chromosome, after one has been
				// accepted, ends the read.
				if (!noChromosomeRestriction && lastChromosome != null && sortedOptimization && !isSameChromosome(lastChromosome, variant.getChromosomeName())) {
					break;
				}
				if (noChromosomeRestriction || isSameChromosome(variant.getChromosomeName(), chromosome.getName())) {
					if (isValid(variant)) {
						list.add(variant);
						if (lastChromosome == null) {
							lastChromosome = variant.getChromosomeName();
						}
					}
				}
			}
			// Reached only when reading finished without an exception, so isReady stays false
			// after a failed load. The finally block closes the reader in both cases.
			valid = true;
		} catch (Exception ex) {
			Utils.logException(ex);
		} finally {
			try {
				reader.close();
			} catch (Exception ex) {
				Utils.logException(ex);
			}
		}
		Collections.sort(list);
	}

	/**
	 * Names match ignoring case, or when BamTools.isMT accepts both, so two different
	 * mitochondrial spellings count as one chromosome.
	 */
	public static boolean isSameChromosome(String first, String second) {
		if (first.equalsIgnoreCase(second)) {
			return true;
		}
		if (BamTools.isMT(first) && BamTools.isMT(second)) {
			return true;
		}
		return false;
	}

	@Override
	public String getName() {
		return "VCF Variants";
	}

	@Override
	public void close() {

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public List<VariantGensearch> getAll() {
		return list;
	}

	@Override
	public void clear() {
		list.clear();
	}

	@Override
	public boolean isReady() {
		return valid;
	}

	@Override
	public Chromosome getChromosome() {
		return chromosome;
	}

	@Override
	public File getSource() {
		return null;
	}

	@Override
	public boolean isUpdateable() {
		return false;
	}
}
