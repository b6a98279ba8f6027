/*
 * Starts the program through main before each test, keeps the displayable frame titled "Sudoku",
 * gathers its labels as the 81 board fields in row order, and disposes the frame afterwards. Input
 * reaches the program by calling the key and mouse listeners of a field's parent panel directly,
 * so each effect can be checked right after the call without focus or the event queue. Buttons and
 * check boxes are found anywhere in the component tree by their text, in tree order.
 */
package de.belberix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the program as started by main through its own components.
 * The field labels are sorted by their place on the board, row by row.
 */
public class SudokuGUITest {

	private Frame frame;
	private List<JLabel> fields;

	@Before
	public void startProgram() {
		SudokuGUI.main(new String[0]);
		for (Frame f: Frame.getFrames()) {
			// Frames disposed by earlier tests are no longer displayable, so this skips them and
			// keeps the one just opened.
			if (f.isDisplayable() && "Sudoku".equals(f.getTitle())) {
				frame = f;
			}
		}
		fields = find(frame, JLabel.class);
		Collections.sort(fields, new Comparator<JLabel>() {
			public int compare(JLabel a, JLabel b) {
				// Each label's own location is relative to its parent panel, so both corners are
				// converted to frame coordinates before comparing rows first, then columns.
				Point p = SwingUtilities.convertPoint(a, 0, 0, frame);
				Point q = SwingUtilities.convertPoint(b, 0, 0, frame);
				return p.y != q.y ? p.y - q.y : p.x - q.x;
			}
		});
	}

	@After
	public void closeProgram() {
		frame.dispose();
	}

	@Test
	public void startsAsProgram() {
		assertEquals(81, fields.size());
		for (int i = 0; i < 81; i++) {
			assertEquals("", text(i));
		}
		assertEquals(1, buttons(frame, "Clear").size());
		// Five Save and five Restore buttons are checked; every Restore starts disabled because
		// nothing has been saved yet.
		for (int slot = 0; slot < 5; slot++) {
			assertTrue(buttons(frame, "Save").get(slot).isEnabled());
			assertFalse(buttons(frame, "Restore").get(slot).isEnabled());
		}
		assertEquals(1, buttons(frame, "Advanced Strategy").size());
		assertEquals(1, buttons(frame, "Show Possibilities").size());
	}

	@Test
	public void startsAsApplet() {
		SudokuGUI applet = new SudokuGUI();
		applet.init();
		applet.start();
		List<JLabel> appletFields = find(applet.getContentPane(), JLabel.class);
		assertEquals(81, appletFields.size());
		assertEquals(11, find(applet.getContentPane(), JButton.class).size());
		assertEquals(2, find(applet.getContentPane(), JCheckBox.class).size());
		type(appletFields.get(0), '4');
		assertEquals("4", appletFields.get(0).getText());
		// Stopping and starting again keeps the typed value and leaves a single key listener on
		// the field's panel, so a restart does not register input handling twice.
		applet.stop();
		applet.start();
		assertEquals("4", appletFields.get(0).getText());
		assertEquals(1, appletFields.get(0).getParent().getKeyListeners().length);
	}

	@Test
	public void typedKeySetsOrEmptiesField() {
		type(fields.get(40), '7');
		assertEquals("7", text(40));
		// A key that is not a digit empties the field.
		type(fields.get(40), 'a');
		assertEquals("", text(40));
	}

	@Test
	public void conflictsAreRedAndForcedValuesGreen() {
		// Typing 1 to 8 into row 0 leaves 9 as the only candidate for field 8, which is shown
		// green.
		typeFields("12345678");
		assertEquals("9", text(8));
		assertEquals(Color.green, fields.get(8).getForeground());
		// Field 17 shares column 8 and the top right box with field 8, so field 8 has no candidate
		// left and shows a red "*".
		type(fields.get(17), '9');
		assertEquals("*", text(8));
		assertEquals(Color.red, fields.get(8).getForeground());
		// Field 9 lies in box 0 with field 0, which already holds 1, so both turn red.
		type(fields.get(9), '1');
		assertEquals(Color.red, fields.get(0).getForeground());
		assertEquals(Color.red, fields.get(9).getForeground());
	}

	@Test
	public void clickTakesForcedValue() {
		typeFields("12345678");
		// Field 20 still has several candidates, so clicking it sets nothing.
		click(fields.get(20));
		assertEquals("", text(20));
		// Clicking field 8 takes its forced 9, after which the field is no longer marked green.
		click(fields.get(8));
		assertEquals("9", text(8));
		assertFalse(Color.green.equals(fields.get(8).getForeground()));
	}

	@Test
	public void advancedStrategyForcesMoreFields() {
		// The string covers all 81 fields; the control toggles, so a second click brings the count
		// back to 22.
		typeFields("003020600900305001001806400008102900700000008006708200002609500800203009005010300");
		assertEquals(22, countGreen());
		buttons(frame, "Advanced Strategy").get(0).doClick();
		assertEquals(38, countGreen());
		buttons(frame, "Advanced Strategy").get(0).doClick();
		assertEquals(22, countGreen());
	}

	@Test
	public void showPossibilitiesListsShortCandidates() {
		typeFields("123456");
		assertEquals("", text(6));
		buttons(frame, "Show Possibilities").get(0).doClick();
		// Row 0 holds 1 to 6, so field 6 lists its three candidates in brighter blue; field 9 has
		// the six candidates 4 to 9 and stays empty.
		assertEquals("7,8,9", text(6));
		assertEquals(Color.blue.brighter(), fields.get(6).getForeground());
		assertEquals("", text(9));
		buttons(frame, "Show Possibilities").get(0).doClick();
		assertEquals("", text(6));
	}

	@Test
	public void clearEmptiesBoard() {
		typeFields("12345678");
		buttons(frame, "Clear").get(0).doClick();
		for (int i = 0; i < 81; i++) {
			assertEquals("", text(i));
		}
	}

	@Test
	public void restoreBringsBackEachSavedState() {
		List<AbstractButton> save = buttons(frame, "Save");
		List<AbstractButton> restore = buttons(frame, "Restore");
		// Slot s stores the digit s + 1 in field 0, e.g. slot 2 stores 3.
		for (int slot = 0; slot < 5; slot++) {
			assertFalse(restore.get(slot).isEnabled());
			type(fields.get(0), (char) ('1' + slot));
			save.get(slot).doClick();
			assertTrue(restore.get(slot).isEnabled());
		}
		for (int slot = 0; slot < 5; slot++) {
			type(fields.get(0), '9');
			restore.get(slot).doClick();
			assertEquals(String.valueOf(slot + 1), text(0));
			type(fields.get(0), '9');
		}
		// Restoring slot 0 again after the others shows that a restore leaves its slot filled.
		restore.get(0).doClick();
		assertEquals("1", text(0));
	}

	private String text(int field) {
		String text = fields.get(field).getText();
		// Empty fields may carry null text, which is compared as "".
		return text == null ? "" : text;
	}

	private int countGreen() {
		int count = 0;
		for (JLabel label: fields) {
			// Labels with null text are not counted, whatever their color.
			if (label.getText() != null && Color.green.equals(label.getForeground())) {
				count++;
			}
		}
		return count;
	}

	private void typeFields(String digits) {
		for (int i = 0; i < digits.length(); i++) {
			type(fields.get(i), digits.charAt(i));
		}
	}

	private static void type(JLabel field, char c) {
		Component panel = field.getParent();
		// Typed events carry VK_UNDEFINED as key code and the character in keyChar.
		KeyEvent e = new KeyEvent(panel, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
		for (KeyListener listener: panel.getKeyListeners()) {
			listener.keyTyped(e);
		}
	}

	private static void click(JLabel field) {
		Component panel = field.getParent();
		// One click at (5, 5) inside the panel.
		MouseEvent e = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false);
		for (MouseListener listener: panel.getMouseListeners()) {
			listener.mouseClicked(e);
		}
	}

	private static List<AbstractButton> buttons(Container root, String text) {
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		for (AbstractButton button: find(root, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				buttons.add(button);
			}
		}
		return buttons;
	}

	/**
	 * Depth first: a matching container is added before its own descendants.
	 */
	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c: root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
