/*
 * Publishes a DistributedServerImpl as a POP-Java object, forwarding most queries to it. Simple
 * queries are marked concurrent, while getDatabase and getAligner are marked mutex. The database
 * wrapper is built once in the full constructor and the same instance is returned to every
 * permitted caller. Each getAligner call instead starts a new worker and records it. This record
 * lets updateAccounting charge TFC usage to the database, to every worker handed out and to the
 * server itself.
 */
package genetics.apps.framework.data.internal.distributed.base.popjava;

import ch.icosys.popjava.core.PopJava;
import ch.icosys.popjava.core.annotation.POPClass;
import ch.icosys.popjava.core.annotation.POPConfig;
import ch.icosys.popjava.core.annotation.POPObjectDescription;
import ch.icosys.popjava.core.annotation.POPPrivate;
import ch.icosys.popjava.core.annotation.POPSyncConc;
import ch.icosys.popjava.core.annotation.POPSyncMutex;
import ch.icosys.popjava.core.base.POPObject;

import genetics.apps.framework.data.external.align.gensearch2.nodes.remote.popjava.RemotePOPJavaWorker;
import genetics.apps.framework.data.internal.distributed.base.DistributedServer;
import genetics.apps.framework.data.internal.distributed.base.DistributedServerImpl;
import genetics.apps.framework.data.internal.distributed.services.variants.popjava.VariantDatabasePOPJava;
import genetics.apps.framework.data.internal.distributed.utils.TFCUtils;
import genetics.lib.resources.network.tfc.TFCAccounting;
import genetics.lib.resources.network.tfc.TFCManager;
import genetics.lib.tools.Cache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@POPClass
public class DistributedServerPOPJava implements DistributedServer {

	private DistributedServerImpl baseServer;
	private VariantDatabasePOPJava database;
	/**
	 * Grows by one on each successful getAligner call; no code here removes entries, so
	 * updateAccounting covers every worker ever handed out.
	 */
	private List<RemotePOPJavaWorker> alignerInstances=new ArrayList<RemotePOPJavaWorker>();
	private final boolean useUPNP;
	/**
	 * Leaves baseServer and database unset and fixes useUPNP to false; only the two-argument
	 * constructor fills the delegate fields.
	 */
	public DistributedServerPOPJava()
	{
		useUPNP=false;
		
	}
	/**
	 * The only constructor that sets baseServer and database; the database wrapper gets the same
	 * UPNP flag later passed to every aligner worker.
	 */
	@POPObjectDescription(url="localhost",localJVM = true, tracking=true,protocols="ssl")
	public DistributedServerPOPJava(DistributedServerImpl baseServer,@POPConfig(POPConfig.Type.UPNP) boolean useUPNP) throws IOException
	{
	
		this.baseServer=baseServer;
		this.useUPNP=useUPNP;
		this.database=new VariantDatabasePOPJava(baseServer.getDatabase(), useUPNP);
		
	}
	
	public DistributedServerPOPJava(@POPConfig(POPConfig.Type.ACCESS_POINT)String remoteAccessPoint){
		// Chains to the no-argument constructor, so baseServer and database stay unset and useUPNP
		// is false.
		this();
		
		
	}
	@Override
	@POPSyncConc
	public int getPort() {
		// Takes the port of the first access point POP-Java reports for this object; an empty list
		// would make get(0) throw IndexOutOfBoundsException.
		return PopJava.getAccessPoint(this).get(0).getPort();
	}
	@Override
	@POPSyncConc
	public String getName() throws IOException {
		return this.baseServer.getName();
	}
	@Override
	@POPSyncConc
	public int getCPUs() throws IOException {
		return this.baseServer.getCPUs();
		
	}
	@Override
	@POPSyncMutex
	public VariantDatabasePOPJava getDatabase() throws IOException {
		// The caller is resolved through TFCUtils for each call; a permitted caller receives the
		// shared wrapper built in the constructor.
		if (!sharesDatabase())
			throw new IOException("Access to database not allowed");
		
		
		return this.database;
		
	}
	@Override
	@POPSyncMutex
	public RemotePOPJavaWorker getAligner() throws IOException {
		if (!sharesAligner())
			throw new IOException("Access to aligner not allowed");
		// The worker is started on localhost with the absolute path of the cache folder and this
		// server's UPNP flag.
		RemotePOPJavaWorker aligner=new RemotePOPJavaWorker("localhost", new File(Cache.getCacheFolder()).getAbsolutePath(),useUPNP);
		// Recorded before returning so that later accounting updates include this worker.
		alignerInstances.add(aligner);
		return aligner;
	}
	@Override
	@POPSyncConc
	public String getHostName() throws IOException {
		return
		this.baseServer.getHostName();
	}
	@Override
	@POPSyncConc
	public String getContact() throws IOException {
		return this.baseServer.getContact();
	}
	@Override
	@POPSyncConc
	public double getVersion() throws IOException {
		return this.baseServer.getVersion();
	}
	@Override
	@POPSyncConc
	public int getRAMSize() throws IOException {
		return this.baseServer.getRAMSize();
	}
	@Override
	@POPSyncConc
	public String ping(String challenge) throws IOException {
		return this.baseServer.ping(challenge);
	}
	@Override
	@POPSyncConc
	public String getUsername() throws IOException {
		return this.baseServer.getUsername();
	}
	@Override
	@POPSyncConc
	public String getInstitute() throws IOException {
		return this.baseServer.getInstitute();
	}
	@Override
	@POPSyncConc
	public boolean sharesDatabase() throws IOException {
		// TFCUtils supplies the context of the current caller, so the result can differ between
		// callers of the same object.
		return this.baseServer.sharesDatabase(TFCUtils.getCallContext());
	}
	@Override
	@POPSyncConc
	public boolean sharesAligner() throws IOException {
		return this.baseServer.sharesAligner(TFCUtils.getCallContext());
	}
	@Override
	@POPSyncConc
	public String getUUID() throws IOException {
		return
		this.baseServer.getUUID();
	}

	@POPPrivate
	public void updateAccounting(TFCAccounting accounting) {
		// Charges the same accounting record first to the database, then to each recorded aligner,
		// then to this server. Each cast to POPObject throws ClassCastException if the object is
		// not one at runtime.
		TFCManager.updateTFCUsage(POPObject.class.cast(this.database), accounting);
		for (RemotePOPJavaWorker usedAligner : alignerInstances)
			TFCManager.updateTFCUsage(POPObject.class.cast(usedAligner), accounting);
		
		TFCManager.updateTFCUsage(POPObject.class.cast(this),accounting);
		
		
	}

	
	
	
	
}
