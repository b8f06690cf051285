/*
 * Exposes a DistributedServerImpl over Dirmi, and most calls simply forward to that wrapped
 * server. The two service accessors, getDatabase and getAligner, first ask the wrapped server
 * whether the current caller may use the service. The caller is identified through RMIUtils from
 * the controller's network manager. If allowed, each call hands back a newly built Dirmi-side
 * wrapper. getPort does not ask the wrapped server; it reports the class-wide DEFAULT_PORT.
 */
package genetics.apps.framework.data.internal.distributed.base.dirmi;

import genetics.apps.framework.controller.FrameWorkControllerInterface;
import genetics.apps.framework.data.external.align.gensearch2.nodes.remote.dirmi.RemoteDIRMIWorkerNode;
import genetics.apps.framework.data.internal.distributed.base.DistributedServer;
import genetics.apps.framework.data.internal.distributed.base.DistributedServerImpl;
import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabase;
import genetics.apps.framework.data.internal.distributed.services.variants.dirmi.VariantDatabaseDIRMI;
import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.apps.framework.data.internal.distributed.utils.RMIUtils;

import java.io.IOException;

import org.cojen.dirmi.SessionAware;

public class DistributedServerDirmi implements DistributedServer,SessionAware{

	/**
	 * Public, static and not final, so it can be reassigned; getPort returns whatever value it
	 * holds when called.
	 */
	public static int DEFAULT_PORT=9934;
	private final DistributedServerImpl baseServer;
	private final FrameWorkControllerInterface controller;
	private final DistributedNetworkManager networkManager;
	
	public DistributedServerDirmi(DistributedServerImpl baseServer,FrameWorkControllerInterface controller) {
		this.baseServer=baseServer;
		this.controller=controller;
		// Fetched once from the controller and kept for the object's life; it is used both to
		// resolve the caller's context and to build database wrappers.
		this.networkManager=controller.getNetworkManager();
		
	}
	
	@Override
	public int getPort() {
		
		return DEFAULT_PORT;
	}
	
	@Override
	public String getName() throws IOException {
		return this.baseServer.getName();
	}
	
	@Override
	public int getCPUs() throws IOException {
		return this.baseServer.getCPUs();
		
	}
	
	@Override
	public VariantDatabase getDatabase() throws IOException {
		
		// The right is checked again on every call for whoever is calling now; a refused caller
		// gets an IOException, never a null result.
		if (!sharesDatabase())
			throw new IOException("Access to database not allowed");
		
		
		// Each permitted call builds a new wrapper around the base server's database, so two calls
		// yield two distinct wrapper objects.
		return new VariantDatabaseDIRMI(baseServer.getDatabase(), networkManager);
		
	}
	
	@Override
	public RemoteDIRMIWorkerNode getAligner() throws IOException {
		if (!sharesAligner())
			throw new IOException("Access to aligner not allowed");
	
		
		
		// A new worker node is created from the controller on every permitted call; no instance is
		// reused.
		return new RemoteDIRMIWorkerNode(controller);
	}

	@Override
	public String getHostName() throws IOException {
		return
		this.baseServer.getHostName();
	}

	@Override
	public String getContact() throws IOException {
		return this.baseServer.getContact();
	}

	@Override
	public double getVersion() throws IOException {
		return this.baseServer.getVersion();
	}

	@Override
	public int getRAMSize() throws IOException {
		return this.baseServer.getRAMSize();
	}
	@Override
	public String ping(String challenge) throws IOException {
		return this.baseServer.ping(challenge);
	}
	@Override
	public String getUsername() throws IOException {
		return this.baseServer.getUsername();
	}
	@Override
	public String getInstitute() throws IOException {
		return this.baseServer.getInstitute();
	}
	@Override
	public boolean sharesDatabase() throws IOException {
		// The answer depends on the caller: RMIUtils derives the call context from the network
		// manager, so the same server can allow one caller and refuse another.
		return this.baseServer.sharesDatabase(RMIUtils.getCallContext(networkManager));
	}
	@Override
	public boolean sharesAligner() throws IOException {
		return this.baseServer.sharesAligner(RMIUtils.getCallContext(networkManager));
	}
	@Override
	public String getUUID() throws IOException {
		return
		this.baseServer.getUUID();
	}
	
}
