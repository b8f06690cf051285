package genetics.lib.gui;

import genetics.apps.framework.interfaces.DataUpdatedListener;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * A file chooser button, which will open a file / folder selector dialog after
 * clicking this button.
 */
public class FileChooser extends JButton {

	/**
	 * Code inside the anonymous action reaches the button through this field, because "this" there
	 * is the action itself.
	 */
	private FileChooser me = this;
	private JTextField text;
	private DataUpdatedListener<FileChooser> listener;
	/**
	 * Static, so the folder last chosen or passed to a constructor is shared by every FileChooser
	 * and is where the next dialog starts.
	 */
	private static File folder = new File(".");
	private FileEndingFilter filters = new FileEndingFilter();
	private boolean folderChooser = false;
	private boolean multipleSelection = false;

	/**
	 * This button action opens the JFileChooser and stores the result into the
	 * associated text field.
	 */
	private AbstractAction choose = new AbstractAction("", Icons.getOpenFile()) {

		@Override
		public void actionPerformed(ActionEvent event) {
			// When the text field names an existing file or folder, the dialog opens in its parent
			// instead of the shared folder.
			File start = folder;
			if (new File(text.getText()).exists())
				start = new File(text.getText()).getParentFile();

			JFileChooser fc = new JFileChooser(start);
			fc.setFileFilter(filters);
			if (folderChooser)
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setMultiSelectionEnabled(multipleSelection);

			int returnVal = fc.showOpenDialog(me);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				if (multipleSelection) {
					String fileList = "";
					File[] files = fc.getSelectedFiles();
					// Paths are joined with the platform path separator and no trailing one, e.g.
					// "/a/x.txt:/b/y.txt" on Unix or "C:\a\x.txt;C:\b\y.txt" on Windows.
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						fileList += file.getAbsolutePath();
						if (i != files.length - 1)
							fileList += File.pathSeparatorChar;
					}
					text.setText(fileList);
					// Only the parent of the first selected file becomes the shared start folder.
					if (files.length > 0)
						folder = new File(files[0].getParent());
				} else {
					File file = fc.getSelectedFile();
					text.setText(file.getAbsolutePath());
					folder = new File(file.getParent());
				}
				// The listener hears only about approved selections; cancelling leaves the text
				// and the shared folder unchanged.
				if (listener != null)
					listener.dataUpdated(me);
			}
		}
	};

	/**
	 * Creates a new FileChooser button.
	 * 
	 * @param text
	 *            text field to store the chosen file in.
	 * @param filter
	 *            list of file endings these files should have (including ".",
	 *            like ".txt")
	 */
	public FileChooser(JTextField text, String[] filter) {
		// Passes the current shared folder, so this constructor leaves it as it is.
		this(text, filter, folder);
	}

	/**
	 * Creates a new FileChooser button.
	 * 
	 * @param text
	 *            text field to store the chosen file in.
	 * @param filter
	 *            list of file endings these files should have (including ".",
	 *            like ".txt")
	 * @param file
	 *            folder to open first (if the given text field holds no
	 *            existing file)
	 */
	public FileChooser(JTextField text, String[] filter, File file) {
		super("file");
		this.text = text;
		// Overwrites the shared start folder for all instances, not just this button.
		folder = file;

		setFilter(filter);
		// setAction takes the button text from the action's empty name, so the "file" label is
		// replaced by the open-file icon alone.
		setAction(choose);
	}

	/**
	 * Registers a data updated listener to this chooser.
	 * 
	 * @param listener
	 *            a listener to notify about file changes
	 */
	public void setChangeListener(DataUpdatedListener<FileChooser> listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the filter list of the file dialog by the given file endings.
	 * 
	 * @param filter
	 *            array of file endings (including ".", like ".txt")
	 */
	public void setFilter(String[] filter) {
		// The action reads the filter, folder-only and multi-selection fields on every click, so
		// changes apply to the next dialog opened.
		filters = getFilters(filter);
	}

	/**
	 * Creates a new file ending filter for the given file endings.
	 * 
	 * @param filter
	 *            list of file endings these files should have (including ".",
	 *            like ".txt")
	 * @return a file ending filter for the given file ending list
	 */
	public static FileEndingFilter getFilters(String[] filter) {
		FileEndingFilter filters = new FileEndingFilter();

		// A null array gives an empty filter, which accepts every file.
		if (filter == null)
			return filters;

		for (int i = 0; i < filter.length; i++)
			filters.addFilter(filter[i]);

		return filters;
	}

	/**
	 * Enables / disables selection of folders only.
	 * 
	 * @param folders
	 *            <code>true</code> to enable folders only selection, otherwise
	 *            <code>false</code>
	 */
	public void setFoldersOnly(boolean folders) {
		folderChooser = folders;
	}

	/**
	 * Enables / disables multiple file selection.
	 * 
	 * @param multiple
	 *            <code>true</code> to enable multiple file selection, otherwise
	 *            <code>false</code>
	 */
	public void setMultipleSelection(boolean multiple) {
		multipleSelection = multiple;
	}
}
