/*
 * Ties together the two ways this node reaches peers: lighthouse auto-discovery and TFC friend
 * networks held by the TFC manager. Either may be null; the lighthouse counts only while running
 * and TFC only while enabled, and queries check this before using them. Adding and removing nodes
 * works only for TFC networks. It also maps incoming IPs to lighthouse remotes for rights checks
 * and probes remotes' availability in parallel.
 */
package genetics.apps.framework.data.internal.distributed.utils;

import genetics.apps.framework.data.internal.distributed.DistributedClient;
import genetics.apps.framework.data.internal.distributed.NetworkCallContext;
import genetics.apps.framework.data.internal.distributed.base.DistributedServer;
import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.apps.framework.data.internal.distributed.rights.NetworkRightsManager;
import genetics.lib.resources.network.RemoteGensearchNGS;
import genetics.lib.resources.network.RemoteNode;
import genetics.lib.resources.network.lighthouse.GensearchLighthouse;
import genetics.lib.resources.network.tfc.RemoteTFC;
import genetics.lib.resources.network.tfc.TFCManager;
import genetics.lib.tools.search.SearchListener;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.NotImplementedException;

public class DistributedNetworkManager {

    /**
     * Holds this instance so the anonymous Runnable in checkRemotes can hand it to the listener.
     */
    private DistributedNetworkManager me = this;
    private final GensearchLighthouse lighthouse;
    private final TFCManager tfcManager;

    public static final Network AUTO_DISCOVERY_NETWORK = new Network("Auto discovery","AutoDiscoveryNetwork", Network.Type.Lighthouse);
    public static final Network MANUAL_NETWORK = new Network("Manual","ManualNetwork", Network.Type.Manual);


    public DistributedNetworkManager(
            GensearchLighthouse lighthouse,
            TFCManager tfcManager
    ) {
        this.lighthouse = lighthouse;
        this.tfcManager = tfcManager;
    }

    /**
     * The auto-discovery network comes first when the lighthouse is running, followed by every TFC
     * network.
     */
    public List<Network> getNetworks() {
        List<Network> networks = new ArrayList<>();
        if(isAutodiscoveryEnabled())
            networks.add(DistributedNetworkManager.AUTO_DISCOVERY_NETWORK);
        if(isTFCEnabled())
            networks.addAll(this.tfcManager.getNetworks());
        return networks;
    }

    public NetworkRightsManager getRightsManager() {
        return NetworkRightsManager.getInstance();
    }

    /**
     * The first lighthouse remote with the same IP string becomes the caller, tagged with the
     * auto-discovery network; an unmatched IP yields a fresh context with neither set.
     */
    public NetworkCallContext getCallContext(String ip) {
        NetworkCallContext context = new NetworkCallContext();
        for(RemoteGensearchNGS remote : lighthouse.getRemotes())
            if(remote.getIp().equals(ip)) {
                context.setSourceNetwork(DistributedNetworkManager.AUTO_DISCOVERY_NETWORK);
                context.setCaller(remote);
                break;
            }
        return context;
    }

    public GensearchLighthouse getLighthouse() {
        return this.lighthouse;
    }

    /**
     * Returns the auto-discovery network for any remote passed in.
     */
    public Network getNetworkForRemote(RemoteGensearchNGS remote) {
        return DistributedNetworkManager.AUTO_DISCOVERY_NETWORK;
    }

    /**
     * Networks of other types are ignored without error.
     */
    public void addNetwork(Network network) {
        if(network.getType() == Network.Type.TFC)
            this.tfcManager.addNetwork(network);
    }

    public void removeNetwork(Network network) {
        if(network.getType() == Network.Type.TFC)
            this.tfcManager.removeNetwork(network);
    }

    /**
     * A missing TFC manager counts as disabled, so callers need not check for null.
     */
    public boolean isTFCEnabled() {
        if(this.tfcManager == null)
            return false;
        return this.tfcManager.isTFCEnabled();
    }

    private boolean isAutodiscoveryEnabled() {
        return this.lighthouse != null && this.lighthouse.isLighthouseRunning();
    }

    public boolean isNetworkingEnabled() {
        return isTFCEnabled() || isAutodiscoveryEnabled();
    }

    public boolean hasNeighbours() {
        if(isNetworkingEnabled() && isAutodiscoveryEnabled() && this.lighthouse.getRemotes().size()>0)
            return true;
        return false;
    }

    /**
     * Manual networks, and types whose transport is disabled, give an immutable empty list.
     */
    public List<? extends RemoteNode> getNodes(Network network) {
        if(network.getType() == Network.Type.TFC) {
            if(isTFCEnabled())
                return this.tfcManager.getFriends(network);
        } else if(network.getType() == Network.Type.Lighthouse) {
            if(isAutodiscoveryEnabled())
                return this.lighthouse.getRemotes();
        }
        return Collections.emptyList();
    }

    public void addNode(Network network, String host, int port) {
        addNode(network, null,host,port);
    }

    /**
     * Only TFC networks with TFC enabled accept nodes; anything else throws
     * NotImplementedException. The certificate goes straight to the TFC manager, so the
     * three-argument overload passes null.
     */
    public void addNode(Network network, Certificate certificate, String host, int port) {
        if(network.getType() == Network.Type.TFC && isTFCEnabled()) {
            this.tfcManager.addFriend(network,certificate,host,port);
        } else {
            throw new NotImplementedException("Cannot add node for network of type "+network.getType());
        }
    }

    public void removeNode(RemoteNode node) {
        // TFC nodes must be RemoteTFC instances, since they are cast before removal.
        if (node.getNetwork().getType() == Network.Type.TFC && isTFCEnabled()) {
            this.tfcManager.removeFriend((RemoteTFC) node);
        } else {
            throw new NotImplementedException("Cannot remove node for network of type "+node.getNetwork().getType());
        }
    }

    public void checkRemotes(List<? extends RemoteNode> remotes, SearchListener<DistributedNetworkManager> listener) {
        // Up to ten remotes are probed at once. shutdown lets queued probes finish but does not
        // wait, so the method returns before results arrive and the listener is called on worker
        // threads.
        ExecutorService threadPoolConcurrent = Executors.newFixedThreadPool(10);

        for(RemoteNode remote:remotes)
            threadPoolConcurrent.execute(new Runnable(){
                @Override
                public void run() {
                    if (remote.getNetwork().getType() == Network.Type.TFC) {
                        DistributedNetworkManager.this.tfcManager.checkRemotesAvailability((RemoteTFC) remote);
                    } else {
                        try {
                            DistributedServer server = DistributedClient.connectTo((RemoteGensearchNGS) remote);
                            // Status is set to Offline first, so a ping returning anything else
                            // leaves it Offline; only an echo of "test" makes it Online, and an
                            // IOException marks it Error.
                            remote.setStatus(RemoteNode.LocalStatus.Offline);
                            if ("test".equals(server.ping("test")))
                                remote.setStatus(RemoteNode.LocalStatus.Online);
                        } catch (IOException e) {
                            e.printStackTrace();
                            remote.setStatus(RemoteNode.LocalStatus.Error);
                        }
                    }
                    // Each probe reports 0.5, whatever the number of remotes.
                    listener.searchProgress(me, 0.5);
                }
            });
        threadPoolConcurrent.shutdown();
    }


    public TFCManager getTFCManager() {
        return this.tfcManager;
    }
}
