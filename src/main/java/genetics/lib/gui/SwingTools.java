package genetics.lib.gui;

import genetics.lib.tools.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.desktop.QuitStrategy;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Static helpers for building and handling Swing interfaces: horizontal lines of components,
 * compact grids, the look and feel, and opening web pages in the system browser.
 */
public class SwingTools {

	private SwingTools() {
		// Static helpers only
	}

	/**
	 * Opens the given address in the default browser of the system. Failures are logged, the
	 * caller is not interrupted.
	 * 
	 * @param url
	 *            address to open, e.g. "http://www.ncbi.nlm.nih.gov/clinvar/"
	 */
	public static void openBrowser(String url) {
		if (url == null || url.isEmpty()) {
			Utils.warning("Can not open an empty address in the browser");
			return;
		}
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
			// Without desktop support the browser is started through the tools of the system
			String[] command;
			if (Utils.isWindows()) {
				command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
			} else if (Utils.isMac()) {
				command = new String[] { "open", url };
			} else {
				command = new String[] { "xdg-open", url };
			}
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			Utils.logException(e);
		} catch (URISyntaxException e) {
			Utils.logException(e);
		}
	}

	/**
	 * Creates a panel that places the components next to each other, from left to right.
	 * 
	 * @param components
	 *            components of the line
	 * @return panel holding the components
	 */
	public static JPanel createLine(Component... components) {
		JPanel line = new JPanel();
		line.setLayout(new BoxLayout(line, BoxLayout.X_AXIS));
		for (Component component : components) {
			line.add(component);
		}
		return line;
	}

	/**
	 * Creates a line whose components are pushed to the left side.
	 * 
	 * @param components
	 *            components of the line
	 * @return panel holding the components followed by a horizontal glue
	 */
	public static JPanel createLeftAlignedLine(Component... components) {
		JPanel line = createLine(components);
		line.add(Box.createHorizontalGlue());
		return line;
	}

	/**
	 * Creates a line whose components are pushed to the right side.
	 * 
	 * @param components
	 *            components of the line
	 * @return panel holding a horizontal glue followed by the components
	 */
	public static JPanel createRightAlignedLine(Component... components) {
		JPanel line = new JPanel();
		line.setLayout(new BoxLayout(line, BoxLayout.X_AXIS));
		line.add(Box.createHorizontalGlue());
		for (Component component : components) {
			line.add(component);
		}
		return line;
	}

	/**
	 * Creates a label with a bold font.
	 * 
	 * @param text
	 *            text of the label
	 * @return new bold label
	 */
	public static JLabel boldenJLabel(String text) {
		return boldenJLabel(new JLabel(text));
	}

	/**
	 * Switches the font of the label to bold.
	 * 
	 * @param label
	 *            label to change
	 * @return the same label
	 */
	public static JLabel boldenJLabel(JLabel label) {
		Font font = label.getFont();
		label.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
		return label;
	}

	/**
	 * A right click is the right mouse button, or on Mac a left click with the control key held
	 * down.
	 * 
	 * @param e
	 *            mouse event
	 * @return true if the event is a right click
	 */
	public static boolean isRightClick(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			return true;
		}
		return Utils.isMac() && e.isControlDown() && SwingUtilities.isLeftMouseButton(e);
	}

	/**
	 * Lays out the first rows * cols components of a container that uses a SpringLayout as a grid.
	 * Each column is as wide as its widest component and each row as high as its highest
	 * component.
	 * 
	 * @param parent
	 *            container with a SpringLayout
	 * @param rows
	 *            number of rows
	 * @param cols
	 *            number of columns
	 * @param initialX
	 *            x location of the first column
	 * @param initialY
	 *            y location of the first row
	 * @param xPad
	 *            horizontal space between columns
	 * @param yPad
	 *            vertical space between rows
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
		if (!(parent.getLayout() instanceof SpringLayout)) {
			Utils.warning("makeCompactGrid needs a container with a SpringLayout");
			return;
		}
		SpringLayout layout = (SpringLayout) parent.getLayout();

		// Columns: every cell of a column gets the x position and the width of the widest cell
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				width = Spring.max(width, layout.getConstraints(parent.getComponent(r * cols + c)).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(r * cols + c));
				constraints.setX(x);
				constraints.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		// Rows: every cell of a row gets the y position and the height of the highest cell
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, layout.getConstraints(parent.getComponent(r * cols + c)).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(r * cols + c));
				constraints.setY(y);
				constraints.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// The parent ends after the last column and row, including the last padding
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.SOUTH, y);
		parentConstraints.setConstraint(SpringLayout.EAST, x);
	}

	/**
	 * Asks the user whether an existing file may be overwritten.
	 * 
	 * @param parent
	 *            parent of the question dialog
	 * @param file
	 *            file that will be written
	 * @return true if the file does not exist yet or the user agreed to overwrite it
	 */
	public static boolean approveOverride(Component parent, File file) {
		if (!file.exists()) {
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(parent, "The file " + file.getName() + " already exists. Do you want to overwrite it?", "Overwrite file",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		return answer == JOptionPane.YES_OPTION;
	}

	/**
	 * Sets the look and feel of the system. Without a display nothing is changed, and a look and
	 * feel that can not be loaded leaves the default in place.
	 */
	public static void setLF() {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Utils.warning("Could not set the system look and feel: " + e.getMessage());
		}
	}

	/**
	 * On Mac the quit menu closes all windows instead of ending the program directly, so the
	 * windows can save their data before the program ends.
	 */
	public static void enableOSXQuitStrategy() {
		if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()) {
			return;
		}
		Desktop desktop = Desktop.getDesktop();
		if (desktop.isSupported(Desktop.Action.APP_QUIT_STRATEGY)) {
			desktop.setQuitStrategy(QuitStrategy.CLOSE_ALL_WINDOWS);
		}
	}
}
