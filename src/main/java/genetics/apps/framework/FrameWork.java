/*
 * Reads the command-line options, registers any extra species and info plugins named there, and
 * then hands start-up to the Swing event thread. On that thread a process-wide handler for
 * uncaught exceptions is installed, and a FrameWork instance is built from the parsed flags. Its
 * launch sets up online and local logging, writes an environment report and checks the licence and
 * dongle. Only when both checks pass does it create the controller, open the optional start-up
 * project and attach either a command-line or a windowed interface. The species and plugin
 * registries are static and are filled before any of this runs.
 */
package genetics.apps.framework;

import ch.icosys.popjava.core.util.Configuration;

import com.google.gson.JsonSyntaxException;

import genetics.apps.framework.controller.FrameWorkController;
import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.gui.FrameWorkWindow;
import genetics.apps.framework.gui.cli.CLIGui;
import genetics.lib.data.drm.DRMChecker;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.variants.VariantGuiUtils;
import genetics.lib.gui.variants.plugins.GenePlugin;
import genetics.lib.gui.variants.plugins.InfoPlugin;
import genetics.lib.gui.variants.plugins.PluginLoader;
import genetics.lib.gui.variants.plugins.PluginType;
import genetics.lib.gui.variants.plugins.VariantPlugin;
import genetics.lib.plugins.PluginFactory;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.data.SpeciesLoader;
import genetics.lib.tools.CLITools;
import genetics.lib.tools.Config;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.OnlineLogger;
import genetics.lib.tools.Utils;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.cojen.dirmi.ClosedException;

public class FrameWork {
	private final boolean allowUpgrade;
	private final boolean fullScreen;
	
	/**
	 * Passed unchanged to the window; per the help text it is the free space in GB below which the
	 * user is warned.
	 */
	private final int minFreeMemory;
	private final boolean headless;
	/**
	 * An empty string means no project is opened at start-up, because launch only calls
	 * openProject when this is non-empty.
	 */
	private String project = "";

	private FrameWork(boolean allowUpgrade, boolean fullScreen, int minFreeMemory, boolean headless){
		this.allowUpgrade = allowUpgrade;
		this.fullScreen = fullScreen;
		this.minFreeMemory = minFreeMemory;
		this.headless = headless;
	}
	
	/**
	 * Must be called before launch, which reads the field only once.
	 */
	public void setStartupProject(String project){
		this.project = project;
	}
	
	
    private void startupWork() {
        FileTools.isExecutable(new File("framework.sh"));
        System.out.println();

    }


    /**
     * Memory is reported in MB by integer division by 1024*1024, so a 4294967296-byte maximum
     * prints as 4096MB. This runs after Utils.startLogging, so the report lands in the log that
     * was just opened.
     */
    private void logEnvironmentInfo(boolean allowUpgrade) {
        String os = System.getProperty("os.name").toLowerCase();
        Utils.info("**** Startup log ****");
        Utils.info("Max memory " + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "MB");
        Utils.info("Total memory " + (Runtime.getRuntime().totalMemory() / (1024 * 1024)) + "MB");
        Utils.info("Is upgradable " + allowUpgrade);
        Utils.info("OS: " + os);
        Utils.info("Is 64bit: " + Utils.is64Bit());
        Utils.info("Version: 6.632");
        Utils.info("Build: " + Config.BUILD);
        Utils.info("Java version " + Utils.getJavaVersion());
        Utils.info("Machine: " + Utils.getMachineName());
        Utils.info("Home directory: " + System.getProperty("user.home"));
        logJVMArguments();
        Utils.info("**** Application log ****");
    }

    /**
     * These are the options given to the JVM itself, such as -Xmx, not the program arguments that
     * main parses.
     */
    private void logJVMArguments() {
        Utils.info("JVM parameters :");
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> arguments = runtimeMxBean.getInputArguments();
        for (String argument : arguments) {
            Utils.info(argument);
        }
        Utils.info("");
    }

    private void launch() {
        // Developer builds switch on debug output in the POP-Java configuration before anything
        // else starts.
        if (Config.BUILD.isDeveloperBuild()) {
			Configuration.getInstance().setDebug(true);
			Configuration.getInstance().setDebugCombox(true);
        }
        // set php file which is used for logging
        String phpBugs = "gnsBug.php";
        String phpFeatures = "gnsLog.php";
        // Only the bug-report endpoint depends on the build type; every build uses the same
        // feature endpoint.
        if (Config.BUILD == Config.BuilType.ConferenceDemo) {
            phpBugs = "gnsBug_demo.php";
        } else if (Config.BUILD == Config.BuilType.PublicDemo){
            phpBugs = "gnsBug_pub.php";
        }
        OnlineLogger.setBugFile(phpBugs);
        OnlineLogger.setFeatureFile(phpFeatures);
        // A failure to open the log is recorded but does not stop start-up.
        try {
            Utils.startLogging();
        } catch (IOException ex) {
            Utils.logException(ex);
        }
        logEnvironmentInfo(allowUpgrade);
        // The look and feel is set before any window is created, so every component picks it up.
        SwingTools.setLF();

        startupWork();

        // check expiration date
        if (!DRMChecker.isBeforeEnd()) {
            JOptionPane.showMessageDialog(null, "This version of the application expired, please update your licence.", "Date expiration error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        } else if (DRMChecker.checkDongle(null)) {
            FrameWorkController controller = new FrameWorkController(allowUpgrade);
            // The project is opened before a GUI is attached to the controller.
            if (!project.isEmpty()) {
            	controller.openProject(project);
            }

        	//graphical user interface
            if (headless){
            	CLIGui gui = new CLIGui();
            	controller.setGui(gui);
            	// the headless mode keeps running only while it serves the network
            	if (!controller.isServing()) {
            		controller.exit();
            	}
        		
        	} else {
	        	// Building the window throws HeadlessException when no display is available; the
	        	// controller is then shut down rather than left without an interface.
	        	try {
	        	    Utils.info("Load GUI");
	                FrameWorkWindow gui = new FrameWorkWindow(controller, allowUpgrade, fullScreen, minFreeMemory);
	                controller.setGui(gui);
	        	} catch (HeadlessException e) {
	        	    Utils.warning("Can not run GensearchNGS in headless mode");
	        	    Utils.warning(e.getMessage());
	        	    controller.exit();
	            }
	        }
                
        	Utils.info("GensearchNGS loaded");
        }
    }


    private static void printHelp() {
        System.out.println("Usage:");
        System.out.println("java -jar framework.jar [-noUpgrade] [-help]");
        System.out.println("-noUpgrade: Optional, removes the ability to upgrade");
        System.out.println("-fullscreen: Optional, launch ");
        System.out.println("-species: Optional, specify json file containing species descriptions");
        System.out.println("-infoPlugins: Optional, specify json file containing gene and variant info plugins");
        System.out.println("-minFreeMemory: Optional, set minimum amount of free space in project folder (GB) before warning (5)");
        System.out.println("-project: Optional, specify which project to open at start");
        System.out.println("-headless: Optional, run GensearchNGS in headless mode (No GUI)");
        System.out.println("-help: Optional, shows this text and closes the framework");
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        if (Config.BUILD.isDeveloperBuild()) {
        }
        if (Utils.isMac()) {
            SwingTools.enableOSXQuitStrategy();
        }
        
        // The flag is inverted: passing -noUpgrade makes getOption return "true", which sets
        // allowUpgrade to false.
        boolean allowUpgrade = CLITools.getOption(args, "-noUpgrade", "false", ConfigOption.Type.BOOLEAN).equals("true") ? false : true;
        boolean headless = CLITools.getOption(args, "-headless", "false", ConfigOption.Type.BOOLEAN).equals("true") ? true : false;
        boolean fullScreen = CLITools.getOption(args, "-fullscreen", "false", ConfigOption.Type.BOOLEAN).equals("true") ? true : false;
        String speciesFiles = CLITools.getOption(args, "-species", "", ConfigOption.Type.STRING);
        String infoPlugins = CLITools.getOption(args, "-infoPlugins", "", ConfigOption.Type.STRING);
        String project = CLITools.getOption(args, "-project", "", ConfigOption.Type.STRING);
        // A value that does not parse as an integer falls back to 5.
        int minFreeMemory = Utils.parseInt(CLITools.getOption(args, "-minFreeMemory", "5", ConfigOption.Type.INTEGER), 5);
        
        // Help is checked after parsing but before any species or plugin loading, so -help exits
        // without touching those registries.
        if (CLITools.getOption(args, "-help", "false", ConfigOption.Type.BOOLEAN).equals("true")) {
            printHelp();
            return;
        }
        
        // Species and plugins are registered before run, so they are already in place when the
        // controller is created.
        if (!speciesFiles.isEmpty()) {
        	loadExternalSpecies(speciesFiles);
        }

        if (!infoPlugins.isEmpty()){
        	loadPlugins(infoPlugins);
        }
        
        run(allowUpgrade, fullScreen, minFreeMemory, headless, project);

    }


	private static void loadPlugins(String infoPlugins) {
		// Several files can be given, separated by the platform path separator; on Unix
		// "a.json:b.json" yields two files. Each file is loaded on its own, so a missing file is
		// logged and the loop moves on to the next one.
		String[] pluginFile = infoPlugins.split(File.pathSeparator);
		for (String file : pluginFile){
		    Utils.info("Load plugin file " + file);
			try {
				Map<PluginType, List<InfoPlugin<? extends Object>>> plugins = PluginLoader.loadPlugins(file);
				// Only entries under the Gene key that are GenePlugin instances reach
				// VariantGuiUtils, and only VariantPlugin instances under Variant reach
				// PluginFactory. Other entries are skipped silently.
				for (InfoPlugin<? extends Object> plugin : plugins.get(PluginType.Gene)){
					if (plugin instanceof GenePlugin){
						System.out.println("Add gene plugin " + plugin.getName());
						VariantGuiUtils.addPlugin((GenePlugin)plugin);
					}
			    }
				for (InfoPlugin<? extends Object> plugin : plugins.get(PluginType.Variant)){
					if (plugin instanceof VariantPlugin){
						System.out.println("Add variant plugin " + plugin.getName());
						PluginFactory.addPlugin((VariantPlugin)plugin);
					}
			    }
			} catch (FileNotFoundException e) {
				Utils.logException(e, false);
			}
		}
	}



	private static void loadExternalSpecies(String speciesFiles) {
		String[] speciesFile = speciesFiles.split(File.pathSeparator);
		for (String file : speciesFile){
		    Utils.info("Load species file " + file);
			try {
				// loadFile returns the whole list before any species is added, so a file that
				// fails to read or parse adds no species at all.
				for (Species species : SpeciesLoader.loadFile(file)){
					Species.addSpecies(species);
				}
			} catch (IOException e) {
				Utils.logException(e);
			} catch (JsonSyntaxException e){
				Utils.logException(e);
			}
		}
	}



	/**
	 * All start-up work runs on the event dispatch thread, and main returns as soon as the task is
	 * queued.
	 */
	private static void run(final boolean allowUpgrade, final boolean fullScreen, final int minFreeMemory, final boolean headless, final String project) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            	// Installed as the default handler, so it covers every thread that has no handler
            	// of its own.
            	Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					
					@Override
					public void uncaughtException(Thread t, Throwable e) {
						System.err.println("Exception thread " + t.getName());
						// known harmless errors are only printed, everything else is logged
						if (e.getClass().equals(ClosedException.class) || (e.getMessage() != null && e.getMessage().contains("sun.java2d.xr.XRSurfaceData"))
								|| (e.getMessage() != null && e.getMessage().contains("javax.swing.plaf.FontUIResource"))){
							e.printStackTrace();
						} else if (e.getStackTrace() != null  && e.getStackTrace().length > 0 && e.getStackTrace()[0].getClassName().contains("java.awt.Component$BltBufferStrategy")){
							e.printStackTrace();
						} else {
							Utils.logException(e);	
						}
					}
				});	
                // The instance is created and launched on this thread, after the handler is in
                // place.
                FrameWork framework = new FrameWork(allowUpgrade, fullScreen, minFreeMemory, headless);
                framework.setStartupProject(project);
                framework.launch();
            }
        });
    }
}
