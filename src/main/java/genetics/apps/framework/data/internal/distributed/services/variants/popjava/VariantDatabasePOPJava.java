/*
 * Exposes VariantDatabaseImpl as a POP-Java object over SSL. Each call takes the caller's identity
 * from TFCUtils and forwards the arguments unchanged, so the rights checks in the implementation
 * see the TFC network and friendship status of the caller.
 */
package genetics.apps.framework.data.internal.distributed.services.variants.popjava;

import ch.icosys.popjava.core.annotation.POPClass;
import ch.icosys.popjava.core.annotation.POPConfig;
import ch.icosys.popjava.core.annotation.POPObjectDescription;
import ch.icosys.popjava.core.annotation.POPSyncConc;

import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabase;
import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabaseImpl;
import genetics.apps.framework.data.internal.distributed.services.variants.data.BeaconVariant;
import genetics.apps.framework.data.internal.distributed.utils.TFCUtils;

import java.io.IOException;

@POPClass
public class VariantDatabasePOPJava implements VariantDatabase {

    private VariantDatabaseImpl impl;

    /**
     * The empty constructor leaves impl null; only the two-argument constructor gives the object
     * something to delegate to.
     */
    public VariantDatabasePOPJava() {}
    @POPObjectDescription(localJVM = true, protocols = "ssl", tracking = true)
    public VariantDatabasePOPJava(
            VariantDatabaseImpl impl,
            @POPConfig(POPConfig.Type.UPNP) boolean useUPNP
    ) {
        this.impl = impl;
    }

    @POPSyncConc
    @Override
    public int getDatabaseSize() throws IOException {
        return this.impl.getDatabaseSize(TFCUtils.getCallContext());
    }

    @POPSyncConc
    @Override
    public BeaconVariant[] getVariantInstances(String species, int genomeVersion, int chromosome, int position, String change) throws IOException {
        return this.impl.getVariantInstances(TFCUtils.getCallContext(), species, genomeVersion, chromosome, position, change);
    }

}
