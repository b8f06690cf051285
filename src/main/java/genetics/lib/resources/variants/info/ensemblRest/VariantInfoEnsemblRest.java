/*
 * Looks up annotations for one variant through the Ensembl REST service, with responses held in a
 * local cache keyed by query URL. getInformation first asks for the variants that overlap a
 * fixed-size bin around the position. If the variant has no ID, getCorrectVariant picks a matching
 * ID from that result. With an ID, it fetches the VEP record, has VariantsVEP.finalize reduce it
 * for the variant's allele, and copies SIFT, PolyPhen-2, clinical significance and population
 * frequency onto the variant. The fast and slow entry points differ only in the flag passed to the
 * cache.
 */
package genetics.lib.resources.variants.info.ensemblRest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import genetics.lib.data.genes.Transcript;
import genetics.lib.data.roi.Region;
import genetics.lib.resources.ensembl.rest.EnsemblRest;
import genetics.lib.resources.ensembl.rest.RestMirror;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.services.Biomart;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.resources.variants.info.VariantInfo;
import genetics.lib.resources.variants.info.ensembl.VariantInfoEnsembl;
import genetics.lib.resources.variants.info.ensemblRest.json.ColocatedVariantVEP;
import genetics.lib.resources.variants.info.ensemblRest.json.ColocatedVariantVEPAdapter;
import genetics.lib.resources.variants.info.ensemblRest.json.Variant;
import genetics.lib.resources.variants.info.ensemblRest.json.VariantDetail;
import genetics.lib.resources.variants.info.ensemblRest.json.VariantsVEP;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class VariantInfoEnsemblRest implements VariantInfo {
    private final Chromosome chromosome;
    private final String speciesName;
    private final RestMirror server;
    private final Gson gson;

    /**
     * Bin width in bases. Every position inside one bin builds the same overlap URL, so they share
     * one cached file.
     */
    private static final int REQUEST_BIN_SIZE = 200;

    public VariantInfoEnsemblRest(Chromosome chromosome) {
        this.chromosome = chromosome;
        this.speciesName = Biomart.getSpeciesName(chromosome.getSpecies());
        // Resolves the server for this chromosome's species and assembly version once, so every
        // query built below uses the same base URL.
        this.server = EnsemblRest.getMirrors(chromosome.getSpecies(), chromosome.getVersion());

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Colocated variants are read by a custom adapter because their clin_sig field can arrive
        // either as an array or as a single string.
        gsonBuilder.registerTypeAdapter(ColocatedVariantVEP.class, new ColocatedVariantVEPAdapter());
        this.gson = gsonBuilder.create();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void close() {
    }

    // Aligns the request to a fixed-size bin so nearby positions share one cached query
    private static Region getRequestRegion(int position, int length, boolean isIndel) {
        // Worked example: position 1234 gives temp 34, start 1200 and stop max(1400, 1200 +
        // length). A 300-base deletion therefore stretches the bin to 1500.
        int temp = position % REQUEST_BIN_SIZE;
        int start = position - temp;
        int stop = Math.max(start + REQUEST_BIN_SIZE, start + length);
        return new Region(start, stop);
    }

    private boolean getInformation(int position, VariantGensearch var, boolean fast) throws IOException {
        // Variants that are null or already annotated are skipped and the method returns false.
        if (var != null && !var.isAnnotated()) {
            int length = 1;
            if (var.isInsertion() || var.isDeletion()) {
                length = var.getLength();
            }
            Region requestRegion = getRequestRegion(position, length, var.isDeletion() || var.isInsertion());
            // The URL start is the bin start plus one, so bin 1200..1400 is requested as
            // "1201-1400".
            String query = server.getUrl() + "overlap/region/" + speciesName + "/" + chromosome.getName() + ":" + (requestRegion.getStart() + 1) + "-" + requestRegion.getStop() + "?feature=variation;feature=somatic_variation;content-type=application/json";

            boolean cachedInfo = false;
            // The overlap search runs only to find an ID; a variant that already carries one goes
            // straight to the VEP lookup.
            if (var.getID() == null || var.getID().isEmpty()) {
                try {
                    File file = Cache.getLocalFile(query, true, fast, "EnsemblRest");
                    if (file != null) {
                        cachedInfo = true;
                        BufferedReader reader = new BufferedReader(new FileReader(file));
                        try {
                            Variant[] variants = gson.fromJson(reader, Variant[].class);
                            if (variants != null) {
                                Variant variant = getCorrectVariant(variants, var);
                                if (variant != null) {
                                    var.setID(variant.getId());
                                }
                            } else {
                                Utils.warning("Could not parse variants from " + query);
                            }
                        } finally {
                            reader.close();
                        }
                    }
                } catch (IOException e) {
                    // The cached file is dropped before the error is rethrown, so the next call
                    // requests it again.
                    Cache.deleteCache(query, "EnsemblRest");
                    throw e;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Cache.deleteCache(query, "EnsemblRest");
                    //Parsing exception
                }
            }

            if (var.getID() != null && !var.getID().isEmpty()) {
                VariantsVEP vep = null;
                try {
                    // An I/O failure here is treated like a missing record: vep stays null and the
                    // return value becomes false.
                    vep = getVariantDetailsVEP(var.getID(), fast);
                } catch (IOException e) {
                }

                if (vep != null) {
                    String allele = var.getReality();
                    // A deletion is passed to finalize as an empty allele, which isSameAlelle
                    // matches against a "-" allele.
                    if (var.isDeletion()) {
                        allele = "";
                    }
                    vep.finalize(var.getID(), allele);

                    var.setSiftScore(vep.getSIFTScore());
                    var.setSiftPrediction(vep.getSift());
                    var.setPolyPhen2Score(vep.getPolyPhen2Score());
                    var.setPolyPhen2Prediction(vep.getPolyphen2());
                    var.setClinicalSignificance(vep.getClinicalSignificance());
                    var.setPopulationFrequency(vep.getMAF(), vep.getMAFSource());

                    // If the frequency stored on the variant reads back as -1, meaning no source
                    // matched, it is replaced with negative infinity and tagged Ensembl.
                    if (var.getMinorAlleleFrequency() == -1) {
                        var.setPopulationFrequency(Double.NEGATIVE_INFINITY, genetics.lib.resources.variants.data.Variant.MAFSource.Ensembl);
                    }
                } else {
                    cachedInfo = false;
                }
                var.setIdSource(getId());
            }
            // True only when the overlap file was read and then either no ID was found or the VEP
            // record was obtained. A variant that already had an ID always yields false.
            return cachedInfo;
        }
        return false;
    }

    @Override
    public boolean getInformationFast(int position, VariantGensearch base, List<Transcript> transcripts) {
        try {
            // Passes fast = true to every cache lookup. Any I/O failure is logged and reported as
            // false instead of being thrown.
            return getInformation(position, base, true);
        } catch (IOException e) {
            Utils.logException(e);
            return false;
        }
    }

    @Override
    public void getInformationSlow(int position, VariantGensearch var, List<Transcript> transcripts) throws IOException {
        // The cache is called with fast = false, and the boolean result is discarded.
        getInformation(position, var, false);
    }

    private VariantDetail getVariantDetails(String id, boolean fast) throws IOException {
        // Builds the single-variant URL and parses its cached response into one VariantDetail, or
        // returns null when the cache yields no file.
        String query = server.getUrl() + "variation/" + speciesName + "/" + id + "?content-type=application/json";
        File file = Cache.getLocalFile(query, true, fast, "EnsemblRest");
        if (file != null) {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            return gson.fromJson(reader, VariantDetail.class);
        }
        return null;
    }

    private VariantsVEP getVariantDetailsVEP(String id, boolean fast) throws IOException {
        // ExAC=1 asks VEP to include ExAC frequencies, which VariantVEP reads as exac_af.
        String query = server.getUrl() + "vep/" + speciesName + "/id/" + id + "?ExAC=1&content-type=application/json";
        File file = Cache.getLocalFile(query, true, fast, "EnsemblRest");
        if (file != null) {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                VariantsVEP[] variants = gson.fromJson(reader, VariantsVEP[].class);
                // An empty array means VEP knows no record for the ID; only the first record is
                // used.
                if (variants == null || variants.length == 0) {
                    return null;
                }
                return variants[0];
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
                System.out.println("QUERY : " + query);
                Cache.deleteCache(query, "EnsemblRest");
            } finally {
                reader.close();
            }
        }
        return null;
    }

    /**
     * A candidate must be valid, have the same reference and observed alleles, start or stop at
     * the variant's position, and have an ID without ":". Later candidates replace earlier ones
     * until the current best has an "rs" ID; from then on that ID is kept.
     */
    private Variant getCorrectVariant(Variant[] variants, VariantGensearch var) {
        Variant best = null;
        for (Variant variant : variants) {
            if (variant.isValid() && variant.isSame(var.getReference(), var.getReality()) &&
                    (variant.getStart() == var.getPosition() || variant.getStop() == var.getPosition()) &&
                    (best == null || !best.getId().startsWith("rs")) && (!variant.getId().contains(":"))) {
                best = variant;
            }
        }
        return best;
    }

    @Override
    public String getName() {
        return "Ensembl REST";
    }

    @Override
    public String getDetailsUrl() {
        return VariantInfoEnsembl.createDetailsUrl(chromosome, speciesName);
    }

    @Override
    public byte getId() {
        // Stored on each annotated variant through setIdSource.
        return 2;
    }
}
