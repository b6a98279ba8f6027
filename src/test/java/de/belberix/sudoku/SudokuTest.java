/*
 * Checks the candidate lists from Sudoku.findPossibles: a set value leaves its row, column and
 * box, a number with one place left in a group is forced there, and naked pairs are removed only
 * at level 2.
 */
package de.belberix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.belberix.util.GenericArray;

import org.junit.Test;

/**
 * The rules behind the possible values of the fields.
 */
public class SudokuTest {

	@Test
	public void valueIsRemovedFromItsRowColumnAndBox() {
		Sudoku sudoku = new Sudoku();
		sudoku.set(0, 5);
		GenericArray<Sudoku.Possible> possibles = sudoku.findPossibles(1);
		assertEquals("[5]", possibles.get(0).toString());
		// Field 8 shares row 0, field 72 column 0, field 20 box 0; field 40 shares none.
		assertFalse(possibles.get(8).contains(5));
		assertFalse(possibles.get(72).contains(5));
		assertFalse(possibles.get(20).contains(5));
		assertTrue(possibles.get(40).contains(5));
	}

	@Test
	public void onlyPlaceOfNumberInGroupIsForced() {
		Sudoku sudoku = new Sudoku();
		// The 1s in rows 1 and 2 and columns 1 and 2 leave field 0 as the only place for 1 in box
		// 0.
		sudoku.set(12, 1);
		sudoku.set(24, 1);
		sudoku.set(28, 1);
		sudoku.set(38, 1);
		assertEquals("[1]", sudoku.findPossibles(1).get(0).toString());
	}

	@Test
	public void nakedPairIsRemovedFromGroupOnlyAtLevel2() {
		Sudoku sudoku = new Sudoku();
		// Fields 2 to 8 get 1 to 7, leaving fields 0 and 1 with the pair 8, 9.
		for (int i = 2; i < 9; i++) {
			sudoku.set(i, i - 1);
		}
		assertEquals("[2, 3, 4, 5, 6, 7, 8, 9]", sudoku.findPossibles(1).get(9).toString());
		GenericArray<Sudoku.Possible> possibles = sudoku.findPossibles(2);
		assertEquals("[8, 9]", possibles.get(0).toString());
		assertEquals("[2, 3, 4, 5, 6, 7]", possibles.get(9).toString());
	}
}
