import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Text field with a fixed preferred width. Escape or Alt+C cancels, Alt+A or Ctrl+Enter adds, and
 * when checkFlag is set, Enter or Tab checks that the typed name resolves.
 */
class PrinterNameTextField extends JTextField
{
    JButton escapeButton;
    JButton addButton;
    FontDownloaderMainFrame parent; 
    int textLen;
    boolean checkFlag;

    ResourceBundle bundle; // resource bundle for this GUI

    
    /***
     * Creates the printer name text field.
     * @param parent
     */
    public PrinterNameTextField(FontDownloaderMainFrame parent, int width,
                                boolean checkFlag)
    {
        this.parent = parent;
        textLen = width;
        this.checkFlag = checkFlag;
               

    }


    /***
     * Sets the cancel and add buttons triggered by key strokes in this text field
     * @param button JButton
     * @param addButton JButton
     */
    public void actionKeys(JButton button, JButton addButton)
    {
        escapeButton = button;
        this.addButton = addButton;
    }

        
    
	/***
	  *
	  * @param key
	  * @return String
	  */
	public String getMessage(String key)
	{
	    if (bundle == null)
	    {
	        try
	        {
	            //  look up the correct text language resource file from the properties file.
	            bundle = ResourceBundle.getBundle("ResourceStrings");
	        }
	        catch (MissingResourceException e)
	        {
	            System.out.println("Could not load Resources");
	            System.exit(0);
	        }
	    }

	    String value = "";

	    try
	    {
	        value = (String) bundle.getObject(key);
	    }
	    catch (MissingResourceException e)
	    {
	        System.out.println("Could not find " + key);
	    }

	    return value;
	}

    

    public Dimension getPreferredSize()
    {
        // The width comes from the constructor and the height from the look and feel; a width of
        // 200 gives 200 by the default field height.
        Dimension newSize = new Dimension(textLen, super.getPreferredSize().height);
        return newSize;
    }
    
            
    public boolean isFocusTranversable()
    {
        return true;
    }

    
    public void processKeyEvent(KeyEvent e)
    {
        //  Escape triggers the cancel button
        if (escapeButton != null && e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            // Only the press clicks, so one keystroke cancels once
            if (e.getID() == KeyEvent.KEY_PRESSED)
                escapeButton.doClick();
            return;
        }

        if (addButton != null && e.getKeyCode() == KeyEvent.VK_A &&
            e.isAltDown())
        {
            // Only the press triggers the button, so one keystroke adds once, while the release is
            // consumed as well.
            if (e.getID() == KeyEvent.KEY_PRESSED)
                addButton.doClick();

            e.consume();
            return;
        }

        // Do the same with cancel button
        if (escapeButton != null && e.getKeyCode() == KeyEvent.VK_C && e.isAltDown())
        {
            // There is no null check for Ctrl+Enter, so actionKeys must be called before the field
            // gets that key.
            if (e.getID() == KeyEvent.KEY_PRESSED)
                escapeButton.doClick();
            return;
        }

        // Consume all control-key combinations; Ctrl+Enter triggers the add button
        if (e.isControlDown())
        {
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
            {
                if (e.getID() == KeyEvent.KEY_PRESSED)
                    addButton.doClick();
            }



            // Every Ctrl combination is consumed, so no Ctrl shortcut reaches the field's own key
            // bindings.
            e.consume();
            return;
        }

        // Get the text entered in the text field before adding the text
        String enteredText = getText().trim();

        // With an empty field the name check is skipped and keys are handled normally.
        if (enteredText.length() == 0)
        {
            super.processKeyEvent(e);
            return;
        }

        if (checkFlag == true)
        {
            String printername = enteredText;

            // On Enter or Tab, check that the printer name can be resolved
            if ((e.getKeyCode() == KeyEvent.VK_ENTER ||
                e.getKeyCode() == KeyEvent.VK_TAB) &&
                e.getID() == KeyEvent.KEY_PRESSED)
            {
                {
                    Object []obj = { printername };
                    InetAddress ipaddr= null;

                    // Error message shown if the name can't be resolved
                    String errstr = MessageFormat.format(getMessage(
                        "fontdownloadermainframe.ip_address_of_the_printer"), obj);

                    try
                    {
                       // Check that the printer name resolves to an address
                       ipaddr = InetAddress.getByName(printername);
                    }
                    catch (UnknownHostException uh)
                    {
                        JOptionPane.showMessageDialog(parent, errstr,
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        // Selects the text so the user can retype the name; the key is not passed
                        // on.
                        selectAll();
                        return;
                    }

                    // Focus is moved explicitly, because the Tab press is not passed to the
                    // default handling below.
                    parent.addPrinterListener.addPrinter.commentField.requestFocus();

                }

                // When checking is on and the field has text, Enter and Tab presses never reach
                // the field's default handling.
                return;
            }
        }

        super.processKeyEvent(e);
    }


public boolean setRequestFocusEnabled()
{



    return true;
}


}
