package genetics.lib.resources.phenotypes.clinvar;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.phenotypes.Phenotype;
import genetics.lib.resources.phenotypes.PhenotypeProvider;
import genetics.lib.resources.phenotypes.medgen.MedGenLoader;
import genetics.lib.tools.Cache;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides the conditions ClinVar associates with genes, read from the gene to condition file of
 * ClinVar.
 */
public class ClinVarService implements PhenotypeProvider {

	private static final String SOURCE = MedGenLoader.URL + "pub/clinvar/gene_condition_source_id";

	/**
	 * Gene symbols are lowercased so annotateGene matches regardless of case.
	 */
	private final Map<String, List<Phenotype>> geneToPhenotypes = new HashMap<>();
	/**
	 * One phenotype per condition (MedGen concept ID), shared by all its genes.
	 */
	private final Map<String, PhenotypeClinVar> phenotypes = new HashMap<>();

	public ClinVarService() throws IOException {
		loadData();
	}

	/**
	 * Columns: Entrez id, associated gene symbols, related gene symbols, MedGen concept ID,
	 * disease name, source name, source id, OMIM id of the disease, last update.
	 */
	private void loadData() throws IOException {
		File data = Cache.getLocalFile(SOURCE, true, false, "CLINVAR");
		BufferedReader reader = new BufferedReader(new InputStreamReader(FileTools.createInputStream(data)));
		try {
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty() || line.charAt(0) == '#') {
				continue;
			}
			String[] tokens = line.split("\t", -1);
			if (tokens.length < 8) {
				continue;
			}
			String conceptId = tokens[3];
			String name = tokens[4];
			if (conceptId.isEmpty() || name.isEmpty()) {
				continue;
			}
			PhenotypeClinVar phenotype = phenotypes.get(conceptId);
			if (phenotype == null) {
				phenotype = new PhenotypeClinVar(conceptId, name, Utils.parseInt(tokens[7], -1));
				phenotypes.put(conceptId, phenotype);
			}
			// Genes are listed in the associated column, or in the related column when the
			// condition is linked to several genes.
			String genes = tokens[1].isEmpty() ? tokens[2] : tokens[1];
			for (String gene : genes.split("[;, ]")) {
				if (!gene.isEmpty()) {
					addPhenotypeToGene(gene.toLowerCase(), phenotype);
				}
			}
		}
		} finally {
			reader.close();
		}
	}

	private void addPhenotypeToGene(String geneName, Phenotype phenotype) {
		List<Phenotype> genePhenotypes = geneToPhenotypes.get(geneName);
		if (genePhenotypes == null) {
			genePhenotypes = new ArrayList<>();
			geneToPhenotypes.put(geneName, genePhenotypes);
		}
		if (!genePhenotypes.contains(phenotype)) {
			genePhenotypes.add(phenotype);
		}
	}

	/**
	 * ClinVar conditions are diseases carrying an OMIM id, so they are set as the OMIM phenotypes
	 * of the gene, sorted by name. Genes without a condition are left unchanged.
	 */
	@Override
	public void annotateGene(Gene gene) {
		List<Phenotype> temp = geneToPhenotypes.get(gene.getName().toLowerCase());
		if (temp == null) {
			return;
		}
		List<Phenotype> result = new ArrayList<>(temp);
		Collections.sort(result, new Comparator<Phenotype>() {
			@Override
			public int compare(Phenotype first, Phenotype second) {
				return first.getName().compareTo(second.getName());
			}
		});
		gene.setPhenotypesOMIM(result);
	}

	@Override
	public boolean hasPhenotypes() {
		return geneToPhenotypes.size() > 0;
	}

	@Override
	public String getPhenotypeSource() {
		return "ClinVar";
	}

	@Override
	public List<Phenotype> getPhenotypes() {
		// Returns a copy, so callers cannot change the internal map.
		return new ArrayList<Phenotype>(phenotypes.values());
	}
}
