import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

class DeletePrinterActionListener extends AbstractAction
{

  ResourceBundle bundle;

  /* PrinterListPanel Needed to reomve the printer from the table list */
  PrinterListPanel prtList;

  public DeletePrinterActionListener(PrinterListPanel prtList) {
    this.prtList = prtList;
  }

  public void actionPerformed(ActionEvent e)
  {
    JFrame fdl = (JFrame) prtList.getTopLevelAncestor();
    // -1 means no row is selected and is handled with a warning instead of a removal.
    int selRow = prtList.prtTable.getSelectedRow();

    if (selRow==-1) {
      JOptionPane.showMessageDialog(fdl, getMessage("fontdownloadermainframe.no_printer_selected_for_deletion"),
                            "Warning", JOptionPane.WARNING_MESSAGE);
    } else {
      //confirm the deletion here

      String delConfirmMsg = 
         getMessage("fontdownloadermainframe.are_you_sure_you_want_to_delete_the_selected_printer?");
      int ans = JOptionPane.showConfirmDialog(fdl, delConfirmMsg,
                getMessage("fontdownloadermainframe.delete_confirmation"),
                JOptionPane.YES_NO_OPTION);

      //if the printer is not to be deleted then don't do anything. 
      if (ans != JOptionPane.YES_OPTION)
          return; 

      //remove the row
      DefaultTableModel model = (DefaultTableModel) prtList.prtTable.getModel();
      model.removeRow(selRow);
      // keep the unsorted order in step, as adding a printer does
      prtList.sortableModel.setUnsortedDataVector(model.getDataVector());

      /* make sure the selection is visible. Select the last row if the previously 
         selected printer was the last in the list */

      DefaultListSelectionModel rowSelector = (DefaultListSelectionModel) prtList.prtTable.getSelectionModel();
      // Keeps a selection after deleting the last row: with 3 rows and row 2 deleted, selection
      // moves to row 1. With no rows left this gives -1.
      if (selRow >= model.getRowCount()) selRow=model.getRowCount()-1;
      rowSelector.setSelectionInterval(selRow,selRow);
      prtList.prtTable.repaint();

      //if all printers deleted --- we have no printers so no properties , so set
      // setEnabled to false. To enable again, user needs to add a new printer 
      // download fonts and then set properties

      if (model.getRowCount()==0) {
          // Menu and item positions are fixed indices into the menu bar (menu 2 is treated as the
          // printer menu, menu 0 as download, menu 1 as edit); reordering menus breaks these
          // lookups.
          JMenuBar mb = ((FontDownloaderMainFrame)fdl).getFMenuBar();
          JMenu prtMenu = mb.getMenu(2);
          // The printer menu stays enabled, so adding a printer remains possible with an empty
          // list.
          prtMenu.setEnabled(true);    
          JMenuItem delMenuItem = prtMenu.getItem(1);
          JMenuItem propMenuItem = prtMenu.getItem(5);
	  JMenuItem restartMenuItem=prtMenu.getItem(3);
          // With no printers left, delete, properties, restart and all font download and edit
          // entries are disabled until a printer is added again.
          delMenuItem.setEnabled(false);
          propMenuItem.setEnabled(false);
	  restartMenuItem.setEnabled(false);
          JMenu dlMenu = mb.getMenu(0);
          JMenuItem font = dlMenu.getItem(0);
          font.setEnabled(false);
	  JMenuItem fontbundle = dlMenu.getItem(1);
          fontbundle.setEnabled(false);

	  JMenu editMenu = mb.getMenu(1);
	  JMenuItem fontbundle2 = editMenu.getItem(0);
	  fontbundle2.setEnabled(false);
      }
    }
  }

  public String getMessage(String key) {
    if (bundle == null) {
      try {
        bundle = ResourceBundle.getBundle( "ResourceStrings" );
      } catch (MissingResourceException e) {
        System.out.println("Could not load Resources");
        System.exit(0);
      }
    }
    String value="";
    try {
      value = (String)bundle.getObject(key);
    } catch (MissingResourceException e) {
      System.out.println("Could not find " + key );
    }
    return value;
  }

}
