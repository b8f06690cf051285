/*
 * Loads the protein atlas normal-tissue table through the local file cache and turns it into genes
 * and tissues for the expression provider base class. Rows below the requested reliability are
 * dropped. Each kept row is attached to a gene keyed by gene name, and to a two-level tissue: a
 * category parent with a cell-type child. Each kept row adds to the tissue's expressed-gene count,
 * and detected levels also link the gene to the tissue. Callers read the tissue list read-only;
 * the base class gets the live gene map.
 */
package genetics.lib.resources.expression.proteinatlas;

import genetics.lib.resources.expression.AbstractExpressionProvider;
import genetics.lib.resources.expression.data.ExpressionGene;
import genetics.lib.resources.expression.data.ExpressionTissue;
import genetics.lib.resources.expression.data.ProteinAtlasLevel;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Config;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Protein atlas reader
 */
public class ProteinAtlasReader extends AbstractExpressionProvider {

	public static final String URL = "http://www.proteinatlas.org/download/normal_tissue.tsv.zip";

	public static final String URL_RNA = "http://www.proteinatlas.org/download/rna_tissue.tsv.zip";

	/**
	 * Levels are ordered from 0 to 3, and the reader compares these numbers, not the enum order.
	 * getByName ignores case and falls back to Uncertain for unmatched text, so such rows are kept
	 * only when the minimum is Uncertain.
	 */
	public enum Reliability {
		Uncertain("Uncertain", 0), Approved("Approved", 1), Supported("Supported", 2), Validated("Validated", 3);

		private final String name;

		private final int level;

		Reliability(String name, int level) {
			this.name = name;
			this.level = level;
		}

		public static Reliability getByName(String name) {
			for (Reliability level : values()) {
				if (level.name.equalsIgnoreCase(name)) {
					return level;
				}
			}
			return Reliability.Uncertain;
		}
	}

	private final Map<String, ExpressionGene> genesMap = new HashMap<String, ExpressionGene>();

	private final List<ExpressionTissue> tissues = new ArrayList<ExpressionTissue>();

	/**
	 * The protein table is always loaded first; the RNA table is read only in developer builds.
	 */
	public ProteinAtlasReader(Reliability minimalReliability) throws IOException {

		loadProteinFile(URL, minimalReliability);
		if (Config.BUILD.isDeveloperBuild()) {
			loadRNAFile(URL_RNA);
		}
	}

	/**
	 * Reads the RNA tissue file
	 * @param source
	 * @throws IOException
	 */
	private void loadRNAFile(String source) throws IOException {
		File file = Cache.getLocalFile(source, source, true, false, false, false, "ProteinAtlas");
		BufferedReader reader = new BufferedReader(new InputStreamReader(FileTools.createInputStream(file)));
		try {
		String line = "";

		// skip header
		reader.readLine();

		while ((line = reader.readLine()) != null) {
			String[] parts = line.split("\t", -1); // -1 to keep zero length strings 

			String ensemblID = parts[0];
			String geneName = parts[1];
			String tissue = parts[3];
			double tmp = Utils.parseDouble(parts[4], 0.0);
		}
		} finally {
			reader.close();
		}
	}

	private void loadProteinFile(String source, Reliability minimalReliability) throws IOException {
		// Clearing both collections makes a repeated load replace earlier results instead of
		// adding to them.
		genesMap.clear();
		tissues.clear();

		File file = Cache.getLocalFile(source, source, true, false, false, false, "ProteinAtlas");
		BufferedReader reader = new BufferedReader(new InputStreamReader(FileTools.createInputStream(file)));
		try {
		String line = "";

		// skip header
		reader.readLine();

		Map<String, ExpressionTissue> tissuesMap = new HashMap<String, ExpressionTissue>();

		Map<String, String> correctionMap = getNameMappings();

		while ((line = reader.readLine()) != null) {
			// The -1 limit keeps trailing empty columns, so a row with blank final fields still
			// has index 5; a row needs at least six columns to be read.
			String[] parts = line.split("\t", -1); // -1 to keep zero length strings 

			// Gene    Gene name       Tissue  Cell type       Level   Reliability     Expression type Expression
			Reliability reliability = Reliability.getByName(parts[5]);

			// With minimum Approved (1), Approved, Supported and Validated rows are kept and
			// Uncertain (0) rows are skipped.
			if (minimalReliability.level <= reliability.level) {
				// Genes are keyed by the name column. The first row for a name fixes the Ensembl
				// id, and later rows with that name reuse the same gene.
				if (!genesMap.containsKey(parts[1])) {
					genesMap.put(parts[1], new ExpressionGene(parts[1], parts[0]));
				}
				ExpressionGene gene = genesMap.get(parts[1]);

				String tissueCategory = parts[2];

				// Numbered categories collapse into one parent. For example, "stomach 2" becomes
				// "stomach", so both numbered variants share a parent tissue.
				if (correctionMap.containsKey(tissueCategory)) {
					tissueCategory = correctionMap.get(tissueCategory);
				}

				// The key joins category and cell type with no separator, e.g. "stomach" +
				// "glandular cells" gives "stomachglandular cells". The parent is stored in the
				// same map under the bare category.
				String tissueName = tissueCategory + parts[3];
				if (!tissuesMap.containsKey(tissueName)) {
					if (!tissuesMap.containsKey(tissueCategory)) {
						tissuesMap.put(tissueCategory, new ExpressionTissue(tissueCategory));
					}
					ExpressionTissue parent = tissuesMap.get(tissueCategory);
					tissuesMap.put(tissueName, new ExpressionTissue(parent, parts[3]));
				}
				ExpressionTissue tissue = tissuesMap.get(tissueName);
				// Every kept row is counted here, whatever its expression level.
				tissue.addExpressedGene();

				ProteinAtlasLevel level = ProteinAtlasLevel.getByName(parts[4]);
				// Unknown and NotDetected rows still count toward the tissue above, but they
				// create no gene-to-tissue relation.
				if (level != ProteinAtlasLevel.Unknown && level != ProteinAtlasLevel.NotDetected) {
					gene.addRelation(tissue, level);
				}
			}
		}
		// The list holds both category parents and cell-type children, in hash map order.
		tissues.addAll(tissuesMap.values());

		} finally {
			reader.close();
		}
	}

	private Map<String, String> getNameMappings() {
		Map<String, String> map = new HashMap<String, String>();
		// merge numbered tissue categories
		map.put("soft tissue 1", "soft tissue");
		map.put("soft tissue 2", "soft tissue");
		
		map.put("stomach 1", "stomach");
		map.put("stomach 2", "stomach");
		
		map.put("endometrium 1", "endometrium");
		map.put("endometrium 2", "endometrium");
		
		// The two skin entries are not merged; each maps to its own exposure-specific category.
		map.put("skin 1", "skin (sun exposed)");
		map.put("skin 2", "skin (non sun exposed)");
		
		return map;
	}

	/**
	 * A fresh copy of the map values is built on each call.
	 */
	public List<ExpressionGene> getGenes() {
		return Collections.unmodifiableList(new ArrayList<ExpressionGene>(genesMap.values()));
	}

	@Override
	public List<ExpressionTissue> getTissues() {
		return Collections.unmodifiableList(tissues);
	}

	@Override
	protected Map<String, ExpressionGene> getGenesMap() {
		return genesMap;
	}

}
