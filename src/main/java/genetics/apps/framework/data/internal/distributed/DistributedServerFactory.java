package genetics.apps.framework.data.internal.distributed;

import ch.icosys.popjava.core.annotation.POPClass;
import ch.icosys.popjava.core.base.POPObject;

import genetics.apps.framework.controller.FrameWorkControllerInterface;
import genetics.apps.framework.data.internal.distributed.base.DistributedServer;
import genetics.apps.framework.data.internal.distributed.base.DistributedServerImpl;
import genetics.apps.framework.data.internal.distributed.base.dirmi.DistributedServerDirmi;
import genetics.apps.framework.data.internal.distributed.base.popjava.DistributedServerPOPJava;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cojen.dirmi.Environment;
import org.cojen.dirmi.SessionAcceptor;

@POPClass(isDistributable = false)
public class DistributedServerFactory {
    private static Environment environment;
    private static DistributedServerImpl baseServer;

    private DistributedServerFactory() {
    }

    public enum Protocol {
    DIRMI, POPJava
    };

    /**
     * Holds at most one running server per protocol until that server is stopped.
     */
    private final static Map<Protocol, DistributedServer> instances = new HashMap<Protocol, DistributedServer>();

    /**
     * Creates the base server for distributed credentials
     * 
     * @return {@link DistributedServerImpl} providing network credentials
     */
    synchronized private static DistributedServerImpl getDistributedServer(FrameWorkControllerInterface controller) {
        if (baseServer == null)
            baseServer = new DistributedServerImpl(controller);
        return baseServer;
    }

    /**
     * Start a distributed server and listen on a specific port
     * 
     * @param protocol to be used (POPJava, DIRMI)
     * @return the instance of the server
     * @throws IOException if the port cannot be used for the server
     */
    synchronized public static DistributedServer startInstance(Protocol protocol, FrameWorkControllerInterface controller) throws IOException {
        // A repeated start returns the running instance and ignores the given controller.
        if (instances.containsKey(protocol))
            return instances.get(protocol);

        DistributedServer server;
        switch (protocol) {
        case DIRMI:
            // DIRMI always listens on DistributedServerDirmi.DEFAULT_PORT.
            server = createDIRMIServer(DistributedServerDirmi.DEFAULT_PORT, controller);
            break;
        case POPJava:
            server = new DistributedServerPOPJava(
                    getDistributedServer(controller),
                    controller.getConfig().useUPNP());
            break;
        default:
            throw new RuntimeException("Protocol " + protocol + " is unkown");
        }
        instances.put(protocol, server);
        return server;
    }

    /**
     * Create a server listening on specific port
     * 
     * @param port to listen to
     * @return the server instance
     * @throws IOException if port is not available
     */
    private synchronized static DistributedServerDirmi createDIRMIServer(int port, FrameWorkControllerInterface controller) throws IOException {
        if (environment == null) {
            environment = new Environment();
        }
        DistributedServerDirmi server = new DistributedServerDirmi(getDistributedServer(controller), controller);
        // Every accepted session is handed this server, which is the object the client's receive()
        // gets.
        SessionAcceptor session = environment.newSessionAcceptor(port);
        session.acceptAll(server);
        return server;
    }

    /**
     * Stops all started POPJAVA and DIRMI servers and closes the sessions again
     * 
     * @throws IOException
     */
    synchronized public static void stopServers() throws IOException {
        for (DistributedServer server : new ArrayList<DistributedServer>(instances.values())) {
            stopServer(server);
        }
        // Clearing the map lets the next startInstance create fresh servers.
        instances.clear();
    }

    public synchronized static void stopServer(DistributedServer server) throws IOException {
        instances.values().remove(server);
        // Stopping a DIRMI server closes the whole shared environment. The next createDIRMIServer
        // builds a new one.
        if (server instanceof DistributedServerDirmi) {
            if (environment != null) {
                environment.close();
                environment = null;
            }
        } else if (server instanceof DistributedServerPOPJava) {
            // A POP-Java server is exited only when it is also a POPObject.
            if (server instanceof POPObject)
                ((POPObject)server).exit();
        }
    }
}
