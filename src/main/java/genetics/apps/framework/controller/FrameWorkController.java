package genetics.apps.framework.controller;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.apps.framework.data.internal.distributed.DistributedClient;
import genetics.apps.framework.data.internal.distributed.DistributedServerFactory;
import genetics.apps.framework.data.internal.distributed.DistributedServerFactory.Protocol;
import genetics.apps.framework.data.internal.distributed.base.dirmi.DistributedServerDirmi;
import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.data.internal.project.ProjectFactory;
import genetics.apps.framework.data.internal.updater.UpdaterCore;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.plugins.PluginFactory;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.network.RemoteGensearchNGS;
import genetics.lib.resources.network.lighthouse.GensearchLighthouse;
import genetics.lib.resources.network.lighthouse.GensearchNGSAccessPoint;
import genetics.lib.resources.network.lighthouse.GensearchNGSAccessPoint.ServiceType;
import genetics.lib.resources.network.tfc.TFCManager;
import genetics.lib.resources.variants.store.VariantInfoManager;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;

/**
 * Controller of the framework application. It holds the settings, the open project and the
 * networks of this installation, and tells its user interface which project is open.
 */
public class FrameWorkController implements FrameWorkControllerInterface {

	/** Identifies this run of the program, e.g. in project lock files */
	private static final String RUN_UUID = UUID.randomUUID().toString();

	private final boolean allowUpgrade;
	private final FrameWorkConfig config;
	private final DistributedNetworkManager networkManager;
	private Project project = null;
	private KnownVariants knownVariants = null;
	private FrameWorkGui gui = null;
	private UpdaterCore updater = null;
	private boolean serving = false;

	/**
	 * Loads the settings of this installation. The project is opened when it is first asked for,
	 * so a project named at start replaces the last one without opening it.
	 * 
	 * @param allowUpgrade whether this installation may update itself
	 */
	public FrameWorkController(boolean allowUpgrade) {
		this.allowUpgrade = allowUpgrade;
		config = new FrameWorkConfig();
		Cache.setCacheFolder(config.getCacheFolder());
		networkManager = new DistributedNetworkManager(GensearchLighthouse.getInstance(), new TFCManager());
		// Network services of this installation start here and stop in exit().
		startNetwork();

		// Closes the project, and so removes its lock, also when the program is ended from outside.
		Runtime.getRuntime().addShutdownHook(new Thread(this::exit, "Close project"));
	}

	/**
	 * Serves this installation over the protocols its settings provide, launches the lighthouse,
	 * which tells where it is served, and adds the remotes of the settings.
	 */
	private void startNetwork() {
		GensearchLighthouse lighthouse = networkManager.getLighthouse();
		try {
			if (config.provideDIRMI()) {
				DistributedServerFactory.startInstance(Protocol.DIRMI, this);
				lighthouse.addAccessPoint(new GensearchNGSAccessPoint(ServiceType.DIRMI, DistributedServerDirmi.DEFAULT_PORT));
				serving = true;
			}
			if (config.providePOPJava() && Utils.isPOPAvailable()) {
				DistributedServerFactory.startInstance(Protocol.POPJava, this);
				serving = true;
			}
		} catch (IOException e) {
			Utils.logException(e);
		}
		lighthouse.launch();
		for (String remote : config.getRemotes()) {
			try {
				lighthouse.addRemoteManually(remote, RemoteGensearchNGS.Type.Manual, lighthouse.getDefaultAccessPoints());
			} catch (UnknownHostException e) {
				Utils.logException(e);
			}
		}
	}

	/**
	 * @return whether this installation serves the network
	 */
	public boolean isServing() {
		return serving;
	}

	/**
	 * @return UUID of this run of the program, the same for every call
	 */
	public static String getUUID() {
		return RUN_UUID;
	}

	/**
	 * Sets the user interface and shows it the open project.
	 * 
	 * @param gui the main window or the console of the headless mode
	 */
	public void setGui(FrameWorkGui gui) {
		// opened before the interface is set, so that it is shown once
		Project open = getProject();
		this.gui = gui;
		gui.showProject(open);
	}

	@Override
	public FrameWorkConfig getConfig() {
		return config;
	}

	/**
	 * @return the open project; the last project of the settings when none was opened yet
	 */
	public synchronized Project getProject() {
		if (project == null) {
			openProject(config.getLastProject(0));
		}
		return project;
	}

	/**
	 * Closes the open project and opens the given one for writing. It becomes the last project of
	 * the settings and is shown by the user interface.
	 * 
	 * @param location project file or REST location
	 * @return false if the project could not be opened
	 */
	public synchronized boolean openProject(String location) {
		closeProject();
		try {
			project = ProjectFactory.createProject(location, getUserID(), false);
		} catch (IOException e) {
			Utils.logException(e);
			return false;
		}
		Utils.info("Opened project " + project.getProjectLocation() + (project.isReadOnly() ? " read only" : ""));
		config.setLastProject(project.getProjectLocation());
		if (gui != null) {
			gui.showProject(project);
		}
		return true;
	}

	/**
	 * Closes the open project, which saves it and removes its lock.
	 */
	private synchronized void closeProject() {
		if (project != null) {
			project.closeProject();
			project = null;
			knownVariants = null;
		}
	}

	/**
	 * Ends the work of the controller, when the window closes or the program is ended.
	 */
	public synchronized void exit() {
		// Network services of this installation stop here, before the project closes. Its own
		// sessions to remotes close first: with one open to itself, stopping the server waits on it.
		try {
			DistributedClient.close();
			DistributedServerFactory.stopServers();
		} catch (IOException e) {
			Utils.logException(e);
		}
		networkManager.getLighthouse().close();
		closeProject();
	}

	@Override
	public synchronized KnownVariants getKnownVariants() {
		if (knownVariants == null) {
			Project open = getProject();
			if (open != null) {
				knownVariants = open.getVariants();
			}
		}
		return knownVariants;
	}

	@Override
	public DistributedNetworkManager getNetworkManager() {
		return networkManager;
	}

	/**
	 * @param variants the variant database
	 * @param chromosome the current chromosome
	 * @return the plugins that look a variant up, with the search of the networks of this
	 *         installation
	 */
	public List<AbstractVariantsPlugin> getVariantInfoPlugins(VariantInfoManager variants, Chromosome chromosome) {
		return PluginFactory.createExternalVariantInfoPlugins(variants, chromosome, networkManager);
	}

	@Override
	public String getUserID() {
		return Utils.getUsername();
	}

	/**
	 * @return the updater of this installation with the update code of the settings, null if it may
	 *         not update itself
	 */
	public synchronized UpdaterCore getUpdater() {
		if (allowUpgrade && updater == null) {
			updater = new UpdaterCore();
			updater.setUpdateCode(config.getUpdateCode());
		}
		return updater;
	}
}
