/*
 * Opens the properties dialog for the printer selected in the main frame's table. It first runs
 * ping on the printer name and, if ping exits non-zero, shows an error dialog and stops. It reuses
 * fdl.prtProps when that printer is already loaded; otherwise it closes the old one and builds a
 * new PrinterProperties. It then marks the frame busy, starts a TabbedPropertiesDialog on a
 * maximum-priority thread, and calls its getPrinterProperties.
 */
import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class PropertiesActionListener extends AbstractAction {
    TabbedPropertiesDialog userProps = null;
    FontDownloaderMainFrame fdl;
    ResourceBundle bundle;

    public PropertiesActionListener(FontDownloaderMainFrame fdl) {
        this.fdl = fdl;
    }

    public void actionPerformed(ActionEvent evt) {

	/*
	 * first check that a row is selected
	 */

        int row = fdl.prtList.prtTable.getSelectedRow();

        // A value of -1 means no row is selected, so there is nothing to open.
        if (row == -1)
            return;

        String printerName;
        printerName = (String) fdl.prtList.prtTable.getValueAt(row, 0);

	// printer name passed as a single argument
	String[] cmd = { "/usr/sbin/ping", printerName };

	// waitFor blocks this thread until ping ends. Any exception here is ignored and processing
	// continues as if the printer had answered.
	try {
            Process proc = Runtime.getRuntime().exec(cmd);
	    int val = proc.waitFor();
	    if (val != 0) {
		String errMsg = getMessage("fontdownloadermainframe.printer")+printerName+" not responding\n";
		errMsg += getMessage("fontdownloadermainframe.please_check_the_connections_and_try_again");
		JOptionPane.showMessageDialog(fdl,
		    errMsg,
		    getMessage("fontdownloadermainframe.connection_error"),
		    JOptionPane.ERROR_MESSAGE);
		return;
	    }
	} catch (java.lang.Exception e) {
	}

        // The frame keeps only one PrinterProperties. Switching to another printer closes the old
        // one first.
        if (fdl.prtProps == null) {
            fdl.prtProps = new PrinterProperties(printerName, fdl);
        } else {
            String currentPrtName = fdl.prtProps.getPrinterName();
            if (!(printerName.equals(currentPrtName))) {
		fdl.prtProps.close();
                fdl.prtProps = new PrinterProperties(printerName, fdl);
            }
	}

        fdl.setBusy(true);
        userProps = new TabbedPropertiesDialog(fdl, fdl.prtProps);
        userProps.setTitle(printerName);
        // The dialog runs on its own thread while this handler goes on to call
        // getPrinterProperties directly.
        Thread t = new Thread(userProps);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
	userProps.getPrinterProperties();
    }

    /**
     * Exits if the ResourceStrings bundle cannot be loaded, and returns an empty string for a
     * missing key.
     */
    public String getMessage(String key) {

        if (bundle == null) {
            try {
                bundle = ResourceBundle.getBundle("ResourceStrings");
            } catch (MissingResourceException e) {
                System.out.println("Could not load Resources");
                System.exit(0);
            }
        }

	String value = "";
	try {
	    value = (String) bundle.getObject(key);
	} catch (MissingResourceException e) {
	    System.out.println("Could not find " + key);
	}
	return value;
    }

}
