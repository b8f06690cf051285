/*
 * Helpers that collect project files for searches and open each one as an XML-backed project.
 * Project files come from two places: the `.ngs` files directly inside given folders, and the
 * project paths listed in known-variants XML files. Both sources feed a `Set<File>`, so a file
 * found twice is opened once. `getProjectRoots` builds the folder list from a controller's current
 * project and its list of recent projects, to be passed to the folder-based loaders.
 */
package genetics.lib.tools.search;

import genetics.apps.framework.controller.FrameWorkController;
import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.data.internal.project.XMLProject;
import genetics.lib.data.variants.KnownVariantsXML;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchUtils {

  /**
   * Scans each folder one level deep (`listFiles` does not recurse) and keeps regular files whose
   * name ends in `.ngs`; a null entry aborts the whole call, while a missing or non-directory
   * folder is only warned about and skipped.
   */
  private static Set<File> getProjectFiles(File... folders) throws IOException {
    Set<File> files = new HashSet<>();
    for (File folder : folders) {
      if (folder == null) {
        throw new IOException(folder + " is not a folder");
      }
      if (folder.exists() && folder.isDirectory()) {
        for (File file : folder.listFiles()) {
          if (file != null && file.isFile() && file.getName().endsWith(".ngs")) {
            files.add(file);
          }
        }
      } else {
        Utils.warning(folder + " could not be opened");
      }
    }
    return files;
  }
  
  /**
   * Reads each variants XML file and collects the project paths it lists; null entries throw,
   * unreadable or missing files are warned about and skipped.
   */
  private static Set<File> getProjectFilesFromVariants(File... variantFiles) throws IOException {
    Set<File> files = new HashSet<>();
    for (File file : variantFiles) {
      if (file == null) {
        throw new IOException(file + " is not a folder");
      }
      if (file.exists() && file.isFile()) {
        KnownVariantsXML variants = new KnownVariantsXML(file);
        for (String projectFile : variants.getProjectFiles()) {
          // Paths are kept as written in the XML, so a relative entry is resolved later against
          // the working directory.
          files.add(new File(projectFile));
        }
      } else {
        Utils.warning(file + " could not be opened");
      }
    }
    return files;
  }
  
  public static List<Project> getProjectsFromVariants(File... variantFiles) throws IOException {
    List<Project> projects = new ArrayList<>();
    Set<File> projectFiles = getProjectFilesFromVariants(variantFiles);
    for (File file : projectFiles) {
      Project project = new XMLProject(file.getAbsolutePath());
      projects.add(project);
    }
    return projects;
  }

  public static List<Project> getKnownProjects(File... folders) throws IOException {
    List<Project> projects = new ArrayList<>();
    Set<File> projectFiles = getProjectFiles(folders);
    for (File file : projectFiles) {
      Project project = new XMLProject(file.getAbsolutePath());
      projects.add(project);
    }
    return projects;
  }
  
  /**
   * `File` equality compares path strings, so the merge drops only duplicates spelled the same
   * way; the same project reached by a relative and an absolute path is opened twice.
   */
  public static List<Project> getProjects(List<File> folders, List<File> variants) throws IOException {
    List<Project> projects = new ArrayList<>();
    Set<File> projectFiles = getProjectFiles(folders.toArray(new File[0]));
    projectFiles.addAll(getProjectFilesFromVariants(variants.toArray(new File[0])));
    for (File file : projectFiles) {
      Project project = new XMLProject(file.getAbsolutePath());
      projects.add(project);
    }
    return projects;
  }
  
  /**
   * Deduplicates by absolute path string, so `/data/a/p1.ngs` and `/data/a/p2.ngs` among recent
   * projects yield `/data/a` once.
   */
  public static File[] getProjectRoots(FrameWorkController controller) {
    Set<String> projectFolders = new HashSet<String>();
    projectFolders.add(new File(controller.getProject().getFolder()).getAbsolutePath());
    for (int i = 0; i < controller.getConfig().getProjects(); i++) {
      String file = controller.getConfig().getLastProject(i);
      // Skips empty recent-project slots and bare file names with no parent directory.
      if (!file.isEmpty() && new File(file).getParentFile() != null) {
        projectFolders.add(new File(file).getParentFile().getAbsolutePath());
      }
    }
    String[] f = projectFolders.toArray(new String[0]);
    File[] folders = new File[f.length];
    for (int i = 0; i < folders.length; i++) {
      folders[i] = new File(f[i]);
    }
    return folders;
  }
}
