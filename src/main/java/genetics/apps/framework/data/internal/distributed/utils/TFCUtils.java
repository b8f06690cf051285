/*
 * Builds a NetworkCallContext from the POP-Java caller of the current call, so it is meaningful
 * only on a thread serving such a call.
 */
package genetics.apps.framework.data.internal.distributed.utils;

import ch.icosys.popjava.core.PopJava;
import ch.icosys.popjava.core.util.POPRemoteCaller;

import genetics.apps.framework.data.internal.distributed.NetworkCallContext;
import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.lib.resources.network.RemoteGensearchNGS;

public class TFCUtils {
    public static NetworkCallContext getCallContext() {
        POPRemoteCaller caller = PopJava.getRemoteCaller();
        NetworkCallContext context = new NetworkCallContext();
        // A direct friend needs both a secure connection and a confidence link. The network gets
        // an empty display name and the caller's network as its identifier.
        context.setDirectFriend(caller.isSecure() && caller.isUsingConfidenceLink());
        Network network = new Network("",caller.getNetwork(), Network.Type.TFC);
        context.setCaller(new RemoteGensearchNGS(caller.getRemote(), 0.0, network));
        context.setSourceNetwork(network);

        return context;
    }

}
