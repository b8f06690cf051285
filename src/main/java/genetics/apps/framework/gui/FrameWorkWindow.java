package genetics.apps.framework.gui;

import genetics.apps.framework.controller.FrameWorkController;
import genetics.apps.framework.controller.FrameWorkGui;
import genetics.apps.framework.data.internal.interfaces.FrameWorkPlugin;
import genetics.apps.framework.data.internal.patients.Patients;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.data.internal.updater.UpdaterCore;
import genetics.apps.framework.interfaces.DataUpdatedListener;
import genetics.lib.gui.FileChooser;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.dialog.AboutWindow;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Main window of the framework. It shows the open project with its patients, opens the variants
 * of an alignment, opens other projects, warns when the project folder runs out of space and offers available updates.
 */
public class FrameWorkWindow extends JFrame implements FrameWorkGui {

	private final FrameWorkWindow me = this;
	private final FrameWorkController controller;
	/** Minimum free space in the project folder (GB) before warning */
	private final int minFreeMemory;

	private final JLabel projectName = SwingTools.boldenJLabel("");
	private final JLabel projectFolder = new JLabel();
	private final JTextField projectFile = new JTextField();
	private final JTree patientsTree = new JTree(new DefaultTreeModel(null));
	private final JLabel spaceWarning = new JLabel("", Icons.getWarningIcon(), JLabel.LEFT);
	private final JLabel updateInfo = new JLabel();
	private final JButton updateButton = new JButton("Download update", Icons.getUpdateIcon());
	private Patients patients = null;

	private final FileChooser projectChooser = new FileChooser(projectFile, new String[] { ".ngs" });

	private final AbstractAction openProject = new AbstractAction("Open project", Icons.getOpenFile()) {

		@Override
		public void actionPerformed(ActionEvent e) {
			projectChooser.doClick();
		}
	};

	private final AbstractAction about = new AbstractAction("About", Icons.getHelpIcon()) {

		@Override
		public void actionPerformed(ActionEvent e) {
			new AboutWindow(me).showDialog();
		}
	};

	private final AbstractAction exit = new AbstractAction("Exit", Icons.getCloseIcon()) {

		@Override
		public void actionPerformed(ActionEvent e) {
			exit();
		}
	};

	/**
	 * Creates and shows the main window.
	 * 
	 * @param controller the controller holding the open project
	 * @param allowUpgrade whether to look for an update and offer it
	 * @param fullScreen whether to maximise the window
	 * @param minFreeMemory minimum free space in the project folder (GB) before warning
	 */
	public FrameWorkWindow(FrameWorkController controller, boolean allowUpgrade, boolean fullScreen, int minFreeMemory) {
		super("FrameWork " + Config.getVersionString());
		this.controller = controller;
		this.minFreeMemory = minFreeMemory;

		ImageIcon icon = Icons.getFrameworkIcon();
		if (icon != null) {
			setIconImage(icon.getImage());
		}

		JMenuBar menu = new JMenuBar();
		JMenu projectMenu = new JMenu("Project");
		projectMenu.add(openProject);
		projectMenu.addSeparator();
		projectMenu.add(exit);
		menu.add(projectMenu);
		JMenu helpMenu = new JMenu("Help");
		helpMenu.add(about);
		menu.add(helpMenu);
		setJMenuBar(menu);

		// The chosen project file is opened at once; the controller then shows it here.
		projectFile.setEditable(false);
		projectChooser.setText("Open");
		projectChooser.setChangeListener(new DataUpdatedListener<FileChooser>() {

			@Override
			public void dataUpdated(FileChooser source) {
				if (!me.controller.openProject(projectFile.getText())) {
					JOptionPane.showMessageDialog(me, "Could not open " + projectFile.getText(), "Open project", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel projectPanel = new JPanel();
		projectPanel.setLayout(new BoxLayout(projectPanel, BoxLayout.Y_AXIS));
		projectPanel.add(SwingTools.createLeftAlignedLine(new JLabel("Project: "), projectName));
		projectPanel.add(SwingTools.createLeftAlignedLine(new JLabel("Folder: "), projectFolder));
		projectPanel.add(SwingTools.createLine(new JLabel("File: "), projectFile, projectChooser));

		patientsTree.setRootVisible(false);
		patientsTree.setShowsRootHandles(true);
		// A double click on a reference alignment opens its variants
		patientsTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = patientsTree.getPathForLocation(e.getX(), e.getY());
				if (e.getClickCount() == 2 && path != null && path.getLastPathComponent() instanceof ReferenceAlignment) {
					showVariants((ReferenceAlignment) path.getLastPathComponent());
				}
			}
		});

		spaceWarning.setVisible(false);
		updateButton.setVisible(false);
		updateButton.addActionListener(e -> downloadUpdate());
		JPanel status = new JPanel();
		status.setLayout(new BoxLayout(status, BoxLayout.Y_AXIS));
		status.add(SwingTools.createLeftAlignedLine(spaceWarning));
		status.add(SwingTools.createLeftAlignedLine(updateInfo, updateButton));

		JPanel content = new JPanel(new BorderLayout());
		content.add(projectPanel, BorderLayout.NORTH);
		content.add(new JScrollPane(patientsTree), BorderLayout.CENTER);
		content.add(status, BorderLayout.SOUTH);
		setContentPane(content);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});

		setSize(800, 600);
		setLocationRelativeTo(null);
		if (fullScreen) {
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		setVisible(true);

		if (allowUpgrade) {
			checkUpdate();
		}
	}

	@Override
	public void showProject(Project project) {
		projectName.setText(project.getBestName() + (project.isReadOnly() ? " (read only)" : ""));
		projectFolder.setText(project.getFolder());
		projectFile.setText(project.getProjectLocation());

		if (patients != null) {
			patients.close();
		}
		patients = project.getPatients(false);
		patientsTree.setModel(new DefaultTreeModel(patients == null ? null : patients.getRoot()));

		// As the help of -minFreeMemory says: warn when the project folder has less free space
		boolean enoughSpace = project.hasFreeSpace(minFreeMemory);
		spaceWarning.setText("Less than " + minFreeMemory + " GB free in the project folder");
		spaceWarning.setVisible(!enoughSpace);
	}

	/**
	 * Opens the variants of an alignment in a window of their own.
	 */
	private void showVariants(ReferenceAlignment alignment) {
		if (alignment.getVariants() == null || alignment.getVariants().isEmpty()) {
			JOptionPane.showMessageDialog(me, alignment.getName() + " has no variants file", "Variants", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			new VariantsDialog(me, controller, alignment);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(me, e.getMessage(), "Variants", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Asks the update server in the background whether a newer version exists, and offers it.
	 */
	private void checkUpdate() {
		final UpdaterCore updater = controller.getUpdater();
		new SwingWorker<Boolean, Void>() {

			@Override
			protected Boolean doInBackground() {
				return updater.isUpdated();
			}

			@Override
			protected void done() {
				try {
					if (updater.isInvalidCode()) {
						updateInfo.setText("Invalid update code");
					} else if (!get()) {
						updateInfo.setText("Version " + updater.getRemoteVersion() + " is available");
						updateInfo.setToolTipText(updater.getChangelog());
						if (updater.isUpdatePossible()) {
							followDownload(updater);
							updateButton.setVisible(true);
						}
					}
				} catch (Exception e) {
					Utils.logException(e);
				}
			}
		}.execute();
	}

	/**
	 * Downloads the update in the background; it is used from the next start on.
	 */
	private void downloadUpdate() {
		updateButton.setEnabled(false);
		new Thread(controller.getUpdater()::runJob, "Updater").start();
	}

	/**
	 * Shows the progress of the update download.
	 */
	private void followDownload(final UpdaterCore updater) {
		updater.addJobProgressListener(new ProgressListener<FrameWorkPlugin>() {

			@Override
			public void progressChanged(FrameWorkPlugin source, int progress) {
				SwingUtilities.invokeLater(() -> updateInfo.setText("Downloading version " + updater.getRemoteVersion() + ": " + progress + "%"));
			}

			@Override
			public void jobFinished(FrameWorkPlugin source) {
				SwingUtilities.invokeLater(() -> updateInfo.setText("Version " + updater.getRemoteVersion() + " downloaded, restart to use it"));
			}

			@Override
			public void jobFailed(FrameWorkPlugin source, String error) {
				SwingUtilities.invokeLater(() -> {
					updateInfo.setText(error);
					updateButton.setEnabled(true);
				});
			}
		});
	}

	/**
	 * Closes the project, which removes its lock, and the window.
	 */
	private void exit() {
		if (patients != null) {
			patients.close();
		}
		controller.exit();
		dispose();
	}
}
