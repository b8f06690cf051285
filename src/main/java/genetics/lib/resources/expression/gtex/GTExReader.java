/*
 * Loads a tab-separated table of median expression values per gene and tissue, turns each gene's
 * row into discrete expression levels, and serves the result as an expression provider. The
 * constructor does all the loading. The header row defines the tissues, and each later row becomes
 * an ExpressionGene keyed by gene name, which the base class uses to annotate genes. Levels come
 * from each value's size relative to the row mean; only the not-detected threshold of 1 is fixed.
 */
package genetics.lib.resources.expression.gtex;

import genetics.lib.resources.expression.AbstractExpressionProvider;
import genetics.lib.resources.expression.data.ExpressionGene;
import genetics.lib.resources.expression.data.ExpressionTissue;
import genetics.lib.resources.expression.data.ProteinAtlasLevel;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @see AbstractExpressionProvider for details
 */
public class GTExReader extends AbstractExpressionProvider {

    private static final String URL = "https://data.example/gtex/GTEx_Analysis_2016-01-15_v7_RNASeQCv1.1.8_gene_median_tpm.gct.gz";
    private final List<GTExTissue> tissues = new ArrayList<>();
    /**
     * Keyed by the gene name column; a later row with the same name replaces the earlier gene.
     */
    private final Map<String, ExpressionGene> genes = new HashMap<>();

    public GTExReader() throws IOException {
        loadFile(URL);
    }
    
    private void loadFile(String source) throws IOException {
        // Resolves the source through the Cache helper into a local file before reading.
        File file = Cache.getLocalFile(source, true, false, "ProteinAtlas");
        
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
        String line = "";
        //Description line, can be skipped
        reader.readLine();
        //Number gene+number tissue are already known
        reader.readLine();
        
        String header = reader.readLine();
        String[] headerParts = header.split("\t", -1);
        Map<String, GTExTissue> parents = new HashMap<>();
        
        // Tissue columns begin at index 2, after the gene ID and name columns. Each title is split
        // at its first hyphen, e.g. "Brain - Cortex" gives parent "Brain" and tissue "Cortex"; a
        // title with no hyphen keeps its whole text as the tissue.
        for (int i = 2; i < headerParts.length; i++) {
            String name = headerParts[i];
            int splitIndex = name.indexOf("-");
            String parentName = "";
            String tissueName = "";
            if (splitIndex >= 0) {
                parentName = name.substring(0, splitIndex).trim();
                tissueName = name.substring(splitIndex + 1).trim();
            } else {
                tissueName = name;
            }
            
            // Titles without a group, such as "Whole Blood", fall under a shared "General" parent.
            if (parentName.isEmpty()) {
                parentName = "General";
            }
            
            // Each parent is created once per name, so all tissues of a group share one instance.
            if (!parents.containsKey(parentName)) {
                parents.put(parentName, new GTExTissue(parentName));
            }
            
            GTExTissue parent = parents.get(parentName);
            GTExTissue tissue = new GTExTissue(parent, tissueName);
            // A tissue's position in the list equals its column index minus 2, which the row loop
            // relies on.
            tissues.add(tissue);
        }
        
        // A single buffer sized to the tissue column count is reused for every row.
        double[] tpm = new double[tissues.size()];
        
        while ((line = reader.readLine()) != null) {
            String[] parts = line.split("\t", -1);
            
            // parts[1] is the gene name and parts[0] the ID, matching the constructor's (name, id)
            // order.
            ExpressionGene gene = new ExpressionGene(parts[1], parts[0]);
            
            for (int i = 2; i < parts.length; i++) {
                tpm[i - 2] = Utils.parseDouble(parts[i], 0.0);
            }
            
            ProteinAtlasLevel[] levels = determineExpressionLevels(tpm);
            for (int i = 2; i < parts.length; i++) {
                gene.addRelation(tissues.get(i - 2), levels[i - 2]);
            }
            
            genes.put(parts[1], gene);
            
        }
        
        // Parent tissues are appended only after all rows are read, so the column indexes used in
        // the loop point only at real tissue columns. The final list holds the column tissues
        // first, then the groups.
        tissues.addAll(parents.values());
        } finally {
            reader.close();
        }
    }
    
    /**
     * Maps one row of values to levels, index for index. Below 1 is NotDetected regardless of the
     * mean, above five times the row mean is High, below half the mean is Low, and anything else
     * is Medium. Example: nine tissues at 2 and one at 200 give a mean of 21.8, so 200 exceeds 109
     * and is High, while each 2 is under 10.9 and is Low.
     */
    private ProteinAtlasLevel[] determineExpressionLevels(double[] tpms) {
        ProteinAtlasLevel[] levels = new ProteinAtlasLevel[tpms.length];
        double[] tempTPMs = Arrays.copyOf(tpms, tpms.length);
        Arrays.sort(tempTPMs);
        double average = 0;
        for (double tpm : tpms) {
            average += tpm;
        }
        average /= tpms.length;
        
        boolean notDetected = true, expressedInAll = false;
        
        int enhancedTissues = 0;
        for (double tpm : tpms) {
            if (tpm < 1) {
                expressedInAll = false;
            } else {
                notDetected = true;
                if (tpm > 5 * average) {
                    enhancedTissues++;
                }
            }
        }
        
        double tissueEnriched = -1;
        if (tempTPMs[tempTPMs.length - 1] > 5 * tempTPMs[tempTPMs.length - 2]) {
            tissueEnriched = tempTPMs[tempTPMs.length - 1];
        }
        
        for (int i = 0; i < tpms.length; i++) {
            double value = tpms[i];
            // The NotDetected test comes first, so a value under 1 never becomes Low even when it
            // is below half the mean.
            if (value < 1) {
                levels[i] = ProteinAtlasLevel.NotDetected;
            } else if (value > 5 * average) {
                levels[i] = ProteinAtlasLevel.High;
            } else if (value < 0.5 * average) {
                levels[i] = ProteinAtlasLevel.Low;
            } else {
                levels[i] = ProteinAtlasLevel.Medium;
            }
        }
        
        return levels;
    }
    
    @Override
    public List<ExpressionTissue> getTissues() {
        // Callers get a read-only view that still reflects the internal list.
        return Collections.unmodifiableList(tissues);
    }

    @Override
    protected Map<String, ExpressionGene> getGenesMap() {
        return genes;
    }

    /**
     * Running this builds a reader, which loads and parses the whole file.
     */
    public static void main(String[] args) throws IOException {
        new GTExReader();
    }
}
