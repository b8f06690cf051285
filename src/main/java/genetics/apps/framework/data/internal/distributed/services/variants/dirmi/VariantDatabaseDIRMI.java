/*
 * Exposes VariantDatabaseImpl over DIRMI. Each remote call derives a NetworkCallContext from the
 * current session's remote address through RMIUtils and the network manager, then forwards the
 * arguments unchanged. Callers not matched to a lighthouse remote still reach the implementation,
 * which applies the rights checks.
 */
package genetics.apps.framework.data.internal.distributed.services.variants.dirmi;

import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabaseImpl;
import genetics.apps.framework.data.internal.distributed.services.variants.data.BeaconVariant;
import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.apps.framework.data.internal.distributed.utils.RMIUtils;

import java.io.IOException;

import org.cojen.dirmi.SessionAware;

public class VariantDatabaseDIRMI implements VarianteDatabaseInterfaceDirmi,SessionAware {

    private final VariantDatabaseImpl impl;
    private final DistributedNetworkManager networkManager;

    public VariantDatabaseDIRMI(
            VariantDatabaseImpl impl,
            DistributedNetworkManager networkManager
    ) {
        this.impl = impl;
        this.networkManager = networkManager;
    }

    @Override
    public int getDatabaseSize() throws IOException {
        // The context is rebuilt on every call, since each call can come from a different session.
        return this.impl.getDatabaseSize(RMIUtils.getCallContext(this.networkManager));
    }

    @Override
    public BeaconVariant[] getVariantInstances(String species, int genomeVersion, int chromosome, int position, String change) throws IOException {
        return this.impl.getVariantInstances(RMIUtils.getCallContext(this.networkManager), species, genomeVersion, chromosome, position, change);
    }
}
