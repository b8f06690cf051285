/*
 * Remote variant lookup contract implemented by the DIRMI and POP-Java endpoints, both delegating
 * to VariantDatabaseImpl with a caller context.
 */
package genetics.apps.framework.data.internal.distributed.services.variants;

import genetics.apps.framework.data.internal.distributed.services.variants.data.BeaconVariant;

import java.io.IOException;

public interface VariantDatabase {
    public int getDatabaseSize() throws IOException;
    BeaconVariant[] getVariantInstances(String species, int genomeVersion, int chromosome, int position, String simpleHGVS) throws IOException;
}
