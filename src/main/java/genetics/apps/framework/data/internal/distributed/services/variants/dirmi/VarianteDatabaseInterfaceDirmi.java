/*
 * Makes the variant database contract a java.rmi Remote interface so DIRMI can export it.
 */
package genetics.apps.framework.data.internal.distributed.services.variants.dirmi;

import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabase;

import java.rmi.Remote;

public interface VarianteDatabaseInterfaceDirmi extends VariantDatabase, Remote {
}
