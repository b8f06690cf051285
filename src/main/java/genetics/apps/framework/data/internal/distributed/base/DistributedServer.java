/*
 * Declares the remote interface that protocol-specific servers expose over the network, extending
 * java.rmi.Remote. Every method declares IOException, so each call can fail on a broken connection
 * and callers must handle it. Callers can ask for host details, echo a ping, and check
 * sharesDatabase or sharesAligner before fetching the variant database or the remote aligner.
 */
package genetics.apps.framework.data.internal.distributed.base;

import genetics.apps.framework.data.external.align.gensearch2.nodes.remote.interfaces.RemoteWorkerNodeInterface;
import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabase;

import java.io.IOException;
import java.rmi.Remote;

public interface DistributedServer extends Remote {
    public int getPort() throws IOException;

    public String getUUID() throws IOException;

    public String getName() throws IOException;

    public String getHostName() throws IOException;

    public String getContact() throws IOException;

    public String getInstitute() throws IOException;

    public int getCPUs() throws IOException;

    public double getVersion() throws IOException;

    public int getRAMSize() throws IOException;

    public String ping(String message) throws IOException;

    public String getUsername() throws IOException;

    public boolean sharesDatabase() throws IOException;

    public VariantDatabase getDatabase() throws IOException;

    public boolean sharesAligner() throws IOException;

    public RemoteWorkerNodeInterface getAligner() throws IOException;
}
