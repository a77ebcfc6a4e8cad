import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel holding the printer table in a scroll pane. Selecting a row enables the printer-related
 * menu items, and the column widths are set again on every layout.
 */
public class PrinterListPanel extends JPanel
{
	PrinterTable prtTable = null;
	JScrollPane scrollpane;
    JTableHeader header = null;

	// Used to get the menubar when sorting the columns
	FontDownloaderMainFrame fontdl;
	DefaultListSelectionModel rowSelector;

	// Sortable table
	SortableTable sortableModel;

	JMenuBar menuBar = null;
	boolean shiftkey = false;
	String printerlist[] = null;

	// Used for shift select
	int direction = 0;
	final int SHIFT_UP_DIR = 1;
	final int SHIFT_DN_DIR = 2;
	int selectedRows[] = null;  // used for shift select
	/**
	 * Column order must match col1..col3 (name, type, comments), because this vector is passed to
	 * setDataVector on every list update.
	 */
	Vector columnIds;  // used when calling DefaultTableModel.setDataVector()

	// Initial preferred column widths
    public static int COL1_WIDTH = 120;
   public static int COL2_WIDTH  =   175;
	TableColumn col1;
	TableColumn col2;
	TableColumn col3;

	ResourceBundle bundle; // resource bundle for this GUI

    /***
     * Creates the printer list panel.
     * @param fontdl
     */
    public PrinterListPanel(FontDownloaderMainFrame fontdl)
    {
		this.fontdl = fontdl;

		// Creates the table model and table
		createPrinterList();

		// The scroll pane must exist before PrinterListPanelLayout is created, since that layout's
		// constructor adds it to this panel; createPrinterList must run first so the pane wraps a
		// non-null table.
		scrollpane = new JScrollPane(prtTable);

		// Format the scrollpane
		scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Set the layout for the panel
		setLayout(new PrinterListPanelLayout(this));

		// Sets the column names for the sortable table model
		columnIds = new Vector();

        columnIds.addElement(new String( getMessage("printerlistpanel.printer_name")));
		columnIds.addElement(new String(getMessage("printerlistpanel.printer_type")));
		columnIds.addElement(new String(getMessage("printerlistpanel.comments")));
		sortableModel.setColumnIdentifiers(columnIds);

	}	// End Constructor


	///////////////////////////////////////////////////////////////////////////
	//
	//  void createPrinterList()
	//
	//  Creates the table model and table.  Sets column widths, etc.
	//
	///////////////////////////////////////////////////////////////////////////
	void createPrinterList()
	{
		sortableModel = new SortableTable(3);

		prtTable = new PrinterTable(sortableModel);

		// Model index 0 with a width of 100, which the preferred width below and layoutContainer
		// later replace.
		col1 = new TableColumn(0, 100);

		col1.setIdentifier(new String(getMessage("printerlistpanel.printer_name")));
		col1.setHeaderValue(new String(getMessage("printerlistpanel.printer_name")));


        col1.setPreferredWidth(COL1_WIDTH);

		col2 = new TableColumn(1, 100);
		col2.setIdentifier(new String(getMessage("printerlistpanel.printer_type")));
		col2.setHeaderValue(new String(getMessage("printerlistpanel.printer_type")));
		col2.setPreferredWidth(COL2_WIDTH);

		col3 = new TableColumn(2, 100);
		col3.setIdentifier(new String(getMessage("printerlistpanel.comments")));
		col3.setHeaderValue(new String(getMessage("printerlistpanel.comments")));

		prtTable.addColumn(col1);
		prtTable.addColumn(col2);
		prtTable.addColumn(col3);

		// With auto-resize off, the percentage widths set in layoutContainer are kept, and a
		// horizontal scrollbar appears when the columns are wider than the viewport.
		prtTable.setAutoResizeMode(PrinterTable.AUTO_RESIZE_OFF);
		header = prtTable.getTableHeader();

		header.setReorderingAllowed(false);
		header.setResizingAllowed(true);
		prtTable.setTableHeader(header);

		// Disable automatic table columns
		prtTable.setAutoCreateColumnsFromModel(false);

		// Disable column selection
		prtTable.setColumnSelectionAllowed(false);

		// Add 2 pt spacing around JTable top, bottom, left, right
		prtTable.setBorder(new EmptyBorder(2, 2, 2, 2));

		rowSelector = new DefaultListSelectionModel();
		// In single-selection mode, setSelectionInterval(a, b) keeps only b, so the selected row
		// count is at most 1.
		rowSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		prtTable.setSelectionModel(rowSelector);

		// The following three statements set the grid color to be the same as the background
		// So the grid will appear the same as the background
		prtTable.setGridColor(Color.white);
		prtTable.setBackground(Color.white);
		prtTable.setCellSelectionEnabled(false);
		prtTable.setSelectionBackground(Color.black); // Selected rows are black

		// These lines add tooltips to each of the column renderers
		TableCellRenderer renderer = col1.getHeaderRenderer();

		// The instanceof test also skips a null header renderer.
		if (renderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) renderer).setToolTipText(getMessage(
				"printerlistpanel.logical_name_of_the_printer"));
		}

		TableCellRenderer renderer2 = col2.getHeaderRenderer();

		if (renderer2 instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) renderer2).setToolTipText(
				getMessage("printerlistpanel.printer_type"));
		}

		TableCellRenderer renderer3 = col3.getHeaderRenderer();

		if (renderer3 instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) renderer3).setToolTipText(
				getMessage("printerlistpanel.comments"));
		}


		// Add listener to column headers, used for sorting columns
		header.addMouseListener(new MouseAdapter()
			{

				// Header clicks are ignored while the table is busy or holds fewer than two rows,
				// because there is nothing to reorder.
				public void mouseClicked(MouseEvent e)
				{
					// Disable header clicks if table update or continuous update is in progress
					if (prtTable.isBusy() || (prtTable.getRowCount() <= 1))
						return;

					// Create the location where the mouse was clicked
					Point point = e.getPoint();

					// Get column number
					int colnum = header.columnAtPoint(point);

                    // Get column name from mouse selection
					String colId = sortableModel.getColumnName(colnum);

                    // Disable sort if column is printer name.
                    if (colId.equals( getMessage("printerlistpanel.printer_name")))
                    {
                        return;
                    }

					// Only the type and comments columns sort
					if (!colId.equals(getMessage("printerlistpanel.printer_type")) && !colId.equals( getMessage("printerlistpanel.comments")))
					{
						return;
					}


					int selRow = prtTable.getSelectedRow();
					String sortIndicator = new String();
					// The returned index is used as the row to reselect after the sort state
					// changes.
					int newRow = sortableModel.toggleNextState(colnum, selRow);
					rowSelector.setSelectionInterval(newRow, newRow);

					int currentState = sortableModel.getCurrentState(colnum);

					// Sort indicator
					if (currentState == SortableTable.UNSORTED)
						sortIndicator = "";
					else if (currentState == SortableTable.SORTED_ASCENDING)
						sortIndicator = "(^)";
					else
						sortIndicator = "(v)";

					DefaultTableColumnModel colModel = (DefaultTableColumnModel)prtTable.getColumnModel();
					TableColumn col = colModel.getColumn(colnum);
					col.setHeaderValue(colId + sortIndicator);
					// The sort and the new header value do not repaint the table by themselves
					repaint();

					// Get the main menu bar the first time this is called
					if (menuBar == null)
						menuBar = fontdl.getFMenuBar();

					// Height taken by the menu bar, the status panel and 70 more pixels. For
					// example, a 20 px menu bar and a 25 px status panel give 115, so a 600 px
					// frame leaves 485.
					final int HEIGHT_CONST = menuBar.getSize().height + fontdl.statusPanel.getSize().height + 70;

					int rowHeight = prtTable.getRowHeight();
					// Pixel offset of the top of row newRow; with 16 px rows, row 10 starts at
					// 160.
					int rowTop = rowHeight * newRow;


					int currentViewableHeight = fontdl.getSize().height - HEIGHT_CONST;

					// Cursor is past current viewable area, then scroll
					if (rowTop > prtTable.getVisibleRect().height)
					{
						prtTable.scrollRectToVisible(new Rectangle(0, rowTop, 400, 450));
					}
					else
					{
						prtTable.scrollRectToVisible(new Rectangle(0,
								rowTop, 400, currentViewableHeight));
					}
				}
			});

		// Handle mouse clicks and dragging in main printer table
		prtTable.addMouseListener(new MouseAdapter()
			{

				// Drag selection
				public void mouseReleased(MouseEvent e)
				{
					// Also reached from the synthetic release sent by keyReleased, so keyboard
					// moves clear the status bar too.
					int selRow = prtTable.getSelectedRow();

					if (selRow < 0)
						return;

					StatusBarPanel statusBar = fontdl.statusPanel;
					statusBar.displayStatus(" ");


				}

				public void mouseClicked(MouseEvent e)
				{

					int selRow = prtTable.getSelectedRow();

					// Get the main menu bar the first time this is called
					if (menuBar == null)
						menuBar = fontdl.getFMenuBar();

					if (e.getClickCount() > 0)
					{
						// Double-click on selected rows brings up the printer properties
						int clickCount = e.getClickCount();

						if (selRow >= 0)
						{
							// Edit Printer Font Bundle
							JMenu editMenu = menuBar.getMenu(1);
							JMenuItem fontbundle = editMenu.getItem(0);
							fontbundle.setEnabled(true);

							// Download font or bundle
							JMenu dlMenu = menuBar.getMenu(0);
							JMenuItem font = dlMenu.getItem(0);
							JMenuItem fontbundle2 = dlMenu.getItem(1);
							font.setEnabled(true);
							fontbundle2.setEnabled(true);

							// Printer menu
							JMenu prtMenu = menuBar.getMenu(2);
							JMenuItem delMenuItem = prtMenu.getItem(1);
							delMenuItem.setEnabled(true);

							JMenuItem propMenuItem = prtMenu.getItem(5);
							propMenuItem.setEnabled(true);

							JMenuItem restartMenuItem = prtMenu.getItem(3);
							restartMenuItem.setEnabled(true);

							// Font menu
                            JMenu fontMenu = menuBar.getMenu(3);
							fontMenu.setEnabled(true);
							JMenuItem downloadMenuItem = fontMenu.getItem(0);
							downloadMenuItem.setEnabled(true);

							// Double-clicked on a row, so bring up the printer properties
							if (clickCount == 2)
							{
								// This must come after the item is enabled, because doClick on a
								// disabled menu item does not fire its action.
								propMenuItem.doClick();
							}
						}

						// Kept for the shift-select handling in keyPressed.
						selectedRows = prtTable.getSelectedRows();

					}
				}
			});

		// Key listener for table and scrollpane
		prtTable.addKeyListener(new KeyAdapter()
			{

				public void keyPressed(KeyEvent e)
				{
					int key = e.getKeyCode();
					int prevRow;
					int newRow;

					int rowHeight = prtTable.getRowHeight();

					// Keep track of how many rows were selected at the time the keystroke is pressed.
					// This is used by the shift + cursor keys for selecting a range of rows.
					int numSelected = prtTable.getSelectedRowCount();

					// Shift select
					if (numSelected > 1)
					{
						// Refreshed only when more than one row is selected; otherwise the last
						// stored array stays.
						selectedRows = prtTable.getSelectedRows();
					}

					int row = prtTable.getSelectedRow();

					switch (key)
					{

						// Keeps track of the shift key; released in keyReleased()
						case KeyEvent.VK_SHIFT:
							shiftkey = true;

							break;

						case KeyEvent.VK_PAGE_UP:
						  int viewTop;
						  int viewHeight;
							JViewport vp = scrollpane.getViewport();
							Rectangle newView = vp.getViewRect();

							// Moves up seven rows rather than a full page; with 16 px rows that is
							// 112 px.
							newView.y -= (rowHeight * 7);

							// Set to beginning of document if at max
							if (newView.y < 0)
								newView.y = 0;

							prtTable.scrollRectToVisible(newView);

							// Shift select
							if (shiftkey)
							{
								if (selectedRows != null)
								{
									prevRow = selectedRows[numSelected - 1];
								}
								else
								{
									prevRow = row;
								}
							}

							repaint();
							break;

						case KeyEvent.VK_PAGE_DOWN:

							// Scroll down one page, stopping at the last row
							vp = scrollpane.getViewport();
							newView = vp.getViewRect();

							viewTop = newView.y;
							viewHeight = newView.height;

							// The new top is the current top plus the visible height, i.e. one
							// page down. For example, y 0 and height 320 give 320.
							int newViewTop = viewTop + viewHeight;

							// For an empty table this is -1; getCellRect for row -1 has y 0, so
							// the view stays at the top.
							int lastRow = prtTable.getRowCount() - 1;

							Rectangle rect = prtTable.getCellRect(lastRow, 0, true);

							// Don't scroll past the last row
							if (newViewTop > rect.y)
								newViewTop = rect.y;

							// Scroll one page
							newView.y = newViewTop;
							vp.scrollRectToVisible(newView);

							// Shift select
							if (shiftkey)
							{
								if (selectedRows != null)
								{
									prevRow = selectedRows[0];
								}
								else
								{
									prevRow = row;
								}

								// Set newRow to row at viewport height
								newRow = (newViewTop / rowHeight);

								// Keep newRow size less than # of rows and assign it the last row
								if (newRow >= prtTable.getRowCount())
								{
									newRow = prtTable.getRowCount() - 1;
								}

								rowSelector.setSelectionInterval(prevRow, newRow);

								repaint();
							}

							break;

						case KeyEvent.VK_END:

							// Get the last row number
							lastRow = prtTable.getRowCount() - 1;

							// Shift select
							if (shiftkey)
							{
								prevRow = row;
								newRow = lastRow;
							}
							else
							{
								// Without shift, any selection is dropped and only the last row is
								// selected. On an empty table the -1 indices are ignored by the
								// selection model.
								prtTable.clearSelection();
								prevRow = lastRow;
								newRow = lastRow;
							}

							// Set selection interval and scroll to it
							rowSelector.setSelectionInterval(prevRow, newRow);

							Rectangle visRect = prtTable.getCellRect(lastRow, 0, true);
							prtTable.scrollRectToVisible(visRect);


				   break;

						case KeyEvent.VK_HOME:

							// Shift select
							if (shiftkey)
							{
								prevRow = row;
								newRow = 0;
							}
							else
							{
								prtTable.clearSelection();
								prevRow = 0;
								newRow = 0;
							}

							// Set selection interval
							rowSelector.setSelectionInterval(prevRow, newRow);

							// Scroll to top
							prtTable.scrollRectToVisible(prtTable.getCellRect(0, 0, true));

							repaint();
							break;

						// No case consumes the event, so the table's own key bindings still move
						// the selection.
						case KeyEvent.VK_UP:
							break;

				}

			} // End keyPressed()

			public void keyReleased(KeyEvent e)
			{
				int key = e.getKeyCode();

				switch (key)
				{
					case KeyEvent.VK_SHIFT:
						shiftkey = false;
						break;

					default:
						// A synthetic release at (0,0) sent to the table's mouse listeners, so
						// mouseReleased runs after every key except Shift.
						MouseEvent mousevt = new MouseEvent(prtTable,
								MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false);
						prtTable.dispatchEvent(mousevt);
						prtTable.repaint();
						break;
				}
			}
		});
	}	// End createPrinterList()


	/***
	  *
	  * @param key
	  * @return String
	  */
	public String getMessage(String key)
	{
	    // The bundle is loaded once, on first use; if it cannot be found the whole process exits.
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

	    // A missing key yields "" after a console message, so callers get an empty label rather
	    // than an exception.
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


    /**
     *
     * @param newlist String[]
     */
    public void setPrinterList(String newlist[])
    {                                       // Get the new list
        // A null list leaves the table contents unchanged.
        printerlist = newlist;

        if (printerlist != null)
        {
            // Create the temporary vector of table rows
            Vector printerData = new Vector();

            for (int i = 0; i < printerlist.length; i++)
            {
                Vector record = new Vector();
                String printername = printerlist[i];

                // Get user defaults
                UserDefaults ud = FontDownloaderMainFrame.userdefs;

                record.addElement(printername);
                // User defaults are keyed per printer as "<name>.comments" and "<name>.prttype".
                String commentStr = ud.stringForKey(printername + ".comments");

                // Ensure that if there isn't any user defaults we don't throw a null pointer exception
                if (commentStr == null)
                    commentStr = new String();


                String prtType = ud.stringForKey(printername + ".prttype");

                // Ensure that if there isn't any user defaults we don't throw a null pointer exception
                if (prtType == null || (prtType.trim().length() == 0))
                {
                    // Used when no type is stored or the stored value is blank.
                    prtType = "Generic (Port 9100)";
                }


                record.addElement(prtType);

                record.addElement(commentStr);

                printerData.addElement(record);
            }

            sortableModel.setDataVector(printerData, columnIds);
            prtTable.setBackground(Color.white);
            // Selects the first row after every reload.
            rowSelector.setSelectionInterval(0, 0);

            // Set the initial unsorted table vector to the table model
            Vector tempPrinterList = sortableModel.getDataVector();
            // Must follow setDataVector so the unsorted baseline holds the rows just loaded.
            sortableModel.setUnsortedDataVector(tempPrinterList);
        }


    }


    /**
     * Insets the scroll pane 5 px on each side and splits the table width 30/30/40 among the
     * columns. For a 510 px panel the pane is 500; after the 2 px table border on each side 496
     * remains, giving widths of 148, 148 and 198.
     */
    public class PrinterListPanelLayout implements LayoutManager
    {
        JPanel panel;

        int panelWidth;
        int panelHeight;
        int scrollPaneWidth;
        int scrollPaneHeight;


        public PrinterListPanelLayout(Container c)
        {
            panel = (JPanel) c;
            panel.add(scrollpane);

        }


        public void addLayoutComponent(String name, Component comp)
        {
        }


        public void layoutContainer(Container parent)
        {
            Dimension d = new Dimension();
            d = panel.getSize(d);
            panelWidth = d.width;
            panelHeight = d.height;
            scrollPaneWidth = panelWidth - 10;
            scrollPaneHeight = panelHeight - 10;
            scrollpane.setBounds(5, 5, scrollPaneWidth, scrollPaneHeight);

            // Set the column percentage for JTable
            int totalwidth = scrollpane.getWidth();
            Insets i = prtTable.getInsets();
            totalwidth -= (i.left + i.right);

            int width = (int) (totalwidth * 0.3);
            PrinterListPanel.this.col1.setPreferredWidth(width);
            PrinterListPanel.this.col2.setPreferredWidth(width);
            width = (int) (totalwidth * 0.4);
            PrinterListPanel.this.col3.setPreferredWidth(width);
        }


        /**
         * Returns zero sizes, so the enclosing layout alone decides this panel's size.
         */
        public Dimension minimumLayoutSize(Container parent)
        {
            Dimension dim = new Dimension(0, 0);
            return dim;
        }


        public Dimension preferredLayoutSize(Container parent)
        {
            Dimension dim = new Dimension(0, 0);
            return dim;
        }


        public void removeLayoutComponent(Component comp)
        {
        }


    }

}
