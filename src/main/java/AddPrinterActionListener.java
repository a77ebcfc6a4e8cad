import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the add-printer dialog, creating it lazily on first use and reusing it afterwards.
 */
class AddPrinterActionListener extends AbstractAction
{
  AddPrinterListDialog addPrinter;

  /* PrinterListPanel Needed to find the main frame and to pass on to the dialog */
  PrinterListPanel prtList;

  public AddPrinterActionListener(PrinterListPanel prtList) {
    this.prtList = prtList;
  }

  public void actionPerformed(ActionEvent evt) {

    // Deferred to the first action because the panel may have no top-level frame when this
    // listener is constructed.
    if (addPrinter == null) {
      FontDownloaderMainFrame fdl =
           (FontDownloaderMainFrame)prtList.getTopLevelAncestor();
      addPrinter=new AddPrinterListDialog(fdl, prtList);
    }
    addPrinter.show();
  }

  public boolean isEnabled() {
      return true;
  }
}
