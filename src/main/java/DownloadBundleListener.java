import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the font bundle download dialog for the printer in the selected row; does nothing when no
 * row is selected.
 */
class DownloadBundleListener extends AbstractAction {

  DownloadFontBundle downloadFontBundle;

  FontDownloaderMainFrame fdl;

  public DownloadBundleListener(FontDownloaderMainFrame fdl) {
      this.fdl = fdl;
  }

  public void actionPerformed(ActionEvent evt) {

    int row = fdl.prtList.prtTable.getSelectedRow();
    if ( row < 0) {
        return;
    }
    String printername = (String)fdl.prtList.prtTable.getValueAt(row, 0);

    //if we don't have any properties object attached to fdl yet,create a new one
    //else replace the existing properties object if the selected printer changed

    if (fdl.prtProps == null) {
         fdl.prtProps= new PrinterProperties(printername, fdl);
    } else {
       String currentPrtName = fdl.prtProps.getPrinterName();
       if (!printername.equals(currentPrtName)) {
         fdl.prtProps.close();
         fdl.prtProps= new PrinterProperties(printername, fdl);
       }
    }

    // A new dialog is built on each action so it always uses the current properties object.
    downloadFontBundle = new DownloadFontBundle(fdl, fdl.prtProps);
    downloadFontBundle.setVisible(true);
  }
}
