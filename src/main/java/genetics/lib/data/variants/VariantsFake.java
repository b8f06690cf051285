package genetics.lib.data.variants;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * A variant source with no variants, used where no variant file is given or it could not be read.
 * It reports itself as ready, so callers can proceed without variants.
 */
public class VariantsFake extends Variants {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public List<VariantGensearch> getAll() {
		return Collections.emptyList();
	}

	@Override
	public void clear() {
		// There is nothing to clear.
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void load() {
		// There is nothing to load.
	}

	@Override
	public String getName() {
		return "Fake Variants";
	}

	@Override
	public Chromosome getChromosome() {
		return Chromosome.FAKE_CHROMOSOME;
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
