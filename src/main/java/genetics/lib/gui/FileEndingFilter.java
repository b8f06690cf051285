package genetics.lib.gui;

import genetics.lib.tools.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter implementation for a set of given file endings (adaptable).
 */
public class FileEndingFilter extends FileFilter {

	private List<String> endings = new ArrayList<String>();

	/**
	 * Creates a new empty file ending filter.
	 */
	public FileEndingFilter() {
	}

	/**
	 * Creates a file ending filter for the given file endings.
	 * 
	 * @param endings
	 *            list of endings the accepted files should have
	 */
	public FileEndingFilter(List<String> endings) {
		// The given list is kept, not copied. The varargs constructor passes an Arrays.asList
		// list, which is fixed-size, so addFilter and reset throw UnsupportedOperationException on
		// such a filter.
		this.endings = endings;
	}

	/**
	 * Creates a file ending filter for the given file endings.
	 * 
	 * @param endings
	 *            list of endings the accepted files should have
	 */
	public FileEndingFilter(String... endings) {
		this(Arrays.asList(endings));
	}

	/**
	 * Adds a new file ending to this filter.
	 * 
	 * @param ending
	 *            file ending which the accepted files should have
	 */
	public void addFilter(String ending) {
		endings.add(ending);
	}

	/**
	 * Removes all filter options from this filter.
	 */
	public void reset() {
		endings.clear();
	}

	/**
	 * A filter without a file ending (= no filter) is like a folder selection
	 * without files.
	 * 
	 * @return <code>true</code> if this is a folder selector (no filter file
	 *         endings added), otherwise <code>false</code>
	 */
	public boolean isFolderSelector() {
		return endings.size() == 0;
	}

	@Override
	public boolean accept(File file) {
		// Directories always pass so the user can still navigate; with no endings every file
		// passes.
		if (file.isDirectory() || endings.size() == 0)
			return true;

		return FileTools.hasFileEnding(file.getAbsolutePath(), endings);
	}

	@Override
	public String getDescription() {
		// For ".txt" and ".csv" this yields "*.txt ,*.csv "; an empty list yields "".
		String desc = "";
		for (int i = 0; i < endings.size(); i++) {
			desc += "*" + endings.get(i) + " ";
			if (i != endings.size() - 1)
				desc += ",";
		}
		return desc;
	}
}
