/*
 * Answers beacon queries against the local known-variant databases, with access gated by the
 * rights manager. A caller needs DATABASE_FEATURE to get any answer and CLASSIFICATION_FEATURE to
 * see real classification types; without the latter, matches are counted but their types are
 * masked. The remote endpoints build a NetworkCallContext for each call and pass it in.
 */
package genetics.apps.framework.data.internal.distributed.services.variants;

import genetics.apps.framework.data.internal.distributed.NetworkCallContext;
import genetics.apps.framework.data.internal.distributed.rights.NetworkFeature;
import genetics.apps.framework.data.internal.distributed.rights.NetworkRightsManager;
import genetics.apps.framework.data.internal.distributed.services.variants.data.BeaconVariant;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;

import java.util.Arrays;
import java.util.List;

public class VariantDatabaseImpl {
    public static final NetworkFeature DATABASE_FEATURE = new NetworkFeature("VarDB","Variant database", "Share classified local variants with friends",1);
    public static final NetworkFeature CLASSIFICATION_FEATURE = new NetworkFeature("VarClass","Share classfication", "Share classified local variants with friends",1);
    static {
        // Nests classification under the database feature, so getFeatures lists only the database
        // feature.
        VariantDatabaseImpl.DATABASE_FEATURE.addSubFeature(VariantDatabaseImpl.CLASSIFICATION_FEATURE);
    }

    private final List<KnownVariants> knownVariants;
    private final NetworkRightsManager rightsManager;

    public static List<NetworkFeature> getFeatures() {
        return Arrays.asList(VariantDatabaseImpl.DATABASE_FEATURE);
    }


    public VariantDatabaseImpl(List<KnownVariants> knownVariants, NetworkRightsManager rightsManager) {
        this.knownVariants = knownVariants;
        this.rightsManager = rightsManager;
    }


    /**
     * Sums the variant counts over every database; the context argument is not read.
     */
    public int getDatabaseSize(NetworkCallContext context) {
        int count = 0;
        for (KnownVariants vars:knownVariants){
            count += vars.getVariantsCount();
        }
        return count;
    }

    public BeaconVariant[] getVariantInstances(NetworkCallContext context, String speciesName, int genomeVersion, int chromosomeId, int position, String simpleHGVS) {
        // A caller without the database right gets an empty array rather than an exception, and
        // the attempt is logged with the caller.
        if(!this.rightsManager.canAccessFeature(DATABASE_FEATURE, context)) {
            Utils.log("Unauthorized access to database from " + context.getCaller());
            return new BeaconVariant[0];
        }
        Species species = Species.getSpecies(speciesName);
        Chromosome chromosome = species.getChromosome(chromosomeId,genomeVersion);
        // One BeaconVariant per local database, in list order, including databases with no match.
        BeaconVariant[] results = new BeaconVariant[knownVariants.size()];

        boolean sendMarkedTypes = this.rightsManager.canAccessFeature(CLASSIFICATION_FEATURE, context);

        for (int i=0;i<knownVariants.size();i++){
            KnownVariants db = knownVariants.get(i);

            BeaconVariant var = new BeaconVariant();
            var.setDatabaseID(db.getDatabaseID());
            // Example: with two databases where the first holds three matches and the second none,
            // results has two entries with counts 3 and 0.
            List<VariantStored> matchingVariants = db.findVariant(position, simpleHGVS, 0, chromosome);
            var.setCount(matchingVariants.size());
            VariantGensearch.MarkedType[] types = new VariantGensearch.MarkedType[matchingVariants.size()];
            // Without the classification right every match is still counted but reported as
            // NotMarked, so the caller learns how many instances exist but not their
            // classification.
            for(int loop=0; loop<types.length; loop++)
                if(sendMarkedTypes)
                    types[loop] = matchingVariants.get(loop).getType();
                else
                    types[loop] = VariantGensearch.MarkedType.NotMarked;
            var.setType(types);
            results[i] = var;
        }

        return results;
    }
}
