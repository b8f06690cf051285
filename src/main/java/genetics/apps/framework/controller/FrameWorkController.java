package genetics.apps.framework.controller;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.data.internal.project.ProjectFactory;
import genetics.apps.framework.data.internal.updater.UpdaterCore;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.resources.network.lighthouse.GensearchLighthouse;
import genetics.lib.resources.network.tfc.TFCManager;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.IOException;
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

		// Closes the project, and so removes its lock, also when the program is ended from outside.
		Runtime.getRuntime().addShutdownHook(new Thread(this::exit, "Close project"));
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
		// Network services of this installation stop here, before the project closes.
		closeProject();
	}

	@Override
	public synchronized KnownVariants getKnownVariants() {
		if (knownVariants == null) {
			knownVariants = getProject().getVariants();
		}
		return knownVariants;
	}

	@Override
	public DistributedNetworkManager getNetworkManager() {
		return networkManager;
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
