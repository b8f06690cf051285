package genetics.apps.framework.data.external.align.gensearch2.nodes.remote.dirmi;

import genetics.apps.framework.controller.FrameWorkControllerInterface;
import genetics.apps.framework.data.external.align.gensearch2.nodes.remote.interfaces.RemoteWorkerNodeInterface;

import org.cojen.dirmi.SessionAware;

/**
 * Worker node handed out over DIRMI; it works for the installation of the given controller
 */
public class RemoteDIRMIWorkerNode implements RemoteWorkerNodeInterface, SessionAware {
	private final FrameWorkControllerInterface controller;

	public RemoteDIRMIWorkerNode(FrameWorkControllerInterface controller) {
		this.controller = controller;
	}
}
