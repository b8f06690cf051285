/*
 * Asks the friends of the user's networks about one variant and lists their answers. content()
 * builds a status line, a progress bar and a table, then starts the search on a daemon thread.
 * Each listener callback hands its work to the Swing event thread with invokeLater, so the shared
 * answers list and the widgets change only there. The inner table model reads that list, and a
 * full data-changed event is fired after each replacement.
 */
package genetics.apps.framework.gui.tools.beacon;

import genetics.apps.framework.data.internal.distributed.utils.BeaconInfo;
import genetics.apps.framework.data.internal.distributed.utils.VariantsBeacon;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.dialog.AbstractDialog;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.search.SearchListener;
import genetics.lib.tools.variants.HGVSDNA;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Asks every reachable friend whether it knows a variant and shows each answer: who answered,
 * whether its database could be used, how often it knows the variant and how it classified it.
 */
public class CustomBeaconDialog extends AbstractDialog {

	/**
	 * Column order must match the case numbers in AnswersModel.getValueAt; "Error" is the default
	 * case there, so any extra column would also show the error.
	 */
	private static final String[] COLUMNS = { "Remote", "Institute", "Contact", "Database access", "Count", "Classification", "Error" };

	private final VariantGensearch variant;
	private final VariantsBeacon beacon;
	/**
	 * Shared with AnswersModel and changed only on the event thread, so the table never reads it
	 * half-filled.
	 */
	private final List<BeaconInfo> answers = new ArrayList<BeaconInfo>();
	private final AnswersModel model = new AnswersModel();
	/**
	 * The bar runs from 0 to 100, and the search's progress fraction is scaled into that range.
	 */
	private final JProgressBar progress = new JProgressBar(0, 100);
	private final JLabel status = new JLabel();

	public CustomBeaconDialog(Window root, VariantGensearch variant, VariantsBeacon beacon) {
		super(root, "Friends knowing " + HGVSDNA.getGenomicName(variant), AbstractDialog.DialogType.Framework);
		this.variant = variant;
		this.beacon = beacon;
	}

	@Override
	protected void die() {
	}

	@Override
	protected Dimension getDialogSize() {
		return new Dimension(800, 400);
	}

	@Override
	protected JComponent content() {
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

		status.setText("Searching the friends of your networks...");
		content.add(SwingTools.createLeftAlignedLine(status));
		content.add(SwingTools.createLine(progress));
		content.add(new JScrollPane(new JTable(model)));

		JButton close = new JButton(escape);
		content.add(SwingTools.createRightAlignedLine(close));

		// The search starts only after the status label, bar and table exist, so the first update
		// has something to change.
		startSearch();
		return content;
	}

	/**
	 * The remotes are asked one after the other on a thread of its own; the answers are shown
	 * once all of them have answered.
	 */
	private void startSearch() {
		final SearchListener<VariantsBeacon> listener = new SearchListener<VariantsBeacon>() {
			@Override
			public void searchProgress(VariantsBeacon source, final double done) {
				// The progress value is a fraction; 0.375 becomes 37 because the cast truncates.
				SwingUtilities.invokeLater(() -> progress.setValue((int) (done * 100)));
			}

			@Override
			public void searchFinished(VariantsBeacon source) {
				// The results are copied on the search thread, so the event-thread task works on
				// its own snapshot.
				final List<BeaconInfo> results = new ArrayList<BeaconInfo>(source.getResults());
				SwingUtilities.invokeLater(() -> {
					answers.clear();
					answers.addAll(results);
					// The list is replaced as a whole, then a full data change makes the table
					// read the new row count.
					model.fireTableDataChanged();
					progress.setValue(100);
					status.setText(results.size() + " friends asked");
				});
			}

			@Override
			public void searchException(VariantsBeacon source, final Exception e) {
				// On failure only the status changes; the bar keeps its last value and the table
				// keeps its rows.
				SwingUtilities.invokeLater(() -> status.setText("Search failed: " + e.getMessage()));
			}
		};
		Thread search = new Thread(() -> beacon.searchVariant(variant, Arrays.asList(listener)), "Beacon search");
		// As a daemon thread, an unfinished search does not keep the JVM running.
		search.setDaemon(true);
		search.start();
	}

	private class AnswersModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return answers.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			BeaconInfo info = answers.get(row);
			switch (column) {
			case 0:
				// An answer without a remote is shown as "TFC friend".
				return info.getRemote() == null ? "TFC friend" : info.getRemote().getName();
			case 1:
				return info.getInstitute();
			case 2:
				return info.getContact();
			case 3:
				return info.hasDatabaseAccess() ? "yes" : "no";
			case 4:
				return info.getVariantCount();
			case 5:
				return info.getVariantType() == null ? "" : info.getVariantType().name;
			default:
				// Column 6, and any higher index, shows the exception message, or "" when the
				// answer had none.
				return info.getException() == null ? "" : info.getException().getMessage();
			}
		}
	}
}
