/*
 * Shows the outcome of a ClinVar submission in a dialog with a status line, a scrollable text area
 * and an Ok button. The upload counts as successful only when the submission info carries no
 * exception. content() picks the status wording and colour from that test, and createText() fills
 * the text area with either the submitted files, variants and FTP log or the exception's stack
 * trace.
 */
package genetics.lib.tools.exporters.clinvar.gui;

import genetics.lib.gui.SwingTools;
import genetics.lib.gui.dialog.AbstractDialog;
import genetics.lib.tools.exporters.clinvar.data.ClinVarVariant;
import genetics.lib.tools.exporters.clinvar.data.ClinvarSubmissionInfo;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SubmissionLogDialog extends AbstractDialog{

	/**
	 * Submission result read by both content() and createText(); it must be non-null by the time
	 * content() runs, since both dereference it.
	 */
	private final ClinvarSubmissionInfo info;
	
	public SubmissionLogDialog(Dialog root, ClinvarSubmissionInfo info) {
		super(root, "ClinVar submission log", AbstractDialog.DialogType.Framework);
		this.info = info;
	}

	@Override
	protected void die() {}

	@Override
	protected Dimension getDialogSize() {
		return new Dimension(600,500);
	}

	@Override
	protected JComponent content() {
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
			
		JLabel status = new JLabel();
		content.add(SwingTools.createLeftAlignedLine(status));
		
		// A null exception is the only success test; the bold line asking for email confirmation
		// is added only in this case.
		if(info.getException()==null){
			status.setText("Successfully submitted to clinvar");
			content.add(SwingTools.createLeftAlignedLine(SwingTools.boldenJLabel("Please send an email to clinvar@ncbi.nlm.nih.gov to confirm your submission")));
		}
		else{
			status.setText("An error occured during submission");
			status.setForeground(Color.red);
		}
		
		JTextArea text = new JTextArea();
		text.setText(createText());
		
		JScrollPane scroll = new JScrollPane(text);
		content.add(scroll);
		
		// The button is built from the inherited escape action, so Ok triggers that action instead
		// of a listener of its own.
		JButton close = new JButton(escape);
		close.setText("Ok");
		content.add(SwingTools.createRightAlignedLine(close));
		
		
		return content;
	}
	
	private String createText(){
		StringBuilder builder = new StringBuilder();
		if(info.getException()==null){
			builder.append("Submitted files:\n");
			builder.append(info.getSubmitterInfoFile()+"\n");
			builder.append(info.getVariantsInfoFile()+"\n");
			builder.append("\n");
			builder.append("Submitted variants\n");
			for(ClinVarVariant variant:info.getVariants()){
				builder.append(variant.getHgvsNameGenomic()+", "+variant.getSignificance().getName()+"\n");
			}
			builder.append("\n");
			builder.append("FTP client log :\n");
			for(String log:info.getLog()){
				builder.append(log+"\n");
			}
			
			return builder.toString();			
		}
		else{
			// On failure the text is the full stack trace, printed through a PrintWriter into a
			// StringWriter; the flush before toString makes sure all of it is in the buffer.
			StringWriter strOut = new StringWriter();
			PrintWriter writer = new PrintWriter(strOut);
			info.getException().printStackTrace(writer);
			writer.flush();
		    
			String result = strOut.toString();
			
			writer.close();
			return result;
		}	
	}

}
