/*
 * Opens a DownloadFontSetDialog with the save and edit flags fixed at construction. In edit mode
 * the dialog gets null properties and ignores the table selection. Otherwise a printer row must be
 * selected. The shared fdl.prtProps is then reused if it belongs to that printer, or closed and
 * replaced if it does not.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DownloadFontSetListener extends AbstractAction {

  DownloadFontSetDialog downloadFontSet;

  FontDownloaderMainFrame fdl;
  boolean saveFlag;
  boolean editFlag;

  public DownloadFontSetListener(FontDownloaderMainFrame fdl,boolean saveFlag, boolean editFlag) {
      this.fdl = fdl;
      this.saveFlag = saveFlag;
      this.editFlag = editFlag;
  }

  public void actionPerformed(ActionEvent evt) {

    int row = fdl.prtList.prtTable.getSelectedRow();
    // getSelectedRow returns -1 when nothing is selected, and that only aborts outside edit mode.
    if (!editFlag &&  row < 0) {
        return;
    }
    if (!editFlag) {
		    String printername = (String)fdl.prtList.prtTable.getValueAt(row, 0);
		    //if we don't have any properties object attached to fdl yet,create a new one
		    //else replace the existing properties object if the selected printer changed
		    if (fdl.prtProps == null) {
		         fdl.prtProps= new PrinterProperties(printername, fdl);
		    } else {
		       String currentPrtName = fdl.prtProps.getPrinterName();
		       if (!printername.equals(currentPrtName)) {
		         // The old properties object is closed before the field is overwritten, so nothing
		         // else still refers to the closed one.
		         fdl.prtProps.close();
		         fdl.prtProps= new PrinterProperties(printername, fdl);
		       }
		    }
		    downloadFontSet = new DownloadFontSetDialog(fdl, fdl.prtProps,saveFlag,editFlag);
    } else {
				// Edit mode passes no printer properties at all.
				downloadFontSet = new DownloadFontSetDialog(fdl,null ,saveFlag,editFlag);
    }
    downloadFontSet.setVisible(true);
  }
}
