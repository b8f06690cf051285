/*
 * Defines the common base for chromosome-level variant sources. Subclasses supply loading, the
 * variant list and metadata, and this class adds position-range queries, filtering and a factory
 * that picks an implementation from the file suffix. Filters and the region window should be set
 * before load, because subclasses such as VariantsCollection call isValid while reading.
 */
package genetics.lib.data.variants;

import genetics.lib.data.DataSource;
import genetics.lib.data.variants.gensearch.VariantsGensearch;
import genetics.lib.data.variants.vcf.VCFReader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.VariantFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Variants implements DataSource {

	private List<VariantFilter> filters = Collections.emptyList();

	private int minPosition = 0;
	private int maxPosition = Integer.MAX_VALUE;

	public Variants() {
	}

	public abstract int getCount();

	/**
	 * Returns the variants with start <= position <= stop, assuming getAll is ordered by position.
	 * If the range covers both the first and the last variant, the list itself is returned, not a
	 * copy.
	 */
	public List<VariantGensearch> getRegion(int start, int stop) {
		List<VariantGensearch> variants = getAll();
		if (variants.size() == 0)
			return variants;
		if (start <= variants.get(0).getPosition() && stop >= variants.get(variants.size() - 1).getPosition())
			return variants;
		ArrayList<VariantGensearch> temp = new ArrayList<>();
		VariantGensearch var = new VariantGensearch(start);
		int index = Collections.binarySearch(variants, var, VariantGensearch.VAR_COMP_POS);
		// A miss yields -(insertion point) - 1, so this recovers the first index whose position is
		// not below start.
		if (index < 0)
			index = (-index - 1);

		if (index >= variants.size())
			return temp;

		//go to beginning
		while (index >= 0 && variants.get(index).getPosition() >= start)
			index--;
		// Binary search may land on any of several equal positions, so it steps back past each
		// entry >= start and then forward one. For positions 10,20,20,30 and start 20, a hit at
		// index 2 walks back to 0 and ends at 1.
		index++;

		for (int i = index; i < variants.size(); i++) {
			int pos = variants.get(i).getPosition();
			if (pos >= start && pos <= stop)
				temp.add(variants.get(i));
			else if (pos > stop)
				break;
		}
		return temp;
	}

	/**
	 * A variant passes only if each enabled basic filter accepts it against the placeholder
	 * chromosome and its position lies in the inclusive setRegionFilter window.
	 */
	protected boolean isValid(VariantGensearch variant) {
		for (VariantFilter filter : filters) {
			if (filter.isValid() && filter.isBasicFilter() && !filter.isVariantValid(variant, Chromosome.FAKE_CHROMOSOME)) {
				return false;
			}
		}
		return variant.getPosition() >= minPosition && variant.getPosition() <= maxPosition;
	}

	public abstract List<VariantGensearch> getAll();

	public abstract void clear();

	@Override
	public abstract boolean isReady();

	public abstract void load();

	public void setFilters(List<VariantFilter> filters) {
		this.filters = filters;
	}

	public void setRegionFilter(int minPostion, int maxPostion) {
		this.minPosition = minPostion;
		this.maxPosition = maxPostion;
	}

	public abstract Chromosome getChromosome();

	public abstract File getSource();

	public abstract boolean isUpdateable();

	public static Variants createFromFile(String file, Chromosome chromosome, int offset, String patientID) throws IOException {
		return createFromFile(file, chromosome, offset, patientID, false);
	}

	/**
	 * Chooses by lower-cased suffix: .var goes to VariantsGensearch, VCF names get a VCFReader
	 * bound to this chromosome and loadMatches, and .bed, .txt or .23m go through
	 * VariantsReaderFactory. An empty name returns the VariantsFake default, and an unknown
	 * nonempty name throws. An IOException while opening a reader is only logged, so the caller
	 * then also gets VariantsFake.
	 */
	public static Variants createFromFile(String file, Chromosome chromosome, int offset, String patientID, boolean loadMatches) throws IOException {
		Variants variants = new VariantsFake();
		String fileName = file.toLowerCase();
		if (fileName.endsWith(".var")) {
			variants = new VariantsGensearch(file, chromosome, offset);
		} else if (fileName.endsWith(".vcf") || fileName.endsWith("vcf.gz") || fileName.endsWith("vcf.bz2") || fileName.endsWith("vcf.tar.gz")) {
			try {
				File temp = FileTools.getLocalOrRemoteFile(file);
				variants = new VariantsCollection(new VCFReader(temp, patientID, chromosome.getSpecies(), chromosome.getVersion(), chromosome, loadMatches), chromosome);
			} catch (IOException ex) {
				Utils.logException(ex);
			}
		} else if (fileName.endsWith(".bed") || fileName.endsWith(".txt") || fileName.endsWith(".23m")) {
			try {
				File temp = FileTools.getLocalOrRemoteFile(file);
				variants = new VariantsCollection(VariantsReaderFactory.createReader(temp, patientID, chromosome.getSpecies(), chromosome.getVersion()), chromosome);
			} catch (IOException ex) {
				Utils.logException(ex);
			}
		} else if (!file.isEmpty()) {
			Utils.warning("Not a correct variant file " + file);
			throw new IOException("Not a correct variant file " + file);
		}
		return variants;
	}

	@Override
	public void close() {
		clear();
		filters.clear();
	}
}
