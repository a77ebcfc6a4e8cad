/*
 * Builds and runs the main window of a printer font download tool. The constructor loads per-user
 * settings from a binary file in the home directory and fills the printer table from them. It then
 * wires each menu item to a listener object. On exit, CleanUpListener writes the table back to
 * that file and ends the process. State is shared through static fields (userdefs, CTimeOut,
 * defaultFont) and instance fields such as prtList, statusPanel and prtProps, which the listeners
 * read and replace. A printer reset runs on a background thread while a second thread shows a
 * progress dialog.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

public class FontDownloaderMainFrame
	extends JFrame
{
	/**
	 * Name handed to System.loadLibrary at the end of the constructor; the platform maps it to a
	 * file name, such as libpfnt.so on Unix.
	 */
	public static String fdlLibrary = "pfnt";

//****************************************************************************/
//* MEMBER VARIABLES **********************************************************/
	 ResourceBundle bundle;

	/**
	 * Filled by createMenuBar and added to the content pane's north edge as an ordinary component,
	 * not installed with setJMenuBar.
	 */
	JMenuBar	menuBar = null;

	public PrinterListPanel	prtList = null;

	/**
	 * The menu listeners are kept as fields; createMenuBar assigns them when it builds the items
	 * they serve.
	 */
	AddPrinterActionListener addPrinterListener = null;
	DeletePrinterActionListener delPrinterListener = null;
	PropertiesActionListener propActionListener = null;
	CleanUpListener cleanUpListener = null;
	DownloadListener downloadListener = null;
	EditPropsListener editPropsListener = null;
	DownloadFontSetListener downloadFontSetListener = null;
	DownloadBundleListener downloadBundleListener = null;
	RestartPrinterListener 	restartPrinterListener = null;
        AboutListener aboutListener = null;
	JProgressBar statusBar;

public static Font defaultFont;
public StatusBarPanel statusPanel;
/**
 * Properties object for the printer last acted on; it stays null until a listener creates one.
 * RestartPrinterListener closes and replaces it when a different printer is selected.
 */
public PrinterProperties prtProps;
/**
 * Set to this before createMenuBar runs, so the listeners built there with instance never receive
 * null.
 */
FontDownloaderMainFrame	instance;

/**
 * Minimum window size, enforced by the resize listener and used as the initial size and centering
 * offset in main.
 */
public static final int WIDTH = 500;
public static final int HEIGHT = 250;

/**
 * Static so the static CleanUpListener can write it back; it is read from ~/.fdlrc in the
 * constructor and saved there on exit.
 */
public static UserDefaults userdefs;
public static String ICON_HOME = "/usr/dt/lib/fdl/icons/";
public static String lastVisitedDir = null;

public ProgressMonitorDialog pmd;

/**
 * Taken from the "Timeout" key, or 40 when that key is absent.
 */
public static int CTimeOut;

/**
 * Vector of path strings, stored under "Tablepaths"; getColonSeparatedPath joins them for
 * XlatManager.
 */
Vector tablePaths;
XlatManager xman;
/**
 * Two directories joined with a colon; used only when the environment gives no CMap path.
 */
public final String DefaultCMapFolder = "/usr/dt/lib/fdl/CMap/Adobe:/usr/dt/lib/fdl/CMap/Sun";
public String cmapfolder;
CMapManager cman;
/**
 * Preferred size of a button labelled with the download text, measured before any child panel is
 * built.
 */
public Dimension globalButtonDim;

//****************************************************************************/
//* CONSTRUCTORS & INITIALIZATION *********************************************/
public FontDownloaderMainFrame()
{
	Properties sysprops = null;
	String userhome = null;
	Object[] objectlist = null;
	String[] printerlist = null;

	// The first getMessage call here also loads the resource bundle, so any later message lookup
	// reuses it.
	setTitle( getMessage("fontdownloadermainframe.font_downloader") +
			  getMessage("fontdownloadermainframe.2_dot_0") );

	this.frameInit();

	sysprops = System.getProperties();
	userhome = sysprops.getProperty("user.home");
	// A null result, such as when the file does not exist, falls through to a fresh empty
	// UserDefaults below.
	userdefs = UserDefaults.readFromBinaryFile(userhome + "/.fdlrc");

	if(userdefs == null)
	{
		userdefs = new UserDefaults();

	}

	// Font.decode with only a name gives a plain, 12-point font of family "default".
	defaultFont = Font.decode("default");

	instance = this;
	prtProps = null;

	globalButtonDim = new JButton(getMessage("fontdownloadermainframe.download")).getPreferredSize();
	getContentPane().setLayout(new BorderLayout());
 	prtList = new PrinterListPanel(this);

	createMenuBar();

	getContentPane().add(menuBar,BorderLayout.NORTH);

	getContentPane().add(prtList, BorderLayout.CENTER);

	statusPanel = new StatusBarPanel();

	statusPanel.validate();
	getContentPane().add(statusPanel, BorderLayout.SOUTH);

	busyFlag = false;

	Long cto = userdefs.longForKey("Timeout");
	// A stored long is narrowed with intValue, so values beyond the int range wrap.
	CTimeOut = (cto == null) ? 40 : cto.intValue();

	objectlist = userdefs.arrayForKey("PrinterList");

	if(objectlist != null)
	{
		// Each stored element is cast to String; a non-string entry in the file would throw
		// ClassCastException here.
		printerlist = new String[objectlist.length];
		for(int i = 0; i < printerlist.length; i++)
			printerlist[i] = (String)objectlist[i];

		if(printerlist.length > 0)
			prtList.setPrinterList(printerlist);
		else
		{
			if(printerlist.length == 0)
				statusPanel.displayStatus(getMessage("fontdownloadermainframe.no_printers_in_user_defaults_database"));
			// Replaces everything read from the file. CTimeOut was already taken, but Tablepaths
			// is now absent, so the default table path is used further down.
			userdefs = new UserDefaults();
		}
	}
	else
	{
		statusPanel.displayStatus(getMessage("fontdownloadermainframe.no_printers_in_user_defaults_database"));
	}
	// Dispatches a synthetic single click at (0,0) to the table so its mouse listeners run once at
	// startup, then clears the status text with a blank.
	if(prtList.prtTable.getRowCount() > 0)
	{
		MouseEvent mousevt = new MouseEvent(prtList, MouseEvent.MOUSE_CLICKED,0,0,0,0,
		                           1,false);

		prtList.prtTable.dispatchEvent(mousevt);

		statusPanel.displayStatus(" ");

	}

	// Keep the window from being resized below its minimum size
	addComponentListener(new ComponentAdapter()
	{
		// Example: dragging the frame to 400x300 calls setSize(500, 300), keeping the wider of the
		// two values on each axis.
		public void componentResized(ComponentEvent e)
		{
			JFrame frame = (JFrame)e.getComponent();
			Dimension windim = frame.getSize();
			if(windim.width < WIDTH || windim.height < HEIGHT)
				setSize(Math.max(windim.width, WIDTH), Math.max(windim.height, HEIGHT));
		}
	});

    addWindowListener(new WindowAdapter()
    {
        // Closing the window runs the same save-and-exit path as the Exit menu item.
        public void windowClosing(WindowEvent e)
        {
			// exit the application
			new CleanUpListener(FontDownloaderMainFrame.this, instance).actionPerformed(null);

        }
        public void windowDeiconified(WindowEvent e)
		{
			setTitle(getMessage("fontdownloadermainframe.font_downloader-version_2"));

		}
		// An iconified window shows the short title; deiconifying sets a full title from a
		// different message key than the constructor uses.
		public void windowIconified(WindowEvent e)
		{
			setTitle("fdl");
		}
    });

    // Force a highly efficient type of buffering

    RepaintManager repaintMgr = RepaintManager.currentManager(getRootPane());
    if(!repaintMgr.isDoubleBufferingEnabled())
        repaintMgr.setDoubleBufferingEnabled(true);

	// Set the FDL icon for the title bar...

	ImageIcon fdlicon = new ImageIcon(ICON_HOME + "fdl.l.gif");
	if (fdlicon != null)
	{
		Image img = fdlicon.getImage();
		// A missing icon file still yields an ImageIcon, but its width is -1, so the check keeps a
		// blank image off the title bar.
		if (img != null && fdlicon.getIconWidth() > 0)
			setIconImage(img);
	}


	FocusManager.disableSwingFocusManager();
	// Replaces Swing's default focus manager with FdlFocusManager for the whole application.
	FocusManager.setCurrentManager(new FdlFocusManager());

	// Runs after the window is assembled; if the library cannot be found, UnsatisfiedLinkError
	// propagates out of the constructor and main.
	System.loadLibrary(fdlLibrary);

	tablePaths = (Vector)userdefs.objectForKey("Tablepaths");

	if (tablePaths == null)
	{
		tablePaths = new Vector();
	}

	// An empty or missing list gets the platform default path, which is stored back so the next
	// save writes it to the file.
	if (tablePaths.isEmpty())
	{
		tablePaths.addElement(XlatManager.GetPlatformDefaultPath());
		userdefs.add("Tablepaths",tablePaths);
	}

	xman = new XlatManager(getColonSeparatedPath());

	// The environment path takes priority; a null or all-blank value falls back to
	// DefaultCMapFolder.
	cmapfolder = CMapManager.GetEnvCMapPath();
	if ((cmapfolder == null) || (cmapfolder.trim().length() == 0))
	{
		cmapfolder = DefaultCMapFolder;
	}
	cman = new CMapManager(cmapfolder);

	addWindowListener( new WindowAdapter()
	{
		public void windowActivated(WindowEvent e)
		{
			// Focus is requested later on the event queue, after the activation itself has been
			// processed, so the printer table holds focus each time the window is activated.
			Runnable forGettingFocus = new Runnable()
			{
				public void run()
				{
					prtList.prtTable.requestFocus();
				}
			};
			SwingUtilities.invokeLater(forGettingFocus);
		}

	});
}

/**
 * Builds the Download, Edit, Printer and Help menus. Items that act on a printer (font, both
 * bundle items, remove, printer properties and reset) start disabled; Add, Exit, Edit Properties
 * and About start enabled.
 */
void createMenuBar()
{
	// Create the menu bar

	menuBar = new JMenuBar();	// UI

	// Create the Download menu...

	JMenu downloadMenu = menuBar.add(new JMenu(getMessage("fontdownloadermainframe.download")));

	downloadMenu.setMnemonic(KeyEvent.VK_D);

	JMenuItem fontMenuItem = new JMenuItem(getMessage("fontdownloadermainframe.font"));

	fontMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_F, ActionEvent.CTRL_MASK ));
	fontMenuItem.setEnabled(false);
	downloadMenu.add(fontMenuItem);
	fontMenuItem.setMnemonic(KeyEvent.VK_F);

	// Attach a DownloadListener to the fontMenuItem

	downloadListener = new DownloadListener(instance);
	fontMenuItem.addActionListener(downloadListener );

	JMenuItem downloadFontSetMenuItem = new JMenuItem(getMessage("fontdownloadermainframe.font_bundle"));

	downloadMenu.add(downloadFontSetMenuItem);
	downloadFontSetMenuItem.setMnemonic(KeyEvent.VK_B);
	KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK);
	downloadFontSetMenuItem.setAccelerator(keystroke);

	downloadBundleListener = new DownloadBundleListener(instance);
	downloadFontSetMenuItem.addActionListener(downloadBundleListener);
	downloadFontSetMenuItem.setEnabled(false);
	// Create the Exit menu item...

	JMenuItem exitMenuItem = new JMenuItem(getMessage("fontdownloadermainframe.exit"));

	exitMenuItem.setMnemonic( KeyEvent.VK_X );
	exitMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, ActionEvent.ALT_MASK));

	downloadMenu.add(new JSeparator());
	downloadMenu.add(exitMenuItem);

	// Attach a CleanUpListener instance to the exitMenuItem...

	cleanUpListener = new CleanUpListener(this, this);
	exitMenuItem.addActionListener(cleanUpListener);

	/*
	  CleanUpListener reads the printer table of the FontDownloaderMainFrame
	  instance and stores its contents in UserDefaults so that they persist
	  the next time the application is started.
	*/

	// Register the Alt-X Exit menu item
	menuBar.registerKeyboardAction( cleanUpListener,
									KeyStroke.getKeyStroke( KeyEvent.VK_X, ActionEvent.ALT_MASK),
									JComponent.WHEN_IN_FOCUSED_WINDOW);

	// Create the Edit menu...
	JMenu editMenu = new JMenu(getMessage("fontdownloadermainframe.edit"));

	editMenu.setMnemonic( KeyEvent.VK_E );
	menuBar.add( editMenu );

	// Create a Font Bundle menu item...
	JMenuItem fontsetMenuItem = new JMenuItem(getMessage("fontdownloadermainframe.font_bundle"));

	fontsetMenuItem.setMnemonic( KeyEvent.VK_B );
	// The final true makes Alt-B fire on key release rather than on key press.
	fontsetMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_B, ActionEvent.ALT_MASK, true ));
	fontsetMenuItem.setEnabled(false);
	JMenuItem propsMenuItem = new JMenuItem(getMessage("fontdownloadermainframe.properties"));

	propsMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, ActionEvent.ALT_MASK, false ));

	editMenu.add(fontsetMenuItem);
	editMenu.add(propsMenuItem);

	editPropsListener = new EditPropsListener(instance);

	fontsetMenuItem.addActionListener(new DownloadFontSetListener(instance, true, true));
	propsMenuItem.addActionListener(editPropsListener);

	// Create the Printer menu...
	JMenu printerMenu = new JMenu(getMessage("fontdownloadermainframe.printer"));

	printerMenu.setMnemonic( KeyEvent.VK_P );
	menuBar.add( printerMenu );

	JMenuItem addMenuItem = new JMenuItem(getMessage("fontdownloadermainframe.add"));

	addMenuItem.setMnemonic( KeyEvent.VK_A );
	addMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, ActionEvent.ALT_MASK));

	JMenuItem delMenuItem = new JMenuItem(getMessage("fontdownloadermainframe.remove"));

	delMenuItem.setMnemonic( KeyEvent.VK_D );
	delMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, ActionEvent.ALT_MASK));

	JMenuItem propMenuItem = new JMenuItem(getMessage("fontdownloadermainframe.properties"));

	propMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_P, ActionEvent.CTRL_MASK ));


	JMenuItem restartPrinterMenuItem = new JMenuItem(getMessage("fontdownloadermainframe.reset"));

	restartPrinterMenuItem.setMnemonic( KeyEvent.VK_R );
	keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.ALT_MASK);
	restartPrinterMenuItem.setAccelerator( keystroke);

	printerMenu.add(addMenuItem);
	printerMenu.add( delMenuItem );
	printerMenu.add( new JSeparator() );
	printerMenu.add( restartPrinterMenuItem);
	printerMenu.add( new JSeparator());
	printerMenu.add(propMenuItem);

    addPrinterListener = new AddPrinterActionListener(prtList);

	addMenuItem.addActionListener( addPrinterListener );

	delMenuItem.setEnabled(false);

	delPrinterListener = new DeletePrinterActionListener(prtList);

	delMenuItem.addActionListener( delPrinterListener );

	propMenuItem.setEnabled(false);
	propActionListener =  new PropertiesActionListener(instance);

	propMenuItem.addActionListener(propActionListener);

	restartPrinterMenuItem.setEnabled(false);
	restartPrinterListener = new RestartPrinterListener(this);
	restartPrinterMenuItem.addActionListener(restartPrinterListener);
        // Create the Help menu
        JMenu helpMenu = menuBar.add( new JMenu(getMessage("fontdownloadermainframe.help")));

        JMenuItem aboutMenu = new JMenuItem(getMessage("fontdownloadermainframe.about"));

        aboutMenu.setMnemonic(KeyEvent.VK_A);

        helpMenu.add(aboutMenu);

        aboutListener = new AboutListener(instance);

        aboutMenu.addActionListener(aboutListener);
}

/**
 * Joins the table paths with colons and no trailing separator. Example: ["/a", "/b"] gives
 * "/a:/b"; an empty vector gives "".
 */
public String getColonSeparatedPath()
{
	int size = tablePaths.size();
	String pathList = "";
	for (int i=0; i<size; i++)
	{
		pathList = pathList + (String)tablePaths.elementAt(i);
		if (i != size-1)
		{
			pathList = pathList + ":";
		}
	}
	return pathList;
}

//****************************************************************************/
//* ACCESSOR METHODS **********************************************************/

public JMenuBar getFMenuBar() {
	return menuBar;
}

//****************************************************************************/
//* HELPER METHODS ************************************************************/
public String getMessage(String key)
{
	// A missing key is printed and yields "". A missing bundle ends the process with status 0 on
	// the first lookup.
	String value = "";

	if( bundle == null )
	{
		try
		{	bundle = ResourceBundle.getBundle( "ResourceStrings" );
		}
		catch( MissingResourceException mre )
		{
			System.out.println("Could not load Resources");
			System.exit(0);
		}
	}

	try
	{
		value=(String)bundle.getObject( key );
	}
	catch( MissingResourceException e )
	{
		System.out.println( "Could not find " + key );
	}

	 return value;
	}

boolean busyFlag;
private synchronized boolean isBusy()
{
	return busyFlag;
}

//****************************************************************************/
//* APPLICATION MAIN **********************************************************/
public static void main(String[] args)
{
	try
	{
		// Any failure to set the platform look and feel is treated as fatal, with exit status 1.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	}
	catch (Exception e)
	{
		System.err.println("UI Manager Fatal Exception: " + e.getMessage());
		System.exit(1);
	}

	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
  	FontDownloaderMainFrame fdl = new FontDownloaderMainFrame();
  	// The position is computed from the constants, not the packed size. Example: a 1920x1080
  	// screen puts the corner at (710, 415).
  	fdl.setLocation(dim.width/2 - WIDTH/2, dim.height/2 - HEIGHT/2);
  	fdl.pack();
  	// Overrides the size that pack chose, so the window always opens at 500x250.
  	fdl.setSize(WIDTH, HEIGHT);
  	fdl.setVisible(true);
}

// Key events are swallowed here and not passed on to the frame's listeners
public void processKeyEvent(KeyEvent evt)
{
	int id = evt.getID();
	if (id == KeyEvent.KEY_RELEASED)
		return;
}

// Disables all menus while busy and re-enables them afterwards
public synchronized void setBusy(boolean busyFlag)
{
	// Only the top-level menus are toggled. Items inside keep their own enabled state, so disabled
	// items stay disabled after setBusy(false).
	this.busyFlag = busyFlag;
	if (busyFlag)
	{
		MenuElement[] menulist = menuBar.getSubElements();
		for (int i = 0; i < menulist.length; i++)
			menulist[i].getComponent().setEnabled(false);
		return;
	}
	MenuElement[] menulist = menuBar.getSubElements();
	for (int i = 0; i < menulist.length; i++)
		menulist[i].getComponent().setEnabled(true);
}

//====> Inner class CleanUpListener

static class CleanUpListener
   extends AbstractAction
{
	private final FontDownloaderMainFrame mainFrame;

	FontDownloaderMainFrame	fdl;

	public CleanUpListener(FontDownloaderMainFrame mainFrame, FontDownloaderMainFrame fdl)
	{
		this.mainFrame = mainFrame;
		this.fdl = fdl;
	}

	public void actionPerformed(ActionEvent evt)
	{
		Properties sysprops = null;
		String userhome = null;

		// Rows are read as column 0 printer name, column 1 interface type and column 2 comments;
		// each row is expected to hold strings in those positions.
		DefaultTableModel model = (DefaultTableModel)fdl.prtList.prtTable.getModel();

		Vector printerData = model.getDataVector();

		int numelems = printerData.size();
		String[] printerlist = new String[numelems];
		for(int i = 0; i < numelems; i++)
		{
			Vector record = (Vector) printerData.elementAt(i);
			String printername = (String)record.elementAt(0);
			printerlist[i] = printername;
		}

		// Add a "fdlrc" version string to the userdefs database
		userdefs.add("FDLRC_VERSION","1");
		// Example: a printer named lp1 is saved as an entry in PrinterList plus the keys
		// "lp1.prttype" and "lp1.comments".
		userdefs.add("PrinterList", printerlist);

		for(int i = 0; i < printerlist.length; i++)
		{
			// Store each printer's type and comments
			// in the user defaults data base

			Vector record = (Vector) printerData.elementAt(i);
			String printername = (String)record.elementAt(0);
			String prtInterface = (String)record.elementAt(1);
			String comments = (String)record.elementAt(2);
			userdefs.add(printername + ".prttype", prtInterface);
			userdefs.add(printername + ".comments", comments);
		}

		// Attempt to write the userdefs to the local user default database
		// file and close the file...

		sysprops = System.getProperties();
		userhome = sysprops.getProperty("user.home");
		userdefs.saveToBinaryFile(userhome + "/.fdlrc", false); // return status value not checked

		// The process exits with status 0 whether or not the save succeeded.
		System.exit(0);	// Exit the application
	}
}
//==== End Inner Class CleanUp Listener

// Thread that resets the printer and reports it in the status bar

public static class ResetPrinterThread extends Thread
{
	private final FontDownloaderMainFrame mainFrame;

	FontDownloaderMainFrame	fdl;
	String printerName;
	ProgressMonitorDialog pmd;

	public ResetPrinterThread(FontDownloaderMainFrame mainFrame,
					FontDownloaderMainFrame	fdl, String printerName, ProgressMonitorDialog pmd)
	{
		this.mainFrame = mainFrame;
		// Priority 3 is below Thread.NORM_PRIORITY (5), so the progress dialog's maximum-priority
		// thread is favoured over the reset work.
		setPriority(3);
		this.fdl	= fdl;
		this.printerName = printerName;
		this.pmd = pmd;
	}

	public void run()
	{
		// Reads fdl.prtProps when the thread runs, not when it was constructed. After the reset,
		// the dialog is signalled, the cursor is restored, and the name fills {0} in the status
		// message.
		fdl.prtProps.resetPrinter();
		pmd.setTrue();
		fdl.setCursor(Cursor.getDefaultCursor());

		MessageFormat msgFormat = new MessageFormat("");
		Object[] obj = {printerName};
		fdl.statusPanel.displayStatus(msgFormat.format(fdl.getMessage("fontdownloadermainframe.printer_reset"),obj));

	}
}

public static class ProgressMonitorThread extends Thread
{
	private final FontDownloaderMainFrame mainFrame;

	public ProgressMonitorThread(FontDownloaderMainFrame mainFrame)
	{
		this.mainFrame = mainFrame;
	}

	public void run()
	{
		// The dialog object runs as a Runnable on its own maximum-priority thread, then is shown
		// from this thread.
		Thread t = new Thread(mainFrame.pmd);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
		mainFrame.pmd.setVisible(true);
	}
}


//. Listener class for responding to action event generated on restart printer menu item

static class RestartPrinterListener
	extends AbstractAction
{
	private final FontDownloaderMainFrame mainFrame;

	public RestartPrinterListener(FontDownloaderMainFrame mainFrame)
	{
		this.mainFrame = mainFrame;
	}

	public void actionPerformed(ActionEvent evt)
	{
		// Get the name of the printer to restart

		int row = mainFrame.instance.prtList.prtTable.getSelectedRow();

		// With no row selected, the action does nothing and no properties object is created.
		if(row == -1)
			return;

		String printerName = (String)mainFrame.instance.prtList.prtTable.getValueAt(row, 0);

        // Reuses the existing properties object for the same printer name; otherwise the old one
        // is closed first and a new one is created.
        if (mainFrame.instance.prtProps == null)
		    mainFrame.instance.prtProps = new PrinterProperties(printerName, mainFrame.instance);
		else
		{
			String currentPrtName = mainFrame.instance.prtProps.getPrinterName();

			if (!printerName.equals(currentPrtName))
			{
				mainFrame.instance.prtProps.close();

				mainFrame.instance.prtProps = new PrinterProperties(printerName, mainFrame.instance);
			}
		}


		// The confirmation text is built from three message keys joined in order.
		String confirmStr = mainFrame.instance.getMessage("fontdownloadermainframe.resetting_the_printer_will_cause_a_loss_of_fonts_new_line_");

		confirmStr = confirmStr + mainFrame.instance.getMessage("fontdownloadermainframe.that_you_may_have_downloaded_to_the_ram_dot__new_line__new_line_");

		confirmStr = confirmStr + mainFrame.instance.getMessage("fontdownloadermainframe.are_you_sure_that_you_wish_to_reset_the_printer?");

		int ans = JOptionPane.showConfirmDialog(mainFrame.instance, confirmStr, mainFrame.instance.getMessage("fontdownloadermainframe.reset_printer_confirm_dialog"),	JOptionPane.YES_NO_OPTION);

		// The wait cursor is set even when the answer is No; it goes back at once then, and after
		// the reset otherwise.
		mainFrame.instance.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		if (ans == JOptionPane.YES_OPTION)
		{
			// pmd must be stored on the frame before ProgressMonitorThread starts, because that
			// thread reads mainFrame.pmd. The same dialog is then passed to the reset thread,
			// which signals it when done.
			mainFrame.pmd = new ProgressMonitorDialog(mainFrame.instance,mainFrame.getMessage("fontdownloadermainframe.resetting_printer:")+printerName);
			mainFrame.pmd.setTitle(mainFrame.getMessage("fontdownloadermainframe.progress:_resetting_printer"));
			ProgressMonitorThread t = new ProgressMonitorThread(mainFrame);
			t.start();

			ResetPrinterThread resetprtThread = new ResetPrinterThread(mainFrame, mainFrame.instance, printerName,mainFrame.pmd);

			resetprtThread.start();
		}
		else
			mainFrame.instance.setCursor(Cursor.getDefaultCursor());
	}
}

}
