package genetics.lib.resources.cloud;

import java.util.List;

/**
 * Starts, finds and stops remote nodes of this installation in a cloud. Started nodes are added
 * to the lighthouse as cloud remotes.
 */
public interface CloudManager {

	/**
	 * Adds the running nodes of this installation to the lighthouse
	 */
	public void retrieveInstances();

	/**
	 * Starts new nodes
	 * 
	 * @param type machine type of the nodes
	 * @param count number of nodes
	 * @return public addresses of the started nodes, empty if none could be started
	 */
	public List<String> createInstances(CloudManagerAmazon.MachineType type, int count);

	/**
	 * Stops the nodes with the given public addresses
	 * 
	 * @param ips addresses of the nodes, null for all nodes of this installation
	 */
	public void stopInstances(List<String> ips);

	/**
	 * Stops all cloud remotes known to the lighthouse
	 */
	public void stopInstances();

	/**
	 * @return true if the settings name a cloud account
	 */
	public boolean isCloudConfigured();

	/**
	 * @return true if a cloud can be used at all
	 */
	public boolean isCloudAvailable();
}
