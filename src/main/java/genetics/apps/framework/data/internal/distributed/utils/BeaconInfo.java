/*
 * Collects one remote's answer to a beacon search: its contact details, the per-database results,
 * whether database access was granted and any exception raised while querying. getVariantCount and
 * getVariantType fold the per-database results into single values.
 */
package genetics.apps.framework.data.internal.distributed.utils;

import genetics.apps.framework.data.internal.distributed.services.variants.data.BeaconVariant;
import genetics.lib.resources.network.RemoteGensearchNGS;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.util.ArrayList;
import java.util.List;

public class BeaconInfo {

    /**
     * Null for answers gathered over TFC networks, where VariantsBeacon has no lighthouse remote
     * to attach.
     */
    private final RemoteGensearchNGS remote;
    private String institute = "";
    private String contact = "";
    private List<BeaconVariant> variants = new ArrayList<>();
    private Exception exception = null;
    private boolean hasDatabaseAccess = false;


    public BeaconInfo(RemoteGensearchNGS remote) {
        this.remote = remote;
    }

    public String getInstitute() {
        return this.institute;
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    public String getContact() {
        return this.contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * Totals the matches over all databases, e.g. counts 3 and 0 give 3; 0 when no variants were
     * set.
     */
    public int getVariantCount() {
        int count = 0;
        for(BeaconVariant var : this.variants)
            count += var.getCount();
        return count;
    }

    public void setVariants(List<BeaconVariant> variants) {
        this.variants = variants;
    }

    public Exception getException() {
        return this.exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Folds every type across all databases into one: null when there are none, the shared type
     * when all agree, and Other as soon as two differ, e.g. [A, A] gives A and [A, B] gives Other.
     */
    public VariantGensearch.MarkedType getVariantType() {
        VariantGensearch.MarkedType type = null;
        for(BeaconVariant var : this.variants)
            for(VariantGensearch.MarkedType t: var.getTypes())
                if(type==null) {
                    type = t;
                } else {
                    if(type != t) {
                        type = VariantGensearch.MarkedType.Other;
                    }
                }
        return type;
    }

    public RemoteGensearchNGS getRemote() {
        return this.remote;
    }

    public boolean hasDatabaseAccess() {
        return this.hasDatabaseAccess;
    }

    public void setDatabaseAccess(boolean hasDatabseAccess) {
        this.hasDatabaseAccess = hasDatabseAccess;
    }
}
