import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the single-font download dialog for the printer in the selected row; no selection means no
 * action.
 */
class DownloadListener extends AbstractAction {

  DownloadFontDialog downloadDialog;

  FontDownloaderMainFrame fdl;

  public DownloadListener(FontDownloaderMainFrame fdl) {
      this.fdl = fdl;
  }

  public void actionPerformed(ActionEvent evt)
  {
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

    downloadDialog = new DownloadFontDialog(fdl, fdl.prtProps, true);
    downloadDialog.setVisible(true);
  }
}
