package genetics.apps.framework.data.external.align.gensearch2.nodes.remote.interfaces;

import java.rmi.Remote;

/**
 * A worker node that a remote installation lends to align sequencing data. It is a Remote, so
 * it can be handed out over DIRMI as well as POP-Java.
 */
public interface RemoteWorkerNodeInterface extends Remote {
}
