/*
 * Builds one EditPropsDialog up front and reuses it; each action refreshes its path list before
 * showing it.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EditPropsListener extends AbstractAction {
    FontDownloaderMainFrame fdl;
    EditPropsDialog editPropsDialog;

    public EditPropsListener(FontDownloaderMainFrame fdl) {
	this.fdl = fdl;
	editPropsDialog=new EditPropsDialog(fdl);
    }

    public void actionPerformed(ActionEvent evt) {
	editPropsDialog.setPathList();
	editPropsDialog.setVisible(true);
    }
}
