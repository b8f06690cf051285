package genetics.lib.resources.network;

/**
 * Told by the lighthouse when a remote installation is found, changes or leaves
 */
public interface RemoteGensearchListener {
	public void remoteFound(RemoteGensearchNGS remote);

	public void remoteUpdated(RemoteGensearchNGS remote);

	public void remoteDisconnected(RemoteGensearchNGS remote);
}
