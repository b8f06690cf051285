/*
 * Returns the EC2-backed cloud manager, or a CloudManagerFake when constructing it fails because a
 * class cannot be loaded.
 */
package genetics.lib.resources.cloud;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.lib.resources.network.lighthouse.GensearchLighthouse;
import genetics.lib.tools.Utils;

public class CloudFactory {

	public static CloudManager createCloud(FrameWorkConfig config, GensearchLighthouse lighthouse) {
		try {
			return new CloudManagerAmazon(config, lighthouse);
		} catch (NoClassDefFoundError e) {
			Utils.info("Cloud not initialize cloud manager, disabling cloud support");
			return new CloudManagerFake();
		}
	}

}
