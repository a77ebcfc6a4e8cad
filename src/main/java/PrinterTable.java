/*
 * A JTable that renders every Object and Number cell as left-aligned text, pages the row selection
 * with Page Up and Page Down, and can be put into a busy state. setBusy sets busyFlag, which both
 * event overrides check first, so key and mouse input is dropped while a long operation runs, and
 * the table is disabled with a wait cursor. Key events from the keypad arrows are rewritten as
 * ordinary arrow events before JTable handles them. Shift-clicks select a range from the current
 * selection to the clicked row.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/*
 * PrinterTable: subclass of JTable to tweak its behaviour
 */

public class PrinterTable extends JTable {

	/**
	 * Shared by setBusy and isBusy, which are both synchronized on the table. This lets a worker
	 * thread change the flag while the event thread reads it.
	 */
	boolean		busyFlag = false;		// Set while the table is busy

	public PrinterTable(TableModel tablemodel){ 
		super(tablemodel);
             
                //set renderers to have left aligned text

		setDefaultRenderer(Object.class, new PrinterTableCellRenderer(this));

                // Number cells get the same renderer, so numbers are left-aligned like text rather
                // than right-aligned as JTable does by default.
                setDefaultRenderer(Number.class, new PrinterTableCellRenderer(this));


                // Consumes Enter so it does not reach other listeners.
                addKeyListener(
                        new KeyAdapter() {
                                public void keyPressed(KeyEvent e) {
                                        if (e.getKeyCode() == KeyEvent.VK_ENTER) { 
						e.consume();
						return;
					}
                                }
                                public void keyReleased(KeyEvent e) {
                                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						e.consume();
						return;
					}
                                }
                                public void keyTyped(KeyEvent e) {
                                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						e.consume();
						return;
					}
                                }
                        }
                ); // addKeyListener

	} //PrinterTable()
        
	// Page down handler
        public void PageDown(){
                int range;
                Rectangle visibleRect = getVisibleRect();         
                // An empty table has no row to select.
                if (getRowCount() == 0)	return;
                // The row under a point near the bottom of the visible height is used as the page
                // length. With 20-pixel rows and a 200-pixel view, y = 198 gives row 9, so the
                // selection moves 10 rows. If no row lies at that point, rowAtPoint gives -1 and
                // the selection stays where it is.
                range = rowAtPoint(new Point(2, visibleRect.height - 2)); 
                int current = getSelectedRow();
		int newrow;
                // With no selection, current is -1, so newrow equals range.
                newrow = current + range + 1;
                if ( newrow < getRowCount() ) {
		        setRowSelectionInterval(newrow,newrow);
                        Rectangle visRect = getCellRect(newrow,0,true);
                        scrollRectToVisible(visRect);
                }
                else {
			// Past the end, the last row is selected.
			newrow = getRowCount() - 1;
                        setRowSelectionInterval(newrow,newrow);
                        Rectangle visRect = getCellRect(newrow,0,true);
                        scrollRectToVisible(visRect);
                }
        } // PageDown()

	// Page up handler
        public void PageUp(){
                int range;
                Rectangle visibleRect = getVisibleRect();
                if (getRowCount() == 0)	return;
                range = rowAtPoint(new Point(2, visibleRect.height - 2));
                int current = getSelectedRow();
		int newrow;

                // From row 15 with range 9, newrow is 5. A result of 0 or below selects row 0.
                newrow = current - range - 1;
                if (newrow > 0) {
                        setRowSelectionInterval(newrow,newrow);
                        Rectangle visRect = getCellRect(newrow,0,true);
                        scrollRectToVisible(visRect);
                }
                else {
			newrow = 0;
                        setRowSelectionInterval(newrow,newrow);
                        Rectangle visRect = getCellRect(newrow,0,true);
                        scrollRectToVisible(visRect);
                }
        } // PageUp()

	public synchronized boolean isBusy() { return busyFlag; }

	public void processKeyEvent(KeyEvent evt){

		// While busy, all keys are dropped, including arrows and Enter.
		if (isBusy())	return;

		int code = evt.getKeyCode();
		int id   = evt.getID();

		switch (code) {
			// Transform keypad up/down into up/down arrow-key events
		case KeyEvent.VK_KP_UP :	
			code = KeyEvent.VK_UP;
			break;

		case KeyEvent.VK_KP_DOWN :	
			code = KeyEvent.VK_DOWN;
			break;

		case KeyEvent.VK_PAGE_DOWN :
			// Page keys move only on KEY_PRESSED. Their released and typed events are swallowed so
			// JTable's own paging never runs.
			if (id == KeyEvent.KEY_PRESSED)	PageDown();
			return;

		case KeyEvent.VK_PAGE_UP :
			if (id == KeyEvent.KEY_PRESSED) PageUp();
			return;
		} //switch

		// Make other keys work as usual
		evt = new KeyEvent((Component)evt.getSource(), id, evt.getWhen(), evt.getModifiers(), code, evt.getKeyChar()); 

		super.processKeyEvent(evt);
	} //processKeyEvent()

	public void processMouseEvent(MouseEvent e) {
		// While busy, all mouse events are ignored, so clicks cannot change the selection.
		if (isBusy())	return;

		if (e.isShiftDown()) {
			// Shift with press, click or any other event id is dropped, and only the release sets
			// the range. getSelectedRow gives the lowest selected row, so the range runs from the
			// top of the old selection to the clicked row.
			if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				// Range Track Case: Call the setSelectionInterval
				// -1 with no row selected, which the selection model ignores
				int prevRow = getSelectedRow();
				int currRow = rowAtPoint(e.getPoint());

				// The cast needs the table's selection model to be a DefaultListSelectionModel,
				// which is JTable's default.
				DefaultListSelectionModel rowSelector = (DefaultListSelectionModel)getSelectionModel();
				rowSelector.setSelectionInterval(prevRow, currRow);
				repaint();
			}
		}
		else
			super.processMouseEvent(e);
	} //processMouseEvent()

	// Sets the busy/not-busy state
	public synchronized void setBusy(boolean flag) {
		// The flag is set before the cursor and enabled state change, so event checks see the new
		// state at once.
		busyFlag = flag;

		if (flag) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			setEnabled(false);
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			setEnabled(true);
		}
	} //setBusy()

	/* Innerclass for renderering text left aligned all table cells */
	static class PrinterTableCellRenderer extends JLabel implements TableCellRenderer, Serializable {
	
		/**
		 * The table this renderer was created for.
		 */
		private final PrinterTable	owner;
       		private Border		noFocusBorder;
		private Color		unselectedForeground;
           	private Color		unselectedBackground;

		// Constructors
               	public PrinterTableCellRenderer(PrinterTable owner) {

			this.owner = owner;
			// Gives every cell 1 pixel of padding above and below and 2 pixels on each side. It is
			// also used for focused cells, so no focus border is drawn.
			noFocusBorder = new EmptyBorder(1, 2, 1, 2);

                        // Set default directly so we don't need to do 2-phase
                        // init with UI at construction time.
                        setOpaque(true);
                        setBorder(noFocusBorder);
		} //PrinterTableCellRenderer()

                /**
                 * Calls the superclass color setters so that selection colors do not overwrite the
                 * remembered unselected colors. Unselected cells use the remembered colors, or the
                 * table's colors when they are null.
                 */
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        if (isSelected) {
                        	super.setForeground(table.getSelectionForeground() );
                                super.setBackground(table.getSelectionBackground() );
                        }
                        else {
                                super.setForeground(unselectedForeground != null ? unselectedForeground : table.getForeground() );
                                super.setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground() );
                        }

                        setFont(table.getFont() );

			setBorder(noFocusBorder);
                        setValue(value);

                        return this;
                } //getTableCellRendererComponent()

		/** 
		 * Also remembers the color for unselected cells.
                 */
                public void setBackground(Color c) {
			// Table code calling this sets the color for unselected cells. Selection colors bypass
			// it through super.setBackground.
			super.setBackground(c);
			unselectedBackground = c;
                } //setBackground()
                
                /** 
		 * Also remembers the color for unselected cells.
                 */
                public void setForeground(Color c) {
                        super.setForeground(c);
                        unselectedForeground = c;
                } //setForeground()

                protected void setValue(Object value) {
                        // A null cell shows as empty text. Any other value shows its toString.
                        setText((value == null) ? "" : value.toString());
                } //setValue()

                public void updateUI() {
                        // Clearing both remembered colors after a look-and-feel change makes
                        // unselected cells follow the table's colors again.
                        super.updateUI();
                        setForeground(null);
                        setBackground(null);        
                }
        } //PrinterTableCellRenderer innerclass

} //PrinterTable
