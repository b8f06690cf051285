package genetics.lib.resources.cloud;

import java.util.Collections;
import java.util.List;

/**
 * Cloud manager used when no cloud can be had: no cloud is configured or available, no node is
 * started and there is nothing to find or stop.
 */
public class CloudManagerFake implements CloudManager {

	@Override
	public void retrieveInstances() {
	}

	@Override
	public List<String> createInstances(CloudManagerAmazon.MachineType type, int count) {
		return Collections.emptyList();
	}

	@Override
	public void stopInstances(List<String> ips) {
	}

	@Override
	public void stopInstances() {
	}

	@Override
	public boolean isCloudConfigured() {
		return false;
	}

	@Override
	public boolean isCloudAvailable() {
		return false;
	}
}
