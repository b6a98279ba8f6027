/*
 * Shows a Sudoku board in Swing, either as an applet or in its own frame through main. Getters
 * build the panels lazily and cache them. getMainPanel builds the board, the controls, the
 * checkboxes and all 81 labels, so it must run before start. start calls updateDisplay, which
 * reads the labels and the checkboxes. The board panels are laid out box by box, and
 * getFieldNumber converts those indices to the row-major index the Sudoku uses. Every edit, clear,
 * restore or checkbox change goes through updateDisplay. It recomputes the candidates, colours
 * each label and records forced digits in compulsories, which mouse clicks then enter.
 */
package de.belberix.sudoku;

import de.belberix.util.GenericArray;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class SudokuGUI extends JApplet {

	private static final long serialVersionUID = 3343541176459825976L;
	
	/**
	 * Set by the constructor; it is true only when main launches the program.
	 */
	boolean asApplication = false;
	private Sudoku sudoku;

	private JFrame mainFrame = null;
	private JPanel mainPanel = null;
	/**
	 * Indexed by box, 0 to 8, from left to right and then top to bottom.
	 */
	private JPanel[] subPanels = new JPanel[9];
	/**
	 * Indexed in box order: box * 9 + cell within the box.
	 */
	private JPanel[] fieldPanels = new JPanel[81];
	/**
	 * Indexed row by row, matching Sudoku positions.
	 */
	private JLabel[] fieldLabels = new JLabel[81];
	/**
	 * For each row-major cell, the digit a click would enter, or 0 when there is none.
	 * updateDisplay rewrites every entry.
	 */
	private int[] compulsories = new int[81];
	/**
	 * The border colour shows which cell has keyboard focus: gray normally, blue when focused.
	 */
	private Border normalBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(1, 1, 1, 1),
			BorderFactory.createLineBorder(Color.gray, 1));
	private Border activeBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(1, 1, 1, 1),
			BorderFactory.createLineBorder(Color.blue, 1));
	private JPanel boardPanel = null;
	private JPanel controlPanel = null;
	private JPanel savePanel = null;
	private final static int SAVEDSTATES = 5;
	private JButton[] saveButton = new JButton[SAVEDSTATES];
	private JButton[] restoreButton = new JButton[SAVEDSTATES];
	/**
	 * Each slot holds its own copy, so later edits to the board leave the saved state unchanged.
	 */
	private Sudoku[] savedStates = new Sudoku[SAVEDSTATES];
	private JCheckBox strategyCheckBox = null;
	private JButton resetButton = null;
	private JCheckBox showPossibilitiesCheckBox = null;
	private JPanel optionsPanel = null;
	
	/**
	 * This is the default constructor
	 */
	public SudokuGUI() {
		this(false);
	}
	
	/**
	 * In application mode the frame is built first. That builds every panel, so start can safely
	 * call updateDisplay. An applet container calls init and then start instead.
	 */
	public SudokuGUI(boolean asApplication) {
		this.asApplication = asApplication;
		if (asApplication) {
			getMainFrame();
			start();
		}	
	}
	
	/**
	 * This method initializes boardPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBoardPanel() {
		if (boardPanel == null) {
			// A 3 × 3 grid of boxes, each holding nine field panels.
			GridLayout boardLayout = new GridLayout();
			boardLayout.setRows(3);
			boardLayout.setColumns(3);
			boardPanel = new JPanel();
			boardPanel.setLayout(boardLayout);
			for (int i = 0; i < 9; i++) {
				boardPanel.add(getSubPanel(i), null);
			}
		}
		return boardPanel;
	}

	/**
	 * This method initializes controlPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getControlPanel() {
		if (controlPanel == null) {
			GridBagConstraints optionsConstraints = new GridBagConstraints();
			optionsConstraints.anchor = GridBagConstraints.WEST;
			GridBagConstraints buttonConstraints = new GridBagConstraints();
			buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
			buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
			buttonConstraints.anchor = GridBagConstraints.WEST;
			buttonConstraints.gridx = GridBagConstraints.RELATIVE;
			buttonConstraints.gridy = GridBagConstraints.RELATIVE;
			buttonConstraints.weighty = 1.0;
			controlPanel = new JPanel();
			controlPanel.setLayout(new GridBagLayout());
			controlPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(0, 2, 0, 0),
					BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.darkGray, 1),
					BorderFactory.createEmptyBorder(2, 3, 2, 3))));
			// Controls stack from top to bottom: Clear, the save and restore grid, then the
			// options.
			controlPanel.add(getResetButton(), buttonConstraints);
			controlPanel.add(getSavePanel(), buttonConstraints);
			controlPanel.add(getOptionsPanel(), optionsConstraints);
		}
		return controlPanel;
	}

	/**
	 * This method initializes savePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSavePanel() {
		if (savePanel == null) {
			savePanel = new JPanel();
			// Two columns give each slot one row, with Save on the left and Restore on the right.
			savePanel.setLayout(new GridLayout(0, 2));
			for (int i = 0; i < SAVEDSTATES; i++) {
				savePanel.add(getSaveButton(i));
				savePanel.add(getRestoreButton(i));
			}
		}
		return savePanel;
	}

	/**
	 * This method initializes saveButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSaveButton(final int number) {
		if (saveButton[number] == null) {
			saveButton[number] = new JButton();
			saveButton[number].setText("Save");
			saveButton[number].addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
				    // Copies the live board so later moves cannot alter the slot, then makes
				    // Restore usable.
				    SudokuGUI.this.savedStates[number] = sudoku.duplicateSudoku();
					SudokuGUI.this.getRestoreButton(number).setEnabled(true);
				}
			});
		}
		return saveButton[number];
	}

	/**
	 * This method initializes restoreButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRestoreButton(final int number) {
		if (restoreButton[number] == null) {
			restoreButton[number] = new JButton();
			restoreButton[number].setText("Restore");
			// Restore stays disabled until its Save has run, so savedStates[number] is filled when
			// it is clicked.
			restoreButton[number].setEnabled(false);
			restoreButton[number].addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Copies the slot again, so play after a restore leaves the slot unchanged.
					// Listeners reach the board through the sudoku field, so they follow the
					// replacement.
					sudoku = SudokuGUI.this.savedStates[number].duplicateSudoku();
					updateDisplay();
				}
			});
		}
		return restoreButton[number];
	}

	/**
	 * This method initializes strategyCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getStrategyCheckBox() {
		if (strategyCheckBox == null) {
			strategyCheckBox = new JCheckBox();
			strategyCheckBox.setText("Advanced Strategy");
			strategyCheckBox.addItemListener(new java.awt.event.ItemListener() {
				// Toggling the strategy option changes the level passed to findPossibles, so the
				// display is recomputed.
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					updateDisplay();
				}
			});
		}
		return strategyCheckBox;
	}

	/**
	 * This method initializes resetButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getResetButton() {
		if (resetButton == null) {
			resetButton = new JButton();
			resetButton.setText("Clear");
			resetButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Replaces the board with an empty one; saved slots are kept.
					sudoku = new Sudoku();
					updateDisplay();
				}
			});
		}
		return resetButton;
	}

	/**
	 * This method initializes showPossibilitiesCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getShowPossibilitiesCheckBox() {
		if (showPossibilitiesCheckBox == null) {
			showPossibilitiesCheckBox = new JCheckBox();
			showPossibilitiesCheckBox.setText("Show Possibilities");
			showPossibilitiesCheckBox.addItemListener(new java.awt.event.ItemListener() {
				// Toggling the option only changes how undecided cells are drawn, so a redraw is
				// enough.
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					updateDisplay();
				}
			});
		}
		return showPossibilitiesCheckBox;
	}

	/**
	 * This method initializes optionsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getOptionsPanel() {
		if (optionsPanel == null) {
			GridLayout optionsLayout = new GridLayout();
			optionsLayout.setColumns(1);
			optionsLayout.setRows(2);
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridx = GridBagConstraints.RELATIVE;
			constraints.gridy = GridBagConstraints.RELATIVE;
			constraints.weighty = 1.0;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			optionsPanel = new JPanel();
			optionsPanel.setLayout(optionsLayout);
			optionsPanel.add(getStrategyCheckBox(), null);
			optionsPanel.add(getShowPossibilitiesCheckBox(), null);
		}
		return optionsPanel;
	}

	public static void main(String[] args) {
		// Builds and shows the frame and starts the board; nothing else is needed.
		new SudokuGUI(true);
	}

	@Override
	public void init() {
		// Used only as an applet; the application path puts the same panel into the frame.
		getContentPane().add(getMainPanel());
	}

	@Override
	public void start() {
		// The board and the listeners are created only on the first start. Later start calls just
		// redraw, so the cells never get duplicate listeners.
		if (sudoku == null) {
			sudoku = new Sudoku();
			installListeners();
		}
		updateDisplay();
	}
	
	private JFrame getMainFrame() {
		if (mainFrame == null) {
			mainFrame = new JFrame();
			mainFrame.setLocation(new Point(100, 100));
			mainFrame.setSize(new Dimension(750,600));
			mainFrame.setContentPane(getMainPanel());
			mainFrame.setTitle("Sudoku");
			// Closing the window ends the whole JVM.
			mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			mainFrame.setVisible(true);
		}
		return mainFrame;
	}

	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// The board takes all spare space, while the controls keep their preferred size at the
			// top.
			GridBagConstraints controlConstraints = new GridBagConstraints();
			controlConstraints.fill = GridBagConstraints.NONE;
			controlConstraints.weighty = 1.0D;
			controlConstraints.weightx = 0.0D;
			controlConstraints.ipady = 4;
			controlConstraints.anchor = GridBagConstraints.NORTH;
			GridBagConstraints boardConstraints = new GridBagConstraints();
			boardConstraints.weightx = 1.0D;
			boardConstraints.fill = GridBagConstraints.BOTH;
			boardConstraints.weighty = 1.0D;
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.add(getBoardPanel(), boardConstraints);
			mainPanel.add(getControlPanel(), controlConstraints);
		}
		return mainPanel;
	}

	/**
	 * This method initializes subPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getSubPanel(int number) {
		if (subPanels[number] == null) {
			GridLayout subLayout = new GridLayout();
			subLayout.setRows(3);
			subLayout.setColumns(3);
			subPanels[number] = new JPanel();
			subPanels[number].setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.darkGray, 1),
					BorderFactory.createEmptyBorder(1, 1, 1, 1)));
			subPanels[number].setLayout(subLayout);
			for (int i = 0; i < 9; i++) {
				// Box number holds field panels number * 9 to number * 9 + 8, filled row by row
				// within the box.
				subPanels[number].add(getFieldPanel(number * 9 + i), null);
			}
		}
		return subPanels[number];
	}

	/**
	 * This method initializes fieldPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getFieldPanel(int number) {
		if (fieldPanels[number] == null) {
			GridLayout fieldLayout = new GridLayout();
			fieldLayout.setRows(1);
			fieldLayout.setColumns(1);
			fieldPanels[number] = new JPanel();
			fieldPanels[number].setBorder(normalBorder);
			fieldPanels[number].setLayout(fieldLayout);
			JLabel jLabel = new JLabel();
			jLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			jLabel.setFont(new Font("Dialog", Font.BOLD, 18));
			jLabel.setHorizontalAlignment(SwingConstants.CENTER);
			fieldPanels[number].add(jLabel, null);
			// The panel index is in box order, but the label is stored at its row-major position.
			// This lets updateDisplay use the same index as the Sudoku.
			fieldLabels[getFieldNumber(number)] = jLabel;
		}
		return fieldPanels[number];
	}
	
	private void installListeners() {
		for (int i = 0; i < fieldPanels.length; i++) {
			// Mouse and key listeners get the row-major cell index; the focus listener only needs
			// the panel. All 81 panels already exist, because getMainPanel runs before start.
			fieldPanels[i].addMouseListener(new PanelMouseListener(fieldPanels[i], getFieldNumber(i)));
			fieldPanels[i].addFocusListener(new PanelFocusListener(fieldPanels[i]));
			fieldPanels[i].addKeyListener(new PanelKeyListener(getFieldNumber(i)));
		}
	}
	
	private int getFieldNumber(int field) {
		// field / 9 is the box and field % 9 is the cell inside it. The box column is field % 27 /
		// 9 and the box row is field / 27. For example, field 30 (box 3, cell 3) gives posX = 0
		// and posY = 3 + 1 = 4, so the result is 36, which is row 4, column 0.
		int posX = (field % 27 / 9) * 3 + (field % 3);
		int posY = (field / 27) * 3 + (field % 9 / 3);
		return posY * 9 + posX;
	}

	/**
	 * Every edit redraws the board at once, so compulsories stays in step with the values.
	 */
	private void setValue(int i, int value) {
		sudoku.set(i, value);
		updateDisplay();
	}
	
	private void updateDisplay() {
		// Level 2 enables the naked-subset pass when the checkbox is ticked.
		GenericArray<Sudoku.Possible> possibles = sudoku.findPossibles(strategyCheckBox.isSelected() ? 2 : 1);
		for (int i = 0; i < possibles.size(); i++) {
			int value = sudoku.get(i);
			int compulsory = 0;
			Sudoku.Possible possible = possibles.get(i);
			int possibilities = possible.size();
			
			// No candidates means a conflict or a dead end. The cell is drawn red, and an empty
			// cell shows "*".
			if (possibilities == 0) {
				fieldLabels[i].setForeground(Color.red);
				fieldLabels[i].setText((value != 0) ? new Integer(value).toString() : "*");
			} else if (value != 0) {
				fieldLabels[i].setForeground(null);
				fieldLabels[i].setText(new Integer(value).toString());
			} else if (possibilities == 1) {
				compulsory = possible.first().intValue();
				fieldLabels[i].setForeground(Color.green);
				fieldLabels[i].setText(new Integer(compulsory).toString());
			} else if (showPossibilitiesCheckBox.isSelected() && possibilities <= 3) {
				StringBuffer text = new StringBuffer();
				for (Integer integer: possible) {
					text.append(integer.toString() + ",");
				}
				text.deleteCharAt(text.length() - 1);
				fieldLabels[i].setForeground(Color.blue.brighter());
				fieldLabels[i].setText(text.toString());
			} else {
				// Only the text is cleared; the previous foreground colour stays on the label.
				fieldLabels[i].setText(null);
			}
			compulsories[i] = compulsory;
		}
	}
	
	private final class PanelFocusListener implements FocusListener {
		private final JPanel panel;

		public PanelFocusListener(JPanel panel) {
			this.panel = panel;
		}

		public void focusGained(FocusEvent e) {
			panel.setBorder(activeBorder);
		}

		public void focusLost(FocusEvent e) {
			panel.setBorder(normalBorder);
		}
	}

	private final class PanelMouseListener implements MouseListener {
		private final int number;
		private final JPanel panel;

		private PanelMouseListener(JPanel panel, int number) {
			this.panel = panel;
			this.number = number;
		}

		public void mouseClicked(MouseEvent e) {
			// A click enters a digit only when the cell has a single forced candidate.
			if (compulsories[number] != 0) {
				setValue(number, compulsories[number]);
			}
		}

		/**
		 * Hovering gives the cell focus, so typed keys go to the cell under the pointer. Leaving
		 * moves focus to the main panel, so stray keys edit nothing.
		 */
		public void mouseEntered(MouseEvent e) {
			panel.requestFocusInWindow();
		}

		public void mouseExited(MouseEvent e) {
			getMainPanel().requestFocusInWindow();
		}

		public void mousePressed(MouseEvent e) {
			panel.requestFocusInWindow();
		}

		public void mouseReleased(MouseEvent e) {
		}
	}

	private final class PanelKeyListener implements KeyListener {
		private final int fieldNumber;

		public PanelKeyListener(int fieldNumber) {
			this.fieldNumber = fieldNumber;
		}

		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			int value;
			try {
				// Any character that does not parse as a digit falls back to 0, which clears the
				// cell. Typing '0' also clears it.
				value = new Integer(new Character(c).toString());
			} catch (Exception ex) {
				value = 0;
			}
			setValue(fieldNumber, value);
		}

		public void keyPressed(KeyEvent e) { /*do nothing*/ }
		public void keyReleased(KeyEvent e)  { /*do nothing*/ }
	}

}
