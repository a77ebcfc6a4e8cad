/*
 * Drives keyboard navigation of a JList inside a scroll pane. keyPressed reads the current
 * selection, model size and Shift state, then replaces the selection for the arrow, Home, End,
 * Page Up and Page Down keys and scrolls to keep it in view. Two pieces of state carry over
 * between presses: the Shift flag and the direction a Shift selection is growing, both held in
 * instance fields. The selection snapshot taken on a Ctrl press is a static field that the mouse
 * listeners read and rewrite. keyReleased refreshes an optional status label with the selection
 * count or the single selected value, using text from a resource bundle loaded on first lookup.
 */
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

// LIST KEY LISTENER
//
// Allow the user to use the up/down/home/end/pgup/pgdown keys to change
// selection in the list.
//
public class ListKeyListener extends KeyAdapter {
    JList list;
    JScrollPane listScrollPane;
    /**
     * Records which way a Shift+arrow selection last grew; the starting value 0 matches neither
     * constant, so the first Shift+Up or Shift+Down grows the selection.
     */
    int direction = 0;
    final int SHIFT_UP_DIR = 1;
    final int SHIFT_DN_DIR = 2;
    /**
     * Set from the event's Shift modifier on every press, and cleared again when Shift is
     * released.
     */
    boolean listShiftKey = false;
    boolean upDirection = false;
    
    JLabel statusLabel;

    /**
     * Static snapshot of selected rows, captured on a Ctrl press here and shared with
     * ListMouseListener and ListMouseMotionListener, which read and rewrite it; it is null until
     * first set.
     */
    public static int[] listSelectedRowIndices;
    
    ResourceBundle bundle;

    public ListKeyListener(JList l, JScrollPane jscrollpane) {
        list = l;
        listScrollPane = jscrollpane;
        // The status label stays off until setStatusLabel supplies one, so keyReleased skips its
        // update by default.
        statusLabel = null;
    }

    public String getMessage(String messageName) {
        
        // Load the message bundle on first use; exit if it is not available.
        if (bundle == null) {
            try {
                // Looked up once and cached in the field; a missing bundle ends the whole process
                // rather than returning.
                bundle = ResourceBundle.getBundle("ResourceStrings");
            }
            catch (MissingResourceException mre) {
                System.out.println("Could not load Resources");
                System.exit(0);
            }
        }
        
        // A key missing from the bundle is logged and yields this empty message instead of
        // throwing.
        String message = "";
        try {
            message = (String)bundle.getObject(messageName);
        }
        catch (MissingResourceException mre) {
            System.out.println("Could not find "+messageName);
        }
        return message;
    }

    /**
     * Moves the selection for navigation keys. Row is -1 when nothing is selected; with nothing
     * selected the page and arrow keys move as without Shift, since several branches index
     * rowList[0] or rowList[length-1].
     */
    public void keyPressed(KeyEvent keyevent) {
        int key = keyevent.getKeyCode();
        int row = list.getSelectedIndex();
        int rowList[] = list.getSelectedIndices();
        int maxRowCount = list.getModel().getSize();

        if (keyevent.isShiftDown()) {
            listShiftKey = true;
        } else {
            listShiftKey = false;
        }

        switch (key) {
            case KeyEvent.VK_CONTROL:
                // Ctrl alone only records the selection, so a following Ctrl-click or drag in the
                // mouse listeners can build on it.
                listSelectedRowIndices = list.getSelectedIndices();
                break;

            case KeyEvent.VK_PAGE_UP:
                JViewport vp = listScrollPane.getViewport();
                int currentY = vp.getViewRect().y;
                int viewportHeight = vp.getViewRect().height;
                // Scrolls up by one viewport height, clamped at the top; for view y 300 and height
                // 200 the new y is 100, and for y 150 it is 0.
                int newY = currentY - viewportHeight;
                if (newY < 0) {
                    newY = 0;
                }
                Rectangle newView = new Rectangle(0, newY,
                        vp.getViewRect().width, viewportHeight);

                list.scrollRectToVisible(newView);

                // The visible indices are read after the scroll, so the step below matches the
                // page now shown.
                int firstVisibleIndex = list.getFirstVisibleIndex();
                int lastVisibleIndex = list.getLastVisibleIndex();
                if (lastVisibleIndex < 0)
                    break;

                // This is one less than the number of rows shown: visible rows 10 through 19 give
                // 9.
                int numVisibleItems = lastVisibleIndex - firstVisibleIndex;
                if (listShiftKey && rowList.length > 0) {
                    int rowListCount = rowList.length;
                    int currentRow = rowList[0];
                    // A selection above the visible area has nothing to add, so the count is 0.
                    int visibleIndex = Math.min(list.getFirstVisibleIndex(), currentRow);
                    int[] newList = null;
                    // Prepends every row from the first visible row up to the current top of the
                    // selection. For first visible 5 and top 8 that is 5, 6, 7.
                    int addRowCount = (currentRow - visibleIndex);
                    newList = new int[addRowCount + rowListCount];
                    for (int i = 0; i < addRowCount; i++) {
                        newList[i] = visibleIndex++;
                    }
                    for (int i = 0; i < rowListCount; i++) {
                        newList[i+addRowCount] = rowList[i];
                    }
                    list.setSelectedIndices(newList);
                } else {
                    // Moves up by that step, clamped at row 0; row 15 with step 9 lands on 6.
                    int newRow = row - numVisibleItems;
                    if (newRow < 0) {
                        newRow = 0;
                    }
                    list.setSelectedIndex(newRow);
                }

                break;

            case KeyEvent.VK_PAGE_DOWN:
                vp = listScrollPane.getViewport();
                currentY = vp.getViewRect().y;
                viewportHeight = vp.getViewRect().height;
                // Unlike Page Up, the new y is not clamped; instead the scroll below is skipped
                // when a further page would run past the model.
                newY = currentY + viewportHeight;
                newView = new Rectangle(0, newY, vp.getViewRect().width,
                        viewportHeight);
                // Here the visible indices are read before scrolling, so the step is based on the
                // page that was shown.
                firstVisibleIndex = list.getFirstVisibleIndex();
                lastVisibleIndex = list.getLastVisibleIndex();
                numVisibleItems = lastVisibleIndex - firstVisibleIndex;

                if (lastVisibleIndex < 0) {
                    break;
                }

                // Scrolls only when a whole further page exists: last visible row 19 plus step 9
                // is 28, so the model needs at least 28 rows.
                if ((firstVisibleIndex >= 0)
                        && ((lastVisibleIndex + numVisibleItems) <= list
                                .getModel().getSize())) {
                    list.scrollRectToVisible(newView);
                }

                if (listShiftKey && rowList.length > 0) {
                    int rowListCount = rowList.length;
                    // Shift extends from the bottom of the selection, which is the last of its
                    // ascending indices.
                    int currentRow = rowList[rowListCount - 1];
                    int visibleIndex = list.getFirstVisibleIndex();
                    int[] newList = null;

                    // When the first visible row is below the selection, the rows from the
                    // selection's last row up to just before the first visible row are appended;
                    // selection 2,3 with first visible row 8 adds 3 through 7.
                    if (visibleIndex > currentRow) {
                        int addRowCount = (visibleIndex - currentRow);
                        newList = new int[addRowCount + rowListCount];

                        for (int i = 0; i < rowListCount; i++) {
                            newList[i] = rowList[i];
                        }
                        for (int i = rowListCount; i < newList.length; i++) {
                            newList[i] = currentRow++;
                        }
                    } else {
                        // Otherwise every row from the selection's last row through the end of the
                        // model is appended; selection 2,3 in a 10-row model adds 3 through 9.
                        int addRowCount = (maxRowCount - currentRow);
                        newList = new int[addRowCount + rowListCount];
                        for (int i = 0; i < rowListCount; i++) {
                            newList[i] = rowList[i];
                        }
                        for (int i = rowListCount; i < newList.length; i++) {
                            newList[i] = currentRow++;
                        }
                    }
                    list.setSelectedIndices(newList);
                } else {
                    // Moves down by the visible step, clamped to the last row;
                    // ensureIndexIsVisible covers the case where the page scroll was skipped.
                    int newRow = row + numVisibleItems;
                    if (newRow >= list.getModel().getSize()) {
                        newRow = list.getModel().getSize() - 1;
                    }
                    list.setSelectedIndex(newRow);
                    list.ensureIndexIsVisible(newRow);
                }

                break;


            case KeyEvent.VK_END:
                // Clearing first makes the new selection replace the old one rather than add to
                // it.
                list.clearSelection();
                if (!listShiftKey) {
                    list.setSelectedIndex(maxRowCount - 1);
                    list.ensureIndexIsVisible(maxRowCount - 1);
                } else {
                    // Shift selects from the lowest selected row through the last row: row 3 in an
                    // 8-row model selects 3 through 7.
                    int numRowsDown = (maxRowCount - row);
                    int[] newRowList = new int[numRowsDown];
                    for (int i = 0; i < numRowsDown; i++) {
                        newRowList[i] = row + i;
                    }
                    list.setSelectedIndices(newRowList);
                }
                break;

            case KeyEvent.VK_HOME:
                list.clearSelection();
                if (!listShiftKey) {
                    list.setSelectedIndex(0);
                    list.ensureIndexIsVisible(0);
                } else {
                    // Shift selects from row 0 through the lowest selected row: row 3 selects 0
                    // through 3.
                    int numRowsUp = row;
                    int[] newRowList = new int[numRowsUp + 1];
                    for (int i = 0; i < numRowsUp + 1; i++) {
                        newRowList[i] = i;
                    }
                    list.setSelectedIndices(newRowList);
                }
                break;

            case KeyEvent.VK_UP:
                list.clearSelection();
                // getSelectedIndex returns the lowest selected row, so this is the row just above
                // the top, clamped at 0.
                if (--row < 0) {
                    row = 0;
                }
                if (!listShiftKey || rowList.length == 0) {
                    list.setSelectedIndex(row);
                } else {
                    int rowListCount = rowList.length;
                    int newRowList[] = null;
                    // A single row can grow either way, so a downward run that has shrunk back to
                    // one row becomes an upward run.
                    if ((rowListCount == 1) && (direction == SHIFT_DN_DIR)) {
                        direction = SHIFT_UP_DIR;
                    }
                    // During a downward run, Shift+Up undoes it by dropping the bottom row: 4,5,6
                    // becomes 4,5.
                    if (direction == SHIFT_DN_DIR) {
                        newRowList = new int[rowListCount - 1];
                        for (int i = 0; i < rowListCount - 1; i++) {
                            newRowList[i] = rowList[i];
                        }
                    } else {
                        // Otherwise the row above is prepended, keeping ascending order: 4,5
                        // becomes 3,4,5.
                        direction = SHIFT_UP_DIR;
                        newRowList = new int[rowListCount + 1];
                        for (int i = 0; i < rowListCount; i++) {
                            newRowList[i + 1] = rowList[i];
                        }
                        newRowList[0] = row;
                    }
                    list.setSelectedIndices(newRowList);
                }
                list.ensureIndexIsVisible(row);
                break;

            case KeyEvent.VK_DOWN:
                list.clearSelection();
                if (++row >= maxRowCount) {
                    row = maxRowCount - 1;
                }
                if (!listShiftKey || rowList.length == 0) {
                    list.setSelectedIndex(row);
                } else {
                    int rowListCount = rowList.length;
                    int newRowList[] = null;
                    if ((rowListCount == 1) && (direction == SHIFT_UP_DIR)) {
                        direction = SHIFT_DN_DIR;
                    }
                    // During an upward run, Shift+Down drops the top row: 3,4,5 becomes 4,5.
                    if (direction == SHIFT_UP_DIR) {
                        newRowList = new int[rowListCount - 1];
                        for (int i = 1; i < rowListCount; i++) {
                            newRowList[i - 1] = rowList[i];
                        }
                    } else {
                        newRowList = new int[rowListCount + 1];
                        direction = SHIFT_DN_DIR;
                        for (int i = 0; i < rowListCount; i++) {
                            newRowList[i] = rowList[i];
                        }
                        // Growing appends the row below the bottom of the selection, clamped to
                        // the last row: 4,5 becomes 4,5,6.
                        row = rowList[rowListCount - 1];
                        if (++row >= maxRowCount) {
                            row = maxRowCount - 1;
                        }
                        newRowList[rowListCount] = row;
                    }
                    list.setSelectedIndices(newRowList);
                }
                list.ensureIndexIsVisible(row);
                break;
        }
    }

    public void keyReleased(KeyEvent keyevent) {
        int key = keyevent.getKeyCode();
        switch (key) {
            case KeyEvent.VK_SHIFT:
                listShiftKey = false;
                break;

            default:
                break;
        }
        // Runs after any key release, so the label follows the selection whichever key changed it.
        if (statusLabel != null) {
            int[] numSelected = list.getSelectedIndices();
            int numfonts = numSelected.length;
            // Invalidating before setText and validating after lets the parent lay out again for
            // text of a different length.
            statusLabel.getParent().invalidate();
            statusLabel.invalidate();
            // Any count other than one, including zero, shows the count followed by a bundle
            // message.
            if (numfonts != 1) {
                statusLabel.setText(""+numfonts+getMessage("listkeylistener.fonts_are_selected"));
            } else {
                // Reached with exactly one selected row.
                String fontName = (String) list.getSelectedValue();
                statusLabel.setText(getMessage("listkeylistener.font_selected:")+fontName);
            }
            statusLabel.validate();
            statusLabel.getParent().validate();
        }
    }

    /**
     * Passing null turns the status update off again.
     */
    public void setStatusLabel(JLabel s) {
        statusLabel = s;
    }

}
