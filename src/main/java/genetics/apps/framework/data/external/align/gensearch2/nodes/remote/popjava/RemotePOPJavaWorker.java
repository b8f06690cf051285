package genetics.apps.framework.data.external.align.gensearch2.nodes.remote.popjava;

import ch.icosys.popjava.core.annotation.POPClass;
import ch.icosys.popjava.core.annotation.POPConfig;
import ch.icosys.popjava.core.annotation.POPObjectDescription;

import genetics.apps.framework.data.external.align.gensearch2.nodes.remote.interfaces.RemoteWorkerNodeInterface;

/**
 * Worker node handed out over POP-Java. It runs on the given host and keeps its data in the
 * given cache folder.
 */
@POPClass
public class RemotePOPJavaWorker implements RemoteWorkerNodeInterface {
	private String cacheFolder;

	public RemotePOPJavaWorker() {
	}

	@POPObjectDescription(localJVM = true, tracking = true, protocols = "ssl")
	public RemotePOPJavaWorker(@POPConfig(POPConfig.Type.URL) String host, String cacheFolder, @POPConfig(POPConfig.Type.UPNP) boolean useUPNP) {
		this.cacheFolder = cacheFolder;
	}
}
