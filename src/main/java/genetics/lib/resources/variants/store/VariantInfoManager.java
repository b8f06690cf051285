/*
 * Picks a list of VariantInfo sources for one chromosome and uses them to annotate
 * VariantGensearch objects, either from already loaded data (checkVariantCache) or by slower
 * lookups that can fail with IOException (checkVariantSlow). The store list is chosen once, in the
 * constructor, and is only read afterwards; the no-argument constructor leaves it empty, so checks
 * find nothing and description URLs come back null. After a successful check a null ID becomes ""
 * and an unset frequency of -1 becomes negative infinity with an Unknown source. Stores are
 * matched to a variant's idSource through their getId.
 */
package genetics.lib.resources.variants.store;

import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.services.Biomart;
import genetics.lib.resources.services.BiomartMirrorManager;
import genetics.lib.resources.services.MirrorDownException;
import genetics.lib.resources.variants.data.Variant;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.resources.variants.info.VariantInfo;
import genetics.lib.resources.variants.info.ensembl.VariantInfoEnsembl;
import genetics.lib.resources.variants.info.ensembl.VariantInfoEnsemblSomatic;
import genetics.lib.resources.variants.info.ensemblRest.VariantInfoEnsemblRest;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VariantInfoManager {

	private List<VariantInfo> stores;

	public VariantInfoManager() {
		stores = Collections.emptyList();
	}

	public VariantInfoManager(Chromosome chromosome) {
		createDefaultStores(chromosome);
	}

	private void createDefaultStores(Chromosome chromosome) {
		stores = new ArrayList<VariantInfo>();

		// Without a valid chromosome of a supported species the list stays empty but mutable.
		if (chromosome != null && chromosome.isValid()	&& BiomartMirrorManager.isSpeciesSupported(chromosome.getSpecies())) {
			
			// Stays -1 when getVersion throws InvalidParameterException, and any version of 0 or
			// less adds no store.
			int ensemblVersion = -1;
			try {
				ensemblVersion = BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion());
			} catch (InvalidParameterException e) {
				Utils.logException(e);
			}
			if (ensemblVersion > 0) {
				// Non-plant species at release 78 or later get only the REST store; plants and
				// earlier releases get VariantInfoEnsembl, plus the somatic store for human.
				if (!Biomart.isPlant(chromosome.getSpecies())	 && BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) >= 78) {
					// TODO Maybe future option for turning REST off
					stores.add(new VariantInfoEnsemblRest(chromosome));
				} else {
					stores.add(new VariantInfoEnsembl(chromosome));
					if (chromosome.getSpecies().equals(Species.getSpecies("human"))) {
						stores.add(new VariantInfoEnsemblSomatic(chromosome));
					}
				}
			}
		}
	}

	/****
	 * check for information about this variant in cache fast, return false if it was not
	 * loaded
	 */
	public boolean checkVariantCache(VariantGensearch var) {

		int position = var.getPosition();

		boolean foundCachedInfo = false;

		if (isValidVariant(var)) {

			for (VariantInfo store : stores) {
				// Uses |= instead of stopping early, so every store can fill its fields; the
				// result is true if any store had cached information.
				foundCachedInfo |= store.getInformationFast(position, var,null);
			}

			if (foundCachedInfo) {

				// Defaults are applied only when some store found something, so an unfound variant
				// keeps its null ID and -1 frequency.
				if (var.getID() == null) {
					var.setID("");
				}

				if (var.getMinorAlleleFrequency() == -1) {
					var.setPopulationFrequency(Double.NEGATIVE_INFINITY, Variant.MAFSource.Unknown);
				}
			}
		}

		return foundCachedInfo;
	}

	private boolean isValidVariant(VariantGensearch var) {
		// For a "*" variant, checkVariantCache returns false and checkVariantSlow returns true
		// without querying, since error stays false.
		return !var.getReality().equals("*");
	}

	/***
	 * checks for information about about this variant slowly if not already in cache
	 */
	public boolean checkVariantSlow(VariantGensearch var) {

		if (var.isAnnotated()) {
			return true;
		}

		int position = var.getPosition();

		boolean error = false;

		if (isValidVariant(var)) {

			for (VariantInfo store : stores) {
				try {
					// A failing store sets error, but the loop still queries the remaining stores.
					store.getInformationSlow(position, var, null);
				} catch (IOException e) {
					error = true;
					if (e instanceof MirrorDownException) {
						e.printStackTrace();
					} else {
						Utils.logException(e);
					}
				}
			}

			// Any store failure skips the defaults and makes the method return false.
			if (!error) {

				if (var.getID() == null) {
					var.setID("");
				}

				if (var.getMinorAlleleFrequency() == -1) {
					var.setPopulationFrequency(Double.NEGATIVE_INFINITY, Variant.MAFSource.Unknown);
				}
			}
		}
		return !error;
	}

	public void checkVariantSlowAsync() {

	}

	public String getVariantDescriptionUrl(VariantGensearch variant) {
		// With no known source (idSource -1) or an empty ID the first store's details URL is used;
		// otherwise the store whose getId equals idSource.
		if (variant.getIdSource() == -1 || variant.getID().isEmpty()) {

			if (stores.isEmpty()) {
				return null;
			}

			// A VariantStored is linked by its custom known name instead of its ID.
			if (variant instanceof VariantStored) {
				return stores.get(0).getDetailsUrl() + ((VariantStored) variant).getCustomKnownName();
			} else if (!variant.getID().isEmpty()) {
				return stores.get(0).getDetailsUrl() + variant.getID();
			} else {
				return null;
			}
		} else {

			for (VariantInfo store : stores) {
				if (store.getId() == variant.getIdSource()) {
					return store.getDetailsUrl() + variant.getID();
				}
			}

		}
		// "" means idSource matched no store, unlike null from the branch above.
		return "";
	}

	public VariantInfo getVariantSource(int id) {
		for (VariantInfo source : stores) {
			if (source.getId() == id) {
				return source;
			}
		}
		// null when no store has this id.
		return null;
	}

	public String getVariantSourceName(int id) {
		for (VariantInfo source : stores) {
			if (source.getId() == id) {
				return source.getName();
			}
		}
		// "" when no store has this id.
		return "";
	}

	private static final boolean alwaysUseREST = false;

}
