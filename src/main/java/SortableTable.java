/*
 * A read-only table model that can sort its rows by one column and cycle each column through
 * unsorted, ascending and descending states. Callers save the original row order with
 * setUnsortedDataVector. toggleNextState advances a column's state and either quicksorts the live
 * rows in the chosen direction or, after descending, restores the saved order. It then returns the
 * new position of the previously selected row, matched by its column-0 string.
 */
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class SortableTable extends DefaultTableModel {
    /**
     * Holds the rows in their original order and is used to restore the table when a column wraps
     * back to UNSORTED. The row Vectors themselves are shared with the table, not copied.
     */
    Vector            unsortedDataVector;

    public static int UNSORTED = 0;
    public static int SORTED_ASCENDING = 1;
    public static int SORTED_DESCENDING = 2;
    final int MAX_STATE_INDEX = SORTED_DESCENDING;

    /**
     * Holds one sort state per column, UNSORTED, SORTED_ASCENDING or SORTED_DESCENDING. Its length
     * is set by setNumSortableColumns.
     */
    int[]             colDisplayState;

    int               numSortableCols;
    int               compareColumn;
    boolean           ascending = true;

    public SortableTable(int num) {
	setNumSortableColumns(num);
    }

    /**
     * Compares two rows on compareColumn and flips the sign when descending, so the quicksort
     * always orders by "less than".
     */
    public int compare(int row1, int row2) {
	int  result = compareRowsByColumn(row1, row2, compareColumn);
	if (result != 0) {
	    return (ascending ? result : -result);
	}
	return 0;
    }

    /**
     * Nulls sort before any value. Other cells are cast to String, compared lexicographically, and
     * the result is reduced to -1, 0 or 1. A non-String cell would throw ClassCastException.
     */
    public int compareRowsByColumn(int row1, int row2, int column) {
	Object o1 = getValueAt(row1, column);
	Object o2 = getValueAt(row2, column);
	if (o1 == null && o2 == null)
	    return 0;
	if (o1 == null)
	    return -1;
	else if (o2 == null)
	    return 1;
	String s1 = (String) getValueAt(row1, column);
	String s2 = (String) getValueAt(row2, column);
	int result = s1.compareTo(s2);
	if (result < 0)
	    return -1;
	else if (result > 0)
	    return 1;
	else
	    return 0;
    }

    /**
     * Recursive quicksort over l..r, using the row at r as the pivot. compare reads cells by row
     * index through getValueAt, and sort passes the model's own dataVector, so the swaps here
     * change what compare sees.
     */
    private void doQuickSort(Vector list, int l, int r) {
	if (l >= r)
	    return;
	int i = l - 1;
	int j = r;
	Object tmp = null;
	while (true) {
	    while (compare(++i, r) < 0)
		;
	    // The j > 0 guard stops the leftward scan at index 0 when no smaller row exists.
	    while (j > 0) {
		if (compare(--j, r) <= 0) {
		    break;
		}	
	    }
	    tmp = list.elementAt(i);
	    list.setElementAt(list.elementAt(j), i);
	    list.setElementAt(tmp, j);
	    // Once the scans have crossed, the pivot is placed and the two sides are sorted
	    // separately, l..i-1 and i+1..r.
	    if (j <= i) {
		list.setElementAt(list.elementAt(i), j);
		list.setElementAt(list.elementAt(r), i);
		list.setElementAt(tmp, r); 
		doQuickSort(list, l, i - 1);
		doQuickSort(list, i + 1, r); 
		return; 
	    }
	}
    }

    public int getCurrentState(int colnum) {
	return colDisplayState[colnum];
    }

    public Vector getUnsortedDataVector() {
	return unsortedDataVector;
    }

    public boolean isCellEditable(int row, int col) {
	return (false);
    }

    public void setAscendingSort(boolean ascending) {
	this.ascending = ascending;
    }

    public void setNumSortableColumns(int num) {
	numSortableCols = num;
	// Every column starts UNSORTED. Calling this again discards all previous states.
	colDisplayState = new int[num];
	for (int i = 0 ; i < num ; i++)
	    colDisplayState[i] = UNSORTED;
    }

    public void setUnsortedDataVector(Vector unsortedList) {
	// A new outer Vector means later sorting of dataVector cannot reorder this saved list.
	unsortedDataVector = new Vector();
	for (int i = 0 ; i < unsortedList.size() ; i++) {
	    Vector v = (Vector) unsortedList.elementAt(i);
	    unsortedDataVector.addElement(v);
	}
    }

    public void sort(int colnum, boolean ascendingSortFlag) {
	compareColumn = colnum;
	setAscendingSort(ascendingSortFlag);
	doQuickSort(dataVector, 0, dataVector.size() - 1); 
    }

    /**
     * Example: a column at SORTED_DESCENDING (2) steps to 3, exceeds MAX_STATE_INDEX and wraps to
     * UNSORTED, restoring the saved order. From UNSORTED (0) it steps to 1 and sorts ascending. If
     * the remembered key is not found, the returned row equals getRowCount().
     */
    public int toggleNextState(int colnum, int selectedRow) {

	int currentState = colDisplayState[colnum];

	// Keep track of selected printer
	String key = (String) getValueAt(selectedRow, 0);

	currentState++;

	if (currentState > MAX_STATE_INDEX) {
	    // Rows are copied from the saved order into a fresh Vector, so unsortedDataVector itself
	    // is never handed to setDataVector and stays intact for the next wrap.
	    currentState = UNSORTED;
	    // Create a storage of unsorted list of printers
	    Vector tempPrinterList = new Vector();
	    for (int i = 0 ; i < unsortedDataVector.size() ; i++) {
		Vector v = (Vector) unsortedDataVector.elementAt(i);
		tempPrinterList.addElement(v);
	    }

	    // Redisplay the table
	    setDataVector(tempPrinterList, columnIdentifiers);
	} else {
	    boolean ascendingSortFlag = false;
            if (currentState == SORTED_ASCENDING) {
	        ascendingSortFlag = true;
	    } else {
	        ascendingSortFlag = false;
	    }
	    sort(colnum, ascendingSortFlag);
	}

	colDisplayState[colnum] = currentState;

	// Now find the row of the previously selected printer
	int row = 0;
	// Linear search in which each row's column-0 cell is cast to String and compared with the
	// remembered key using equals.
	for (row = 0 ; row < getRowCount() ; row++) {
	    String prtName = (String) getValueAt(row, 0);
	    if (prtName.equals(key))
		break;
	}

	return row;

    }

}
