package genetics.apps.framework.data.internal.distributed;

import ch.icosys.popjava.core.annotation.POPClass;

import genetics.apps.framework.data.internal.distributed.base.DistributedServer;
import genetics.apps.framework.data.internal.distributed.base.popjava.DistributedServerPOPJava;
import genetics.lib.resources.network.RemoteGensearchNGS;
import genetics.lib.resources.network.lighthouse.GensearchNGSAccessPoint;

import java.io.IOException;

import org.cojen.dirmi.Environment;
import org.cojen.dirmi.Session;
import org.cojen.dirmi.util.ThreadPool;

@POPClass(isDistributable = false)
public class DistributedClient {
    /**
     * One DIRMI environment is created on the first DIRMI connection and reused by later ones.
     */
    private static Environment environment;

    /**
     * Creates a connection to a DistributedServer by using the prefered access point
     *
     * @param remote user to connect to
     * @return {@link DistributedServer} connection to the server
     */
    public static DistributedServer connectTo(RemoteGensearchNGS remote) throws IOException {
        // A null remote returns null instead of throwing.
        if (remote == null)
            return null;
        GensearchNGSAccessPoint preferedAccessPoint = remote.getPreferedAccessPoint();
        if (preferedAccessPoint == null)
            throw new IOException("Remote " + remote.getHostname() + " has no valid access point");
        DistributedServerFactory.Protocol protocol;
        // Only DIRMI and POPJavaObject access points map to a protocol. Any other type throws a
        // RuntimeException, not an IOException.
        switch (preferedAccessPoint.getType()) {
        case DIRMI:
            protocol = DistributedServerFactory.Protocol.DIRMI;
            break;
        case POPJavaObject:
            protocol = DistributedServerFactory.Protocol.POPJava;
            break;
        default:
            throw new RuntimeException("Protocol " + preferedAccessPoint.getType() + " is not supported");
        }
        return connectTo(protocol, remote.getIp(), preferedAccessPoint.getPort());
    }

    /**
     * Create a connection to a Distributed server
     *
     * @param protocol Protocol to use for the server (POPJAVA, DIRMI)
     * @param remote   IP or domainname of the remote
     * @param port     port to attach to
     * @return Connection usable as a {@link DistributedServer}
     * @throws IOException if not possible to connect to the remote
     */
    public static DistributedServer connectTo(DistributedServerFactory.Protocol protocol, String remote, int port) throws IOException {
        switch (protocol) {
        case DIRMI:
            return connectToDirmi(remote, port);
        case POPJava:
            String accessPoint = "ssl://" + remote + ":" + port;
            return new DistributedServerPOPJava(accessPoint);
        default:
            throw new RuntimeException("Protocol " + protocol + " is unkown");
        }
    }

    /**
     * Closes the DIRMI sessions this installation opened to remotes.
     */
    public static synchronized void close() throws IOException {
        if (environment != null) {
            environment.close();
            environment = null;
        }
    }

    private static DistributedServer connectToDirmi(String url, int port) throws IOException {
        // Daemon threads: a connection to a remote does not keep the program from ending.
        if (environment == null)
            environment = new Environment(new ThreadPool(1000, true, "dirmi"));
        // Blocks until the session is connected. The first object the server sends on it is
        // received and cast to DistributedServer.
        Session session = environment.newSessionConnector(url, port).connect();
        try {
            return (DistributedServer)session.receive();
        } catch (IOException | RuntimeException e) {
            try {
                session.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }
}
