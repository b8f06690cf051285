package genetics.apps.framework.controller;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.lib.data.variants.KnownVariants;

/**
 * What the distributed server needs from the running program: its settings, its user, the known
 * variants it shares and the networks it serves.
 */
public interface FrameWorkControllerInterface {

	/**
	 * @return settings of this installation
	 */
	FrameWorkConfig getConfig();

	/**
	 * @return name of the user running the program
	 */
	String getUserID();

	/**
	 * @return known variants of the open project
	 */
	KnownVariants getKnownVariants();

	/**
	 * @return manager of the networks this installation takes part in
	 */
	DistributedNetworkManager getNetworkManager();
}
