/*
 * Rebuilds the list selection on each drag event from the shared snapshot in ListKeyListener, or
 * from the list's own selection when there is no snapshot, plus the row under the pointer. Each
 * result is written both to the list and back to the snapshot. The static mouseWasDragged flag
 * tells ListMouseListener's release handler to reapply that snapshot.
 */
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JList;

// LIST MOUSE MOTION LISTENER
//
// Instead of just letting the list selection be set by the default
// handling, the list indices are reset in the drag handler.  Then the
// indices are all reset again in the mouseReleased handler.
//
public class ListMouseMotionListener extends MouseMotionAdapter {
    JList list;
    public static boolean mouseWasDragged = false;

    public ListMouseMotionListener(JList l) {
        list = l;
    }

    public void mouseDragged(MouseEvent mouseevent) {
        mouseWasDragged = true;
        int[] selectedRows = ListKeyListener.listSelectedRowIndices;
        if (selectedRows == null) {
            selectedRows = list.getSelectedIndices();
        }
        int rowLen = selectedRows.length;
        Point clickPt = mouseevent.getPoint();
        int index = list.locationToIndex(clickPt);
        int newRows[] = null;
        boolean indexFound = false;
        // A single selected row is paired with the pointer row alone, not the range between them:
        // row 3 with the pointer on row 7 gives 3,7.
        if (rowLen == 1) {
            newRows = new int[2];
            newRows[0] = selectedRows[0];
            newRows[1] = index;
            list.setSelectedIndices(newRows);
            selectedRows = newRows;
            ListKeyListener.listSelectedRowIndices = selectedRows;
        } else {
            // A pointer row already in the selection leaves it unchanged; any other row is
            // appended at the end.
            for (int i = 0; i < rowLen; i++) {
                int row = selectedRows[i];
                if (row == index) {
                    indexFound = true;
                    newRows = selectedRows;
                    break;
                }
            }
            if (!indexFound) {
                newRows = new int[rowLen + 1];
                int i;
                for (i = 0; i < rowLen; i++) {
                    newRows[i] = selectedRows[i];
                }
                newRows[i] = index;
            }
            if (newRows != null) {
                selectedRows = newRows;
                list.setSelectedIndices(newRows);
                ListKeyListener.listSelectedRowIndices = selectedRows;
                return;
            }
        }
    }
}
