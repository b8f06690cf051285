/*
 * Drives NumberInputDialog and AboutWindow inside a real Swing frame, building and inspecting
 * every component on the event dispatch thread through invokeAndWait. setUp creates an 800x600
 * root frame at the origin, and each dialog opens over it. open() builds the number dialog with a
 * callback that records each value in calls and received. Assertions made after invokeAndWait
 * returns see the callback's effects, because that call waits for the queued task to finish.
 * Components are found by type with a recursive search, and buttons by their text.
 */
package genetics.lib.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import genetics.lib.gui.dialog.AbstractDialog.DialogType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Opens the dialogs on a display (Xvfb in CI), without any icon resources, and reads what they show.
 */
public class NumberInputDialogTest {

	private JFrame root;
	/** Every value the dialog handed to its callback, in order. */
	private final List<Number> received = new ArrayList<>();
	/**
	 * Counts callback invocations, so a dismissal that never calls back leaves it unchanged.
	 */
	private int calls = 0;

	@Before
	public void setUp() throws Exception {
		// Skips the test when there is no display; root then stays null, which tearDown checks
		// before disposing.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			root = new JFrame("root");
			root.setBounds(0, 0, 800, 600);
		});
	}

	@After
	public void tearDown() throws Exception {
		if (root != null) {
			SwingUtilities.invokeAndWait(() -> root.dispose());
		}
	}

	private NumberInputDialog open() throws Exception {
		// A one-element array carries the dialog out of the lambda, since locals captured by a
		// lambda must be effectively final.
		NumberInputDialog[] dialog = new NumberInputDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new NumberInputDialog(value -> {
				calls++;
				received.add(value);
			}, root, "Coverage", DialogType.Framework, 20, 0, 100, 5, "Minimum coverage");
			dialog[0].showDialog();
		});
		return dialog[0];
	}

	@Test
	public void showsMessageAndValueAndReturnsTheEnteredNumber() throws Exception {
		NumberInputDialog dialog = open();
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(dialog.dialog.isVisible());
			assertEquals("Coverage", dialog.dialog.getTitle());
			assertEquals("Minimum coverage", find(dialog.dialog, JLabel.class).get(0).getText());
			JSpinner spinner = find(dialog.dialog, JSpinner.class).get(0);
			assertEquals(20, spinner.getValue());
			// getNextValue adds the step, 20 + 5 = 25.
			spinner.setValue(spinner.getNextValue());
			button(dialog, "Ok").doClick();
		});
		assertEquals(1, calls);
		// intValue is used because the callback hands over a Number whose concrete type the test
		// does not fix.
		assertEquals(25, received.get(0).intValue());
		assertFalse(dialog.dialog.isVisible());
	}

	@Test
	public void cancelGivesNullEscapeNothingAndAReshowStartsFromTheInitialValue() throws Exception {
		NumberInputDialog dialog = open();
		SwingUtilities.invokeAndWait(() -> {
			find(dialog.dialog, JSpinner.class).get(0).setValue(90);
			// Cancel still calls back, but with null instead of the 90 set just before.
			button(dialog, "Cancel").doClick();
		});
		assertEquals(1, calls);
		assertNull(received.get(0));
		assertFalse(dialog.dialog.isVisible());

		SwingUtilities.invokeAndWait(() -> {
			dialog.showDialog();
			// The spinner shows 20 again, so a value entered before a cancel does not survive a
			// reshow.
			assertEquals(20, find(dialog.dialog, JSpinner.class).get(0).getValue());
			// Escape is fired straight at the dialog's action; it hides the dialog without calling
			// back, so calls stays 1.
			dialog.escape.actionPerformed(new ActionEvent(dialog.dialog, ActionEvent.ACTION_PERFORMED, "ESCAPE"));
		});
		assertEquals(1, calls);
		assertFalse(dialog.dialog.isVisible());
	}

	@Test
	public void aboutWindowOpensWithoutIconsAtItsFixedSizeCentredOnTheParent() throws Exception {
		AboutWindow[] about = new AboutWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			about[0] = new AboutWindow(root);
			about[0].showDialog();
		});
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(about[0].dialog.isVisible());
			assertEquals(500, about[0].dialog.getWidth());
			assertEquals(400, about[0].dialog.getHeight());
			// Centred on the 800x600 root: (800 - 500) / 2 = 150 and (600 - 400) / 2 = 100.
			assertEquals(150, about[0].dialog.getX());
			assertEquals(100, about[0].dialog.getY());
			String text = find(about[0].dialog, JTextArea.class).get(0).getText();
			assertTrue(text, text.startsWith("Version: 1.6.632"));
			assertTrue(text, text.contains("Java: " + System.getProperty("java.version")));
			assertFalse(text, text.contains("Demo version"));
			about[0].hideDialog();
		});
	}

	private static AbstractButton button(NumberInputDialog dialog, String text) {
		for (AbstractButton button : find(dialog.dialog, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		// Fails the test with the missing text instead of returning null.
		throw new AssertionError("no button " + text);
	}

	/**
	 * Depth first: each component is checked and then its children searched, so matches come out
	 * in container order, with nested ones right after their parent.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}
}
