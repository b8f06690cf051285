/*
 * Builds a modeless, framework-typed dialog with a logo, a scrollable read-only text of version,
 * build, runtime and credit information, and a close button. content() assembles the text on each
 * showDialog call, so the memory figures reflect the moment the dialog is opened.
 */
package genetics.lib.gui.dialog;

import genetics.lib.gui.Icons;
import genetics.lib.gui.ImageLogoPanel;
import genetics.lib.gui.SwingTools;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.DateFormat;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AboutWindow extends AbstractDialog{

	private final String version = "6.632";
	
	private final String[] authors = new String[]{"Jane Doe, jane.doe@mail.example"};
	public AboutWindow(JFrame root) {
		super(root, "About " + Config.getVersionString(), AbstractDialog.DialogType.Framework);
	}

	private final AbstractAction close = new AbstractAction("close") {

		@Override
		public void actionPerformed(ActionEvent e) {
			hideDialog();
		}
	};

	private String aboutText(){
		// Despite the name, the text is plain lines joined by newline characters and shown as they
		// are in a JTextArea.
		String html = "";
		
		html += "Version: 1.6.632";
		String buildDate = Utils.getBuildDate();
		// The build date is appended only when it is non-empty.
		if (!buildDate.isEmpty()){
			html += " , " + buildDate;
		}
		html+=" \n";
		
		
		// Only the two demo build types show an expiry date, formatted in the default locale.
		if (Config.BUILD == Config.BuilType.ConferenceDemo || Config.BUILD == Config.BuilType.SpecialDemo){
			html += "Demo version, active until: "+DateFormat.getDateInstance().format( Config.MAXIMUM_DATE.getTime() )+"\n";
		}
		html += "Java: "+Utils.getJavaVersion()+" "+(Utils.is64Bit()?"64":"32")+"bit\n";
		html += "Authors: \n";
		for (int i=0;i<authors.length;i++){
			html += ""+authors[i]+"\n";
		}
		html += "Libraries: HTSJDK, JTar, GSon, Cojen, DIRMI, Appache commons"+"\n";
		html += "Resources: UCSC, Ensembl, HPO, Kegg, ProteinAtlas" +"\n";
		html += "\n";
		// Used memory is the allocated heap minus the free heap, turned into whole megabytes by
		// integer division; 157286400 bytes used gives 150 MB, and any remainder below one
		// megabyte is dropped.
		long memoryUsed = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		memoryUsed /= 1048576;
		html += "Memory usage " + memoryUsed+" MB\n";
		html += "Max memory " + Runtime.getRuntime().maxMemory()/1048576+" MB\n";
		html += "\n";
		html += "Iconsets: \n";
		html += "Oxygen, GNU LGPL 3, www.kde.org"+"\n";
		html += "Tango, CC-by-sa 2.5, tango.freedesktop.org"+"\n";
		html += "LED, led24.de/iconset/"+"\n";
		html += "\n";
		html += "Acknowledgments:"+"\n";
		html += "\n";
		html += "This product is using the Human Phenotype Ontology"+"\n";
		html += "Find out more at www.human-phenotype-ontology.org"+"\n";
		html += "\n";
		html += "This product is using ProteinAtlas"+"\n";
		html += "Find out more at www.proteinatlas.org"+"\n";
		return html;
	}

	@Override
	protected JPanel content() {
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

		content.add(new ImageLogoPanel());

		String html = aboutText();
		JTextArea help = new JTextArea(html);
		// The area is not focusable, not editable and transparent, so the text reads like a label
		// on the panel background.
		help.setFocusable(false);
		help.setEditable(false);
		help.setOpaque(false);
		content.add(new JScrollPane(help));

		// The button uses the inherited escape action, so clicking it behaves like pressing
		// Escape; its text and icon are then replaced.
		JButton closeButton = new JButton(escape);
		closeButton.setText("Close");
		closeButton.setIcon(Icons.getCloseIcon());
		content.add(SwingTools.createRightAlignedLine( closeButton));
		return content;
	}

	@Override
	protected Dimension getDialogSize() {
		return new Dimension(500, 400);
	}

	@Override
	protected void die() {		
	}


}
