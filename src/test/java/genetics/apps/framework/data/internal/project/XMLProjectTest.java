/*
 * Tests the lock file that XMLProject keeps beside the project file. Opening a project writes the
 * run id from FrameWorkController and the user name, each on its own line, and closing deletes the
 * lock again. A lock from another run makes the project read-only and names the locking user, and
 * on close both the project file and that lock are left untouched. A lock 21 hours old is taken
 * over as if it were missing.
 */
package genetics.apps.framework.data.internal.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import genetics.apps.framework.controller.FrameWorkController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The lock beside the project file: "project.ngs.lock" holding the id of the program run and the
 * user.
 */
public class XMLProjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both fields are set again before each test; lock is only a path, and no file exists there
	 * until a test or the project creates one.
	 */
	private File file;
	private File lock;

	@Before
	public void createProject() throws Exception {
		file = tmp.newFile("project.ngs");
		Files.write(file.toPath(), "<project><config><name>Demo</name></config><files><patients>patients.xml</patients></files></project>".getBytes(StandardCharsets.UTF_8));
		lock = new File(tmp.getRoot(), "project.ngs.lock");
	}

	@Test
	public void ownLockIsTakenAndRemovedOnClose() throws Exception {
		XMLProject project = new XMLProject(file.getPath(), "ann", false);
		assertFalse(project.isReadOnly());
		// The lock content is exactly the run id, a newline and the user, with no trailing
		// newline.
		assertEquals(FrameWorkController.getUUID() + "\nann", new String(Files.readAllBytes(lock.toPath()), StandardCharsets.UTF_8));
		project.setName("Renamed");
		project.closeProject();
		assertFalse(lock.exists());
		// The one-argument constructor reopens the file to check that the rename reached it.
		assertEquals("Renamed", new XMLProject(file.getPath()).getName());
	}

	@Test
	public void lockOfAnotherProgramKeepsTheProjectReadOnly() throws Exception {
		// A lock with a different run id, written before the project is opened.
		Files.write(lock.toPath(), "other-run\nbob".getBytes(StandardCharsets.UTF_8));
		XMLProject project = new XMLProject(file.getPath(), "ann", false);
		assertTrue(project.isReadOnly());
		assertEquals("bob", project.getLockingUser());
		project.setName("Renamed");
		project.closeProject();
		assertTrue(lock.exists());
		// The read-only project drops the rename when it closes.
		assertEquals("Demo", new XMLProject(file.getPath()).getName());
	}

	@Test
	public void expiredLockIsTakenOver() throws Exception {
		Files.write(lock.toPath(), "other-run\nbob".getBytes(StandardCharsets.UTF_8));
		// Dated 21 hours back (21 × 60 × 60 × 1000 ms), so the lock is old enough to be taken
		// over.
		lock.setLastModified(System.currentTimeMillis() - 21L * 60 * 60 * 1000);
		XMLProject project = new XMLProject(file.getPath(), "ann", false);
		assertFalse(project.isReadOnly());
		project.closeProject();
		assertFalse(lock.exists());
	}
}
