package genetics.apps.framework.data.internal.distributed;

import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.lib.resources.network.RemoteGensearchNGS;

/**
 * Wrapper class for the context of a network connection to determine which
features are allowed
 */
public class NetworkCallContext {
	/** Network the call originates from */
	private Network sourceNetwork;
	/** Caller of the service */
	private RemoteGensearchNGS caller;
	/** TRUE if caller is in the users friend list */
	private boolean directFriend;	
	/** TRUE if caller is localhost */
	private boolean isLocalhost;

	public Network getSourceNetwork() {
		return sourceNetwork;
	}
	public void setSourceNetwork(Network sourceNetwork) {
		this.sourceNetwork = sourceNetwork;
	}
	public RemoteGensearchNGS getCaller() {
		return caller;
	}
	public void setCaller(RemoteGensearchNGS caller) {
		this.caller = caller;
	}
	/**
	 * A context is valid only once a source network has been set.
	 */
	public boolean isValid() {
		return sourceNetwork != null;
	}
	/**
	 * A fresh context has no network, caller or flags, so isValid() is false.
	 */
	public static NetworkCallContext getInvalid() {
		return new NetworkCallContext();
	}
	public boolean isDirectFriend() {
		return directFriend;
	}
	public void setDirectFriend(boolean directFriend) {
		this.directFriend = directFriend;
	}
	public void setIsLocalhost(boolean isLocalhost) {
		this.isLocalhost = isLocalhost;
		
	}
	public boolean isLocalhost(){
	    return this.isLocalhost;
	}
}
