/*
 * Holds an 81-cell Sudoku board and works out which digits each empty cell can still take. The
 * constructor creates the cells and then makeGroups, which collects the cells into row, column and
 * box groups that share the same Field objects, so a value set through set is seen by every group.
 * findPossibles reads the current values and builds a fresh set of candidate digits for each cell.
 * It first removes each placed digit from the rest of its groups, then optionally removes naked
 * subsets, and finally promotes hidden singles. Public methods synchronize on the board instance.
 */
package de.belberix.sudoku;

import de.belberix.util.GenericArray;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class Sudoku {

	/**
	 * Cells are stored row by row, so a position is row * 9 + column, which is the order
	 * makeGroups relies on.
	 */
	private GenericArray<Field> fields = new GenericArray<Field>(81);
	private List<Group> groupList = new LinkedList<Group>();
	/**
	 * makeGroups fills this with the groups each cell belongs to: one row, one column and one box.
	 */
	private GenericArray<List<Group>> fieldGroups = new GenericArray<List<Group>>(81);
	
	/**
	 * Boxed digits 0 to 9, with each index equal to its digit, so candidate sets always add and
	 * remove the same Integer objects.
	 */
	private static final Integer[] integer = new Integer[10];
	static {
		for (int i = 0; i <= 9; i++) {
			integer[i] = new Integer(i);
		}
	}
	
	private static class Field {
		final int pos;
		/**
		 * 0 marks an empty cell.
		 */
		int value = 0;
		
		Field(int pos) {
			this.pos = pos;
		}
		
		int getPos() {
			return pos;
		}
		
		synchronized void setValue(int value) {
			this.value = value;
		}
		
		synchronized int value() {
			return value;
		}
	}
	
	private static class Group extends LinkedList<Field> {
	    
	    private static final long serialVersionUID = 5063769112091900928L;

	    /**
	     * The method scans every cell, so has(0) is true whenever the group still has an empty
	     * cell.
	     */
	    boolean has(int number) {
			for (Field f: this) {
				if (f.value() == number) {
					return true;
				}
			}
			return false;
		}
	}
	
	public static class Possible extends TreeSet<Integer> {

	    private static final long serialVersionUID = 1191731585254301089L;

        private Possible() {
			for (int i = 1; i <= 9; i++) {
				add(integer[i]);
			}
		}
		
		/**
		 * n indexes the integer cache, so it must lie in 0 to 9.
		 */
		private Possible(int n) {
			add(integer[n]);
		}
	}
	
	public Sudoku() {
		for (int i = 0; i < 81; i++) {
			fields.set(i, new Field(i));
		}
		makeGroups();
	}
	
	/**
	 * Copies only the values and rebuilds the groups over new Field objects, so the copy and its
	 * source change independently.
	 */
	public Sudoku(Sudoku sudoku) {
		for (int i = 0; i < 81; i++) {
			Field f = new Field(i);
			f.setValue(sudoku.get(i));
			fields.set(i, f);
		}
		makeGroups();
	}
	
	public synchronized void set(int i, int n) {
		fields.get(i).setValue(n);
	}
	
	public synchronized int get(int i) {
		return fields.get(i).value();
	}
	
	/**
	 * Builds new candidate sets on every call. A filled cell starts as {value} and an empty cell
	 * as {1..9}. Each placed digit is then removed from the other cells of its row, column and
	 * box. For example, if two cells in one row both hold 5, each removes 5 from the other, and
	 * both end with an empty set.
	 */
	public synchronized GenericArray<Possible> findPossibles(int strategyLevel) {
		GenericArray<Possible> possibles = new GenericArray<Possible>(81);
		for (int i = 0; i < fields.size(); i++) {
			int value = fields.get(i).value();
			Possible p = (value == 0) ? new Possible() : new Possible(value);
			possibles.set(i, p);
		}
		for (Group group: groupList) {
			for (Field f: group) {
				int value = f.value();
				if (value != 0) {
					for (Field other: group) {
						if (f != other) {
							int otherPos = other.getPos();
							possibles.get(otherPos).remove(integer[value]);
						}
					}
				}
			}
		}
		// Groups cells that have equal candidate sets, using TreeSet's content-based equals and
		// hashCode. If a set of size k occurs in exactly k cells, its digits are removed from
		// every other cell. Example: {2,7} in two cells of a row removes 2 and 7 from the other
		// seven. A filled cell's {v} that occurs once also matches, but it only removes v again.
		if (strategyLevel >= 2) {
			// advanced strategy
			// if n fields of a group share the same n possible values, do not use them in other fields of that group
			for (Group group: groupList) {
				HashMap<Possible,Integer> map = new HashMap<Possible,Integer>();
				for (Field f: group) {
					Possible p = possibles.get(f.getPos());
					Integer count = map.get(p);
					map.put(p, (count == null ? 0 : count.intValue()) + 1);
				}
				for (Map.Entry<Possible,Integer> entry: map.entrySet()) {
					Possible key = entry.getKey();
					int value = entry.getValue().intValue();
					if (key.size() == value) {
						for (Field f: group) {
							Possible p = possibles.get(f.getPos());
							if (!key.equals(p)) {
								for (int num: key) {
									p.remove(integer[num]);
								}
							}
						}
					}
				}
			}
		}
		// exclusive value in possibles of a group?
		for (Group group: groupList) {
			// Hidden single: for each digit not yet placed in the group, count the cells whose
			// candidates still contain it. If that count is exactly one, the cell's set is
			// replaced by {n}. This is not fed back into the elimination pass above.
			for (int n = 1; n <= 9; n++) {
				if (!group.has(n)) {
					int numPossible = 0;
					int lastPos = -1;
					for (Field f: group) {
						int pos = f.getPos();
						if (possibles.get(pos).contains(integer[n])) {
							numPossible++;
							lastPos = pos;
						}
					}
					if (numPossible == 1) {
						possibles.set(lastPos, new Possible(n));
					}
				}
			}
		}
		return possibles;
	}
	
	/**
	 * Adds the groups in this order: 9 rows, 9 columns, then 9 boxes. All of them reference the
	 * shared Field objects.
	 */
	private void makeGroups() {
		// 9 horizontal groups
		for (int i = 0; i < 9; i++) {
			Group group = new Group();
			for (int j = 0; j < 9; j++) {
				group.add(fields.get(i * 9 + j));
			}
			groupList.add(group);
		}
		// 9 vertical groups
		for (int i = 0; i < 9; i++) {
			Group group = new Group();
			for (int j = 0; j < 9; j++) {
				group.add(fields.get(j * 9 + i));
			}
			groupList.add(group);
		}
		// 9 module groups
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				Group group = new Group();
				for (int k = 0; k < 3; k++) {
					for (int l = 0; l < 3; l++) {
						// Box (i, j) starts at row 3i, column 3j. For example, i=1, j=2, k=0, l=0
						// gives 27 + 6 = 33, which is row 3, column 6.
						group.add(fields.get(i * 27 + j * 3 + k * 9 + l));
					}
				}
				groupList.add(group);
			}
		}
		
		for (int i = 0; i < 81; i++) {
			List<Group> groupsOfField = new LinkedList<Group>();
			for (Group group: groupList) {
				// Field does not override equals, so contains matches by identity and each cell
				// finds exactly its three groups.
				if (group.contains(fields.get(i))) {
					groupsOfField.add(group);
				}
			}
			fieldGroups.set(i, groupsOfField);
		}
	}
	
	/**
	 * Makes an independent copy of the current values.
	 */
	public Sudoku duplicateSudoku() {
	    return new Sudoku(this);
	}
}
