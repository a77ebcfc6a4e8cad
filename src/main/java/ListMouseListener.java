import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

// LIST MOUSE LISTENER
//
// Allow the user to use the mouse to change selection in the list.
//
public class ListMouseListener extends MouseAdapter {
    JList list;

    public ListMouseListener(JList l) {
        list = l;
    }

    public void mouseClicked(MouseEvent mouseevent) {
        if (mouseevent.isControlDown() && ListKeyListener.listSelectedRowIndices != null) {
            // Relies on the snapshot taken at Ctrl press; without one (no Ctrl press or drag came
            // first) the list's own Ctrl-click handling stands. The clicked row is appended, or
            // taken out if it is already in the snapshot.
            int[] numSelectedList = ListKeyListener.listSelectedRowIndices;
            int numSelected = numSelectedList.length;
            int currentRow = list.locationToIndex(mouseevent.getPoint());
            int[] newSelectedList = new int[numSelected + 1];
            boolean wasSelected = false;
            for (int i = 0; i < numSelected; i++) {
                newSelectedList[i] = numSelectedList[i];
                wasSelected |= (numSelectedList[i] == currentRow);
            }
            newSelectedList[numSelected] = currentRow;
            list.setSelectedIndices(newSelectedList);
            if (wasSelected) {
                list.removeSelectionInterval(currentRow, currentRow);
            }
        }
    }

    public void mouseReleased(MouseEvent mouseevent) {
        // Reapplies the selection built during the drag, so the default release handling cannot
        // replace it.
        if (ListMouseMotionListener.mouseWasDragged) {
            int[] numSelectedList = ListKeyListener.listSelectedRowIndices;
            list.setSelectedIndices(numSelectedList);
            ListMouseMotionListener.mouseWasDragged = false;
        }
    }
}
