/*
 * Builds a NetworkCallContext for the DIRMI call on the current thread from the remote socket
 * address of its session.
 */
package genetics.apps.framework.data.internal.distributed.utils;

import genetics.apps.framework.data.internal.distributed.NetworkCallContext;
import genetics.lib.tools.Utils;

import java.net.InetSocketAddress;

import org.cojen.dirmi.SessionAccess;

public class RMIUtils {

    // Get caller IP with org.cojen.dirmi.SessionAccess.current().getRemoteAddress()
    public static NetworkCallContext getCallContext(DistributedNetworkManager networkManager) {
        try {
            // Only an InetSocketAddress yields an IP; any other address type, or an exception,
            // which is logged, falls through to NetworkCallContext.getInvalid().
            Object address = SessionAccess.current().getRemoteAddress();
            if(address != null && address instanceof InetSocketAddress) {
                InetSocketAddress ip = (InetSocketAddress) address;
                return networkManager.getCallContext(ip.getAddress().getHostAddress());
            }
        } catch(Exception e) {
            Utils.logException(e);
        }
        return NetworkCallContext.getInvalid();
    }
}
