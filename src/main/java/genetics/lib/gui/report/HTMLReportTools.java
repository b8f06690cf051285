package genetics.lib.gui.report;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.lib.data.nat.NativeApplication;
import genetics.lib.gui.FileChooser;
import genetics.lib.gui.FileEndingFilter;
import genetics.lib.gui.SwingTools;
import genetics.lib.tools.Utils;
import genetics.lib.tools.report.html.HTMLReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class HTMLReportTools {
	/**
	 * Endings must be lower case, because hasEnding lowercases the name before comparing.
	 */
	private static final String[] IMAGE_ENDINGS = new String[]{".png", ".jpg", ".jpeg"};
	private static final String[] HTML_ENDINGS = new String[]{".html", ".htm", ".xhtml"};
	private static final String[] PDF_ENDINGS = new String[]{".pdf"};
	/**
	 * Resolved once at class load: the bare name if it is found on the path, otherwise a path
	 * inside the tools folder's bin directory.
	 */
	private static final String CONVERTER;

	static {
		// setup html converter
		String executable = "cutycapt";
		if (Utils.isWindows()) {
			executable += ".exe";
		}

		if (NativeApplication.isCommandAvailable(executable)) {
			// cutycapt is available in path
			CONVERTER = executable;
		} else {
			// cutycapt is not available in path, the binary is probably located in
			// the bin folder of the tools folder
			CONVERTER = FrameWorkConfig.getToolsFolder() + "bin" + File.separatorChar + executable;
		}
	}

	/**
	 * Determine whether the given file has one of the predefined endings.
	 */
	private static boolean hasEnding(String name, String[] endings) {
		// Lowercasing lets "Report.PDF" match ".pdf".
		name = name.toLowerCase();
		for (String ending : endings) {
			if (name.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determine whether we can create PDF files.
	 */
	public static boolean isPDFAvailable() {
		// PDF and image export share one converter, so both are available or neither is.
		return NativeApplication.isCommandAvailable(CONVERTER);
	}

	/**
	 * Determine whether we can create image files.
	 */
	private static boolean isImageAvailable() {
		return NativeApplication.isCommandAvailable(CONVERTER);
	}

	/**
	 * Convert an HTML file into a PDF.
	 */
	private static void convertHtml2PDF(JComponent parent, final String html, final String out) {
		// The same converter call serves both kinds of output; only the out file name differs.
		convertHtml2Image(parent, html, out);
	}

	/**
	 * Convert an HTML file into a image.
	 */
	private static void convertHtml2Image(JComponent parent, final String html, final String out) {
		final ProgressMonitor pm = new ProgressMonitor(parent, "Export report", "", 0, 100);
		// Zero delays let the monitor appear at once instead of waiting to estimate duration.
		pm.setMillisToPopup(0);
		pm.setMillisToDecideToPopup(0);
		pm.setProgress(-1);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String input = html;
					if (Utils.isWindows()) {
						input = "///" + html;
					}

					String commands[] = new String[] { HTMLReportTools.CONVERTER, "--url=file:" + input + "", "--out=" + out + "" };
					// Error output is merged into standard output and read to its end, then waitFor
					// blocks until the converter exits.
					ProcessBuilder pb = new ProcessBuilder(commands);
					pb.redirectErrorStream(true);
					Process p = pb.start();
					BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
					String line = null;
					while ((line = reader.readLine()) != null) {
						System.out.println(line);
					}
					reader.close();

					reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
					line = null;
					while ((line = reader.readLine()) != null) {
						System.out.println(line);
					}
					reader.close();

					int exit = p.waitFor();
					System.out.println("Exit value " + exit);
					if (exit != 0) {
						throw new IOException("Converter exited with value " + exit);
					}
					// The monitor is closed only on success; on failure it stays open showing the
					// error note at 100.
					pm.close();
				} catch (Exception e) {
					Utils.logException(e);
					new File(out).delete();
					pm.setNote("Error during export");
					pm.setProgress(100);
				}
			}
		});
		thread.start();

		try {
			// Joining makes the conversion synchronous for the caller, so the temp HTML is deleted
			// only after the converter has finished with it.
			thread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Save a report into a file. Provide a graphical file dialog to choose where the file should be stored.
	 */
	public static File saveReport(final HTMLReport report, final JComponent parent, File baseFolder) {
		// A null base folder falls back to the user's home folder.
		if (baseFolder == null) {
			baseFolder = new File(System.getProperty("user.home"));
		}
		JFileChooser fc = new JFileChooser(baseFolder);
		FileEndingFilter filters = FileChooser.getFilters(HTML_ENDINGS);

		// PDF and image filters are offered only when the converter can run.
		if (isPDFAvailable()) {
			filters.addFilter(".pdf");
		}
		if (isImageAvailable()) {
			for (String ending : IMAGE_ENDINGS) {
				filters.addFilter(ending);
			}
		}
		fc.setFileFilter(filters);
		int returnVal = fc.showSaveDialog(parent);

		File file = null;
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();
			if (file == null) {
				return null;
			}

			// Names without a usable ending get ".html" appended: "report" becomes "report.html",
			// and "report.pdf" becomes "report.pdf.html" when PDF is unavailable.
			if (!hasEnding(file.getName(), PDF_ENDINGS) || !isPDFAvailable()) {
				if (!hasEnding(file.getName(), HTML_ENDINGS) && !hasEnding(file.getName(), IMAGE_ENDINGS))
					file = new File(file.getAbsolutePath() + ".html");
			}
			if (SwingTools.approveOverride(parent, file)) {
				// lets save it
				final File reportFile = file;
				// Writing runs on a background thread, so this method returns the file before it
				// is written.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (hasEnding(reportFile.getName(), PDF_ENDINGS)) {
								/* export to pdf */
								File temp = File.createTempFile("report", ".html");
								report.saveReport(temp);

								// convert to pdf
								convertHtml2PDF(parent, temp.getAbsolutePath(), reportFile.getAbsolutePath());
								temp.delete();
								if (!reportFile.exists()) {
									return;
								}
							} else if (hasEnding(reportFile.getName(), IMAGE_ENDINGS)) {
								/* export to image */
								File temp = File.createTempFile("report", ".html");
								// The zoom is set on the report itself and stays in effect for
								// later saves.
								report.setZoom(250);
								report.saveReport(temp);

								// convert to image
								convertHtml2Image(parent, temp.getAbsolutePath(), reportFile.getAbsolutePath());
								temp.delete();
								if (!reportFile.exists()) {
									return;
								}
							} else {
								/* export to html */
								report.saveReport(reportFile);
							}
						} catch (IOException e) {
							e.printStackTrace();
							// After an I/O failure the user is not offered to open the file.
							return;
						}

						// success - ask to open the file
						Object[] options = { "Yes", "No" };
						int answer = JOptionPane.showOptionDialog(parent, "Open report?", "Report visualization", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
								options[1]);
						if (answer == JOptionPane.YES_OPTION) {
							SwingTools.openBrowser(reportFile.toURI().toString());
						}
					}
				}).start();

				return reportFile;
			}
		}
		// Returns null when the dialog is cancelled or overwriting is declined.
		return null;
	}

	/**
	 * Save a report into a file chosen in a file dialog that starts in the user's home folder.
	 */
	public static void saveReport(HTMLReport report, JComponent parent) {
		saveReport(report, parent, new File(System.getProperty("user.home")));
	}
}
