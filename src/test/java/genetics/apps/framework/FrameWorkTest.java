/*
 * Runs the whole program end to end. Each test starts a separate JVM through run, with user.home
 * set to the temporary root and the working folder set to a fresh "work" folder, so the settings
 * file and any downloaded update land in temporary space. The test then checks the captured
 * console output and the files left behind. makeProject first creates an empty project file and
 * adds one patient to it through ProjectTools in its own JVM. Child and VariantsChild are the main
 * classes of those JVMs: they start FrameWork.main, walk the Swing component tree on the event
 * thread and print lines with fixed prefixes ("species:", "shown:", "variant:", "plugin:") that
 * the tests search for.
 */
package genetics.apps.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import genetics.apps.framework.gui.FrameWorkWindow;
import genetics.apps.framework.gui.VariantsDialog;
import genetics.apps.gnaty.GnatyTestFiles;
import genetics.lib.data.variants.KnownVariantsXML;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.gui.variants.list.VariantsModel;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import updateserver.UpdateServer;

/**
 * Starts the program through FrameWork.main in a child JVM whose home and working folder (the base
 * folder of the settings) are temporary, and reads what it shows.
 */
public class FrameWorkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Working folder of every child JVM; config reads the settings file framwork_config.xml from
	 * here, and a downloaded update is written here.
	 */
	private File work;
	/**
	 * Project file trio.ngs made by makeProject; its lock is the same path with ".lock" appended.
	 */
	private File project;
	/**
	 * Class path handed to each child JVM; the update test reassigns it before starting its child,
	 * swapping the compiled classes folder for a jar.
	 */
	private String classPath = System.getProperty("java.class.path");

	/**
	 * Runs FrameWork.main, then prints the registered species and what the main window shows, and
	 * closes the window.
	 */
	public static class Child {
		public static void main(String[] args) throws Exception {
			FrameWork.main(args);
			// An empty task run with invokeAndWait returns only after the events FrameWork.main
			// queued before it have run, so the frames looked up below already exist.
			SwingUtilities.invokeAndWait(() -> { });
			for (Species species : Species.getAllSpecies()) {
				System.out.println("species: " + species.getName());
			}
			// When no displayable FrameWorkWindow exists, only the species lines are printed,
			// which is all the tests run with -headless look for.
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof FrameWorkWindow && frame.isDisplayable()) {
					// the update offer comes from a background check; its download is asked for
					List<String> texts = waitFor(frame, "Version");
					// These texts are kept because the lock check after closing looks for the one
					// ending in ".ngs", the project path the window shows.
					texts.forEach(t -> System.out.println("shown: " + t));
					// The click runs on the event thread because doClick changes Swing state; the
					// second wait then polls until the "downloaded" message replaces the offer.
					SwingUtilities.invokeAndWait(() -> click(frame, "Download update"));
					waitFor(frame, "downloaded").forEach(t -> System.out.println("shown: " + t));
					// Closing goes through a WINDOW_CLOSING event so that the window's own close
					// handling runs; the update test expects this to remove the project lock.
					SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
					for (String text : texts) {
						if (text.endsWith(".ngs")) {
							System.out.println("locked after close: " + new File(text + ".lock").exists());
						}
					}
				}
			}
		}

		/**
		 * Polls every 100 ms for at most 100 tries (about ten seconds), collecting all visible
		 * texts afresh each time until one contains text. If the text never appears, the last
		 * collection is returned anyway, and the caller's assertions then fail on the missing
		 * line.
		 */
		private static List<String> waitFor(Frame frame, String text) throws Exception {
			List<String> texts = new ArrayList<>();
			for (int i = 0; i < 100 && texts.stream().noneMatch(t -> t.contains(text)); i++) {
				Thread.sleep(100);
				// Cleared before each pass because collect only appends and reads the whole tree
				// again.
				texts.clear();
				SwingUtilities.invokeAndWait(() -> collect(frame, texts));
			}
			return texts;
		}

		/**
		 * Clicks every showing button whose label equals text exactly, searching depth first;
		 * hidden buttons are skipped, and a matched button's own children are not searched.
		 */
		private static void click(Component component, String text) {
			if (component instanceof AbstractButton && component.isShowing() && text.equals(((AbstractButton) component).getText())) {
				((AbstractButton) component).doClick();
			} else if (component instanceof Container) {
				for (Component child : ((Container) component).getComponents()) {
					click(child, text);
				}
			}
		}

		/**
		 * Labels and buttons are read only while showing, but text fields are read whatever their
		 * visibility. The check for Container is a separate if, so the children of labels and
		 * buttons are visited too.
		 */
		private static void collect(Component component, List<String> texts) {
			if (component instanceof JLabel && component.isShowing()) {
				texts.add(((JLabel) component).getText());
			} else if (component instanceof AbstractButton && component.isShowing()) {
				texts.add(((AbstractButton) component).getText());
			} else if (component instanceof JTextField) {
				texts.add(((JTextField) component).getText());
			} else if (component instanceof JTree) {
				JTree tree = (JTree) component;
				// getRowCount counts only visible rows, so nodes under collapsed parents are not
				// listed; each row adds the toString of its last path component.
				for (int row = 0; row < tree.getRowCount(); row++) {
					texts.add(tree.getPathForRow(row).getLastPathComponent().toString());
				}
			}
			if (component instanceof Container) {
				for (Component child : ((Container) component).getComponents()) {
					collect(child, texts);
				}
			}
		}
	}

	/**
	 * Runs FrameWork.main, opens the variants of the alignment in the patients tree by a double
	 * click, then prints the variants and the variant information of the first one's popup.
	 */
	public static class VariantsChild {
		public static void main(String[] args) throws Exception {
			FrameWork.main(args);
			SwingUtilities.invokeAndWait(() -> { });
			// get throws when no FrameWorkWindow was created, and the child then ends with that
			// exception in the log.
			Frame window = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof FrameWorkWindow).findFirst().get();
			SwingUtilities.invokeAndWait(() -> {
				JTree tree = find(window, JTree.class);
				// getRowCount is read again on every pass, so rows revealed by an earlier
				// expansion are expanded as well; after that the last row is taken to be the
				// alignment node.
				for (int row = 0; row < tree.getRowCount(); row++) {
					tree.expandRow(row);
				}
				Rectangle alignment = tree.getRowBounds(tree.getRowCount() - 1);
				// A MOUSE_CLICKED event with a click count of 2 and button 1, placed 5 pixels
				// inside the row bounds, is handled as a double click on that row.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, alignment.x + 5, alignment.y + 5, 2, false, MouseEvent.BUTTON1));
			});
			// Runs as a second task so that whatever the double click queued on the event thread
			// runs first and the variants dialog can be found showing.
			SwingUtilities.invokeAndWait(() -> {
				Frame variants = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof VariantsDialog && f.isShowing()).findFirst().get();
				JTable table = find(variants, JTable.class);
				for (int row = 0; row < table.getRowCount(); row++) {
					// Prints the position, name and known columns; the test expects the stored
					// variant's marked type name in the known column, and "?" for a call that is
					// not stored.
					System.out.println("variant: " + table.getValueAt(row, VariantsModel.POS_INDEX) + " " + table.getValueAt(row, VariantsModel.NAME_INDEX) + " "
							+ table.getValueAt(row, VariantsModel.KNOWN_INDEX));
				}
				// A right click (button 3, popup trigger set) at 5,5 falls on the first row. The
				// first component of the popup it opens is a menu, and each of its entries is
				// printed as a plugin line.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
				for (Component item : ((JMenu) find(variants, JPopupMenu.class).getComponent(0)).getMenuComponents()) {
					System.out.println("plugin: " + ((JMenuItem) item).getText());
				}
			});
			// The child exits explicitly because the open dialog would keep the event thread, and
			// so the JVM, alive until run's 90 second limit.
			System.exit(0);
		}

		/**
		 * Depth-first search that returns the first component of the type, the starting component
		 * included; it returns null when there is none, so the callers above then throw
		 * NullPointerException.
		 */
		private static <T> T find(Component component, Class<T> type) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
	}

	@Before
	public void makeProject() throws Exception {
		work = tmp.newFolder("work");
		project = new File(tmp.newFolder("trio"), "trio.ngs");
		project.createNewFile();
		// The patient is added by a separate tool JVM, so every test starts from a project that
		// already holds one patient.
		String out = run(new String[0], "genetics.apps.framework.ProjectTools", "addPatient", project.getPath(), "--id", "P1", "--name", "Ann Example");
		// The tool must release its lock before exiting; otherwise the later FrameWork runs would
		// open the project read only.
		assertFalse(out, new File(project.getPath() + ".lock").exists());
	}

	/**
	 * Builds the command from the running JVM's java.home and class path, sets user.home to the
	 * temporary root and a local genetics.lighthouseAddress, then appends the extra -D properties,
	 * the main class and its arguments. A child still running after 90 seconds fails the test.
	 */
	private String run(String[] properties, String main, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", classPath, "-Duser.home=" + tmp.getRoot(), "-Dgenetics.lighthouseAddress=127.0.0.1"));
		command.addAll(Arrays.asList(properties));
		command.add(main);
		command.addAll(Arrays.asList(args));
		File log = tmp.newFile();
		// Output and errors go to one log file instead of a pipe, so the child can never block on
		// a full pipe while the test waits for it.
		Process process = new ProcessBuilder(command).directory(work).redirectErrorStream(true).redirectOutput(log).start();
		assertTrue("program did not end", process.waitFor(90, TimeUnit.SECONDS));
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	private String runFrameWork(String[] properties, String... args) throws Exception {
		return run(properties, Child.class.getName(), args);
	}

	private String config() throws Exception {
		return new String(Files.readAllBytes(new File(work, "framwork_config.xml").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void helpPrintsUsageAndStartsNothing() throws Exception {
		// -help comes before -project here; the test checks that the usage text is printed, that
		// no project is opened and that no settings file is written.
		String out = runFrameWork(new String[] { "-Djava.awt.headless=true" }, "-help", "-project", project.getPath());
		assertTrue(out, out.contains("Usage:") && out.contains("-project: Optional"));
		assertFalse(out, out.contains("opened"));
		assertFalse(new File(work, "framwork_config.xml").exists());
	}

	@Test
	public void headlessOpensNamedProjectAndRegistersSpeciesAndPlugins() throws Exception {
		File species = tmp.newFile("species.json");
		// Species id 3 with one chromosome; "species: Testus minor" is printed only if the
		// -species file was read and registered.
		Files.write(species.toPath(), ("[{\"id\":3,\"name\":\"Testus minor\",\"chromosomes\":[\"chr1\"],"
				+ "\"versions\":[{\"id\":1,\"shortName\":\"TM1\",\"longName\":\"Testus 1\",\"chromosomes\":{}}]}]").getBytes());
		File plugins = tmp.newFile("plugins.json");
		Files.write(plugins.toPath(), ("[{\"target\":\"Gene\",\"name\":\"GeneLink\",\"url\":\"http://127.0.0.1/g\"},"
				+ "{\"target\":\"Variant\",\"name\":\"VarLink\",\"url\":\"http://127.0.0.1/v\"}]").getBytes());

		String out = runFrameWork(new String[] { "-Djava.awt.headless=true" }, "-headless", "-project", project.getPath(),
				"-species", species.getPath(), "-infoPlugins", plugins.getPath());
		// The "\n" directly after the path makes sure nothing follows it on that line, unlike the
		// "(read only)" case.
		assertTrue(out, out.contains("Project trio opened: " + project.getAbsolutePath() + "\n"));
		assertTrue(out, out.contains("Patients: 1"));
		assertTrue(out, out.contains("species: Testus minor"));
		assertTrue(out, out.contains("Add gene plugin GeneLink") && out.contains("Add variant plugin VarLink"));
		assertFalse("the lock stays after the end", new File(project.getPath() + ".lock").exists());

		// without -project the last project of the settings opens
		assertTrue(config().contains(project.getAbsolutePath()));
		out = runFrameWork(new String[] { "-Djava.awt.headless=true" }, "-headless");
		// Splitting with limit -1 and subtracting one counts the occurrences, so exactly one
		// opening line is required.
		assertEquals(out, 1, out.split("Project trio opened: " + project.getAbsolutePath() + "\n", -1).length - 1);
	}

	@Test
	public void projectLockedByAnotherRunOpensReadOnlyAndKeepsItsLock() throws Exception {
		File lock = new File(project.getPath() + ".lock");
		// The lock holds content of another run; the child must open the project read only and
		// leave this file byte for byte unchanged.
		Files.write(lock.toPath(), "another-run\nbob".getBytes());
		String out = runFrameWork(new String[] { "-Djava.awt.headless=true" }, "-headless", "-project", project.getPath());
		assertTrue(out, out.contains("Project trio opened: " + project.getAbsolutePath() + " (read only)"));
		assertEquals("another-run\nbob", new String(Files.readAllBytes(lock.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void variantsOfAnAlignmentOfferTheVariantInformationPlugins() throws Exception {
		// Skipped without a display, because the child builds and clicks real windows.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File folder = tmp.newFolder("lab");
		File fasta = GnatyTestFiles.writeFasta(folder);
		File bam = GnatyTestFiles.writeBam(folder);
		Files.write(new File(folder, "references.xml").toPath(),
				("<references><reference species=\"Human\" version=\"hg19\" chromosome=\"chr1\" file=\"" + fasta + "\"/></references>").getBytes());
		File lab = new File(folder, "lab.ngs");
		Files.write(lab.toPath(), "<project><config><name>Lab</name></config><files><patients>patients.xml</patients><references>references.xml</references></files></project>".getBytes());
		File calls = new File(folder, "calls.vcf");
		Files.write(calls.toPath(), ("##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tS1\n"
				+ "chr1\t60\t.\tT\tG\t40\t.\tDP=12\tGT\t1/1\nchr1\t70\t.\tT\tA\t40\t.\tDP=12\tGT\t0/1\n").getBytes());
		run(new String[0], ProjectTools.class.getName(), "addPatient", lab.getPath(), "--id", "P1");
		run(new String[0], ProjectTools.class.getName(), "addAlignment", lab.getPath(), "--id", "P1", "--aln", bam.getPath(), "--var", calls.getPath());
		// The variant is stored at 59, while the VCF line and the expected table row say 60; the
		// test relies on these two matching as the same T>G call.
		VariantStored known = new VariantStored(59);
		known.setChromosome(Species.getSpecies("Human").getChromosome(0));
		known.setReference("T");
		known.setReality("G");
		known.setType(VariantGensearch.MarkedType.Mutation);
		new KnownVariantsXML(new File(folder, "variants.xml").getPath()).addGenericVariants(Collections.singletonList(known));
		File plugins = tmp.newFile("plugins.json");
		Files.write(plugins.toPath(), "[{\"target\":\"Variant\",\"name\":\"VarLink\",\"url\":\"http://127.0.0.1/v\"}]".getBytes());

		// -noUpgrade is passed, and the only plugin file names VarLink, so the popup must show the
		// built-in entry and the configured one.
		String out = run(new String[0], VariantsChild.class.getName(), "-noUpgrade", "-project", lab.getPath(), "-infoPlugins", plugins.getPath());
		assertTrue(out, out.contains("variant: 60 T>G " + VariantGensearch.MarkedType.Mutation.name));
		assertTrue(out, out.contains("variant: 70 T>A ?\n"));
		assertTrue(out, out.contains("plugin: Open in friend network\n") && out.contains("plugin: Open in VarLink\n"));
	}

	@Test
	public void windowShowsProjectPatientsWarningsAndUpdate() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File updates = tmp.newFolder("updates");
		// Serves the updates folder; its URL is written into update.xml as the download link and
		// handed to the child as genetics.serverURL.
		UpdateServer server = new UpdateServer(updates, 0);
		Files.write(new File(updates, "update.xml").toPath(), ("<update version=\"2\"><version>99.1</version><changelog>Faster</changelog>"
				+ "<downloads><file local=\"JAR\">" + server.getURL() + "new.jar</file></downloads></update>").getBytes());
		Files.write(new File(updates, "new.jar").toPath(), "next build".getBytes());
		// an update replaces the running jar, which the build names framework.jar
		File classes = new File(FrameWork.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = new File(tmp.getRoot(), "framework.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes.toPath())) {
			// Each regular file under the classes folder becomes a jar entry named by its relative
			// path, with '/' separators as jar entries require.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
			}
		}
		// The child then loads its classes from framework.jar, so an update has a jar to replace.
		classPath = classPath.replace(classes.getPath(), jar.getPath());
		String out;
		try {
			// A minimum of 100000000 makes the free-space warning certain to show in the project
			// folder.
			out = runFrameWork(new String[] { "-Dgenetics.serverURL=" + server.getURL() }, "-project", project.getPath(), "-minFreeMemory", "100000000");
		} finally {
			// The server is stopped in finally, so it also stops when run fails its 90 second
			// check.
			server.stop();
		}
		assertTrue(out, out.contains("shown: trio\n"));
		assertTrue(out, out.contains("shown: " + project.getParentFile().getAbsolutePath() + File.separator + "\n"));
		assertTrue(out, out.contains("shown: Ann Example\n"));
		assertTrue(out, out.contains("shown: Less than 100000000 GB free in the project folder"));
		assertTrue(out, out.contains("shown: Version 99.1 is available"));
		assertTrue(out, out.contains("shown: Download update\n"));
		assertTrue(out, out.contains("shown: Version 99.1 downloaded, restart to use it"));
		// The update is written into the working folder as framework.jar.new and holds exactly the
		// bytes the server sent.
		assertEquals("next build", new String(Files.readAllBytes(new File(work, "framework.jar.new").toPath()), StandardCharsets.UTF_8));
		assertTrue(out, out.contains("shown: " + project.getAbsolutePath() + "\n"));
		assertTrue("closing the window removes the lock", out.contains("locked after close: false"));
	}
}
