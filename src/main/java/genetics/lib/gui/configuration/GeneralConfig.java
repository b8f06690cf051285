/*
 * Shows the cache size and a button that deletes the cache, as the "General" entry of the
 * configuration system. Each call to getInterface builds a new label and stores it in summary.
 * Both the background size computation and the delete action update that label, so the delete
 * action refreshes whichever label was built last.
 */
package genetics.lib.gui.configuration;

import genetics.lib.tools.Cache;

import java.awt.event.ActionEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GeneralConfig implements AbstractConfig{

	//Cache size summary
	private JLabel summary;

	//Action delete cache
	private AbstractAction deleteCache = new AbstractAction("Delete cache"){

		@Override
		public void actionPerformed(ActionEvent event) {
			// Deletes first and then recomputes, so the label reports the size after deletion.
			Cache.deleteCache();
			setCacheSizeLabel(summary);
		}};

		public static String getSummaryString(){
			// Dividing the byte count by 1048576.0 gives megabytes as a double, formatted for the
			// default locale; 1572864 bytes gives 1.5 in an English locale.
			String size = NumberFormat.getInstance().format( Cache.getCacheSize()/1048576.0 );
			return "Cache size: "+size+" MB";
		}

		public static void setCacheSizeLabel(final JLabel label){
			label.setText("<html>Cache size: <i>calculating</i></html>");
			// The size is computed on a new thread so the caller is not blocked. The result is set
			// through invokeLater because Swing labels are changed on the event dispatch thread.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					final String text = getSummaryString();
					SwingUtilities.invokeLater( new Runnable() {

						@Override
						public void run() {
							label.setText(text);
						}
					});
				}
			};
			new Thread(runnable).start();
		}

		@Override
		public JPanel getInterface() {
			JPanel content = new JPanel();
			content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

			summary = new JLabel();
			setCacheSizeLabel(summary); //update in the background
			content.add(summary);

			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			buttonPanel.add(new JButton(deleteCache));
			buttonPanel.add(Box.createHorizontalGlue());
			content.add(buttonPanel);
			
			return content;
		}

		@Override
		public void reloadConfig() {		
		}

		@Override
		public void saveConfig() {
		}

		@Override
		public String getName() {
			return "General";
		}

		@Override
		public String getDescription() {
			return "General configuration";
		}

		@Override
		public boolean canSave() {
			return true;
		}
}
