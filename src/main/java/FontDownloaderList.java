/*
 * A JList that keeps its own record of the selection and reports the number of selected rows to a
 * ListCallbackInt after most key and mouse actions. processKeyEvent remaps arrow keys and sends
 * Ctrl and Shift combinations to dedicated handlers, passing everything else to DefaultKeyAction.
 * Mouse events flow through processMouseEvent and processMouseMotionEvent to the two nested
 * listeners. All handlers share rowsSelected, where element 0 is the anchor for Shift ranges and
 * null means it is re-read from the list, and mouseWasDragged, which a drag sets and the next
 * release clears. While downloadCompleteFlag is false, mouse input is dropped.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;

class FontDownloaderList extends JList
{
  /**
   * While false, processMouseEvent and processMouseMotionEvent return early, so neither the list
   * nor the nested listeners see mouse input.
   */
  public Boolean downloadCompleteFlag = new Boolean(true);
  /**
   * The tracked selection, which may lag or lead the list's real selection during a gesture. A
   * null value means the next handler copies getSelectedIndices().
   */
  public int[] rowsSelected;
  public JDialog dialog;
  public DefaultListModel defListModel;

  /**
   * Receives the selected count after each handled change, and a notice on double-click.
   */
  ListCallbackInt listCB;

  boolean mouseWasDragged = false;
  ListMouseListener downloadMouseListener;
  ListMouseMotionListener downloadMouseMotionListener;

  public FontDownloaderList(DefaultListModel defListModell, ListCallbackInt listCB_a)
  {
    super(defListModell);
    defListModel = defListModell;
    listCB = listCB_a;

    setBackground(Color.white);

    // Each listener holds this list so it can read and rewrite rowsSelected and mouseWasDragged
    // directly.
    downloadMouseListener = new ListMouseListener(this);
    addMouseListener(downloadMouseListener);
    downloadMouseMotionListener = new ListMouseMotionListener(this);
    addMouseMotionListener(downloadMouseMotionListener);
  }

  public void ControlA()
  {
    // Selects every row by building the full index range; a model of size 3 gives {0,1,2}.
    int size = this.getModel().getSize();
    int[] totalList = new int[size];
    for(int i=0; i< size; i++)
    {
      totalList[i] = i;
    }
    this.setSelectedIndices( totalList ); 
    rowsSelected = this.getSelectedIndices();
    listCB.SetSelectedCount( rowsSelected.length );
  }

  void ControlDown( KeyEvent e )
  {
    // Scrolls one row past the last visible row, then replays the key with modifiers cleared so
    // the list handles it as a plain Down. Nothing happens when the last row is already visible.
    int last = getLastVisibleIndex();
    if( (last + 1) < defListModel.size() )
    {
      ensureIndexIsVisible(last+1);
      e = new KeyEvent( (JComponent)e.getSource(), e.getID(), e.getWhen(), 0, e.getKeyCode());
      DefaultKeyAction(e);
    }
  }
  
  /**
   * Mirrors ControlDown: scrolls one row above the first visible row, then replays the key as a
   * plain Up.
   */
  void ControlUp( KeyEvent e )
  {
    int first = getFirstVisibleIndex();
    if( (first - 1 ) >= 0 )
    {
      ensureIndexIsVisible(first-1);
      e = new KeyEvent( (JComponent)e.getSource(), e.getID(), e.getWhen(), 0, e.getKeyCode());
      DefaultKeyAction(e);
    }
  }

  /**
   * Lets JList do its standard key handling, then resyncs rowsSelected and reports the new count.
   */
  public void DefaultKeyAction( KeyEvent e )
  {
    super.processKeyEvent(e);
    rowsSelected = this.getSelectedIndices();
    listCB.SetSelectedCount( rowsSelected.length );
  }

  /**
   * Selects from the anchor down to the last row. With 10 rows and anchor 3, numRows is 7 and the
   * result is {3,4,...,9}.
   */
  public void ShiftEnd()
  {
    int currentRow = this.getModel().getSize()-1, previousRow;

    if( rowsSelected == null )
      rowsSelected = getSelectedIndices();
    // Element 0 is treated as the anchor of the range; with no row selected the range is the last
    // row alone.
    previousRow = rowsSelected.length > 0 ? rowsSelected[0] : currentRow;

    int numRows = (currentRow - previousRow) + 1;
    rowsSelected = new int[numRows];
    rowsSelected[0] = previousRow;

    for(int i=1; i<numRows; i++)
    {
      rowsSelected[i] = ++previousRow;
    }

    this.setSelectedIndices(rowsSelected);
    ensureIndexIsVisible((this.getModel().getSize()-1));
    // Re-reads the list so rowsSelected holds the list's ascending order rather than the
    // anchor-first array.
    rowsSelected = getSelectedIndices();
    listCB.SetSelectedCount( rowsSelected.length );
  }

  /**
   * Selects from row 0 up to the anchor while keeping the anchor in element 0. With anchor 3 the
   * array becomes {3,0,1,2}. When the anchor is already 0, the current selection is re-applied
   * unchanged.
   */
  public void ShiftHome()
  {
    int currentRow=0, previousRow;

    if( rowsSelected == null )
      rowsSelected = getSelectedIndices();

    // Element 0 is the anchor. With no row selected the anchor is row 0, so the empty selection is
    // re-applied.
    previousRow = rowsSelected.length > 0 ? rowsSelected[0] : currentRow;

    if( currentRow < previousRow )
    {
      int numRows = (previousRow - currentRow) + 1;
      rowsSelected = new int[numRows];
      rowsSelected[0] = previousRow;

      for(int i=1; i<numRows; i++)
      {
        rowsSelected[i] = currentRow++;
      }
    }

    this.setSelectedIndices(rowsSelected);
    rowsSelected = getSelectedIndices();
    listCB.SetSelectedCount( rowsSelected.length );
  }

  public boolean isFocusTraversable()
  {
   	return true;
  }
  
  /**
   * Only the key code is replaced. The rebuilt event keeps the source, id, time, modifiers and key
   * char.
   */
  public void processKeyEvent( KeyEvent evt )
  {
    int code = evt.getKeyCode();
    int id = evt.getID();

    // Horizontal and keypad arrows are treated as vertical ones
    switch (code)
    {
    case KeyEvent.VK_LEFT :
    case KeyEvent.VK_KP_UP :
    case KeyEvent.VK_KP_LEFT :
      code = KeyEvent.VK_UP ; break;
    case KeyEvent.VK_RIGHT :
    case KeyEvent.VK_KP_DOWN :
    case KeyEvent.VK_KP_RIGHT:
      code = KeyEvent.VK_DOWN ; break;
    }

    KeyEvent e = new KeyEvent( (JComponent)evt.getSource(), id, evt.getWhen(), evt.getModifiers(), code, evt.getKeyChar());

    // Ctrl and Shift combinations are handled only on key press; anything unmatched falls through
    // to the default action.
    if( id == KeyEvent.KEY_PRESSED )
    {
      if( evt.isControlDown() )
      {
        switch( code )
        {
        case KeyEvent.VK_UP :
          ControlUp( e );
          return;

        case KeyEvent.VK_DOWN :
          ControlDown( e );
          return;

        case KeyEvent.VK_A :
          ControlA();
          return;

        default :
          break;
        }
      }

      if( evt.isShiftDown() )
      {
        switch( code )
        {
        // NUMPAD1 and NUMPAD7 act the same as End and Home.
        case KeyEvent.VK_END: case KeyEvent.VK_NUMPAD1:
          ShiftEnd();
          return;
        case KeyEvent.VK_HOME : case KeyEvent.VK_NUMPAD7:
          ShiftHome();
          return;
        default :
          break;
        }
      }
    }
    else
    {
      // Non-press events: Escape is forwarded as a release, and Home and End are swallowed so the
      // list's default handling never sees them.
      switch( code )
      {
      case KeyEvent.VK_ESCAPE :
        e = new KeyEvent( (JComponent)evt.getSource(), KeyEvent.KEY_RELEASED, evt.getWhen(), evt.getModifiers(), code);
        DefaultKeyAction( e );
        return;
      case KeyEvent.VK_HOME :
        return;
      case KeyEvent.VK_END:
        return;
      }
    }
    DefaultKeyAction( e );
  }

  public void processMouseEvent( MouseEvent evt )
  {
    synchronized( downloadCompleteFlag )
    {
      if( downloadCompleteFlag == false ) return;
    }
    // Tracking starts before the list's own press handling toggles a Ctrl-clicked row.
    if( rowsSelected == null )
      rowsSelected = getSelectedIndices();
    super.processMouseEvent( evt );
  }

  public void processMouseMotionEvent( MouseEvent evt )
  {
    synchronized( downloadCompleteFlag )
    {
      if( downloadCompleteFlag == false ) return;
    }
    super.processMouseMotionEvent( evt );
  }

  static class ListMouseListener extends MouseAdapter
  {
    private final FontDownloaderList list;

    ListMouseListener( FontDownloaderList list )
    {
      this.list = list;
    }

    /**
     * On a double-click with a selection, the callback fires only if the point maps to a row.
     */
    public void mouseClicked( MouseEvent e )
    {
      if (list.getModel().getSize() == 0)
        return;

      if( e.getClickCount() == 2 && list.getSelectedValue() != null )
      {
        int x = list.locationToIndex(e.getPoint());
        if( x >= 0 )
        {
          list.listCB.MouseDoubleClicked();
          return;
        }
      }

      // Ctrl-click toggles one row in rowsSelected. mouseReleased has already restored the
      // pre-press selection, so isSelectedIndex here reflects the state before the click. For
      // example, {2,5} with row 5 clicked becomes {2}, and with row 7 clicked becomes {2,5,7}.
      if( e.isControlDown() )
      {
        if( list.rowsSelected == null )
          list.rowsSelected = list.getSelectedIndices();
        int[] numSelectedList = list.rowsSelected;
        int numSelected = numSelectedList.length;
        int currentRow = list.locationToIndex(e.getPoint());

        int[] newSelectedList ;
        if (list.isSelectedIndex(currentRow))
        {
          newSelectedList = new int[numSelected-1];
          int j=0;
          for(int i=0; i<numSelected; i++)
          {
            if( numSelectedList[i] != currentRow )
            {
              newSelectedList[j++] = numSelectedList[i];
            }
          }
        }
        else
        {
          newSelectedList = new int[numSelected+1];
          for(int i=0; i<numSelected; i++)
          {
            newSelectedList[i] = numSelectedList[i];
          }
          newSelectedList[numSelected] = currentRow;
        }
        list.setSelectedIndices(newSelectedList);
        list.rowsSelected = newSelectedList;
        list.listCB.SetSelectedCount( list.rowsSelected.length );
      }
      else if( !e.isShiftDown() )
      {
        list.rowsSelected = list.getSelectedIndices();
        list.listCB.SetSelectedCount( list.rowsSelected.length );
      }
    }

    public void mousePressed( MouseEvent e )
    {
      // Shift-press replaces the selection with the range between the anchor and the pressed row,
      // keeping the anchor in element 0. Anchor 5 and row 2 give {5,2,3,4}; anchor 5 and row 8
      // give {5,6,7,8}.
      if( e.isShiftDown() )
      {
        int currentRow = list.locationToIndex(e.getPoint()), previousRow;

        if( list.rowsSelected == null )
          list.rowsSelected = list.getSelectedIndices();
        previousRow = list.rowsSelected.length > 0 ? list.rowsSelected[0] : currentRow;

        if( currentRow < previousRow )
        {
          int numRows = (previousRow - currentRow) + 1;
          list.rowsSelected = new int[numRows];
          list.rowsSelected[0] = previousRow;

          for(int i=1; i<numRows; i++)
          {
            list.rowsSelected[i] = currentRow++;
          }
        }
        else
        {
          int numRows = (currentRow - previousRow) + 1;
          list.rowsSelected = new int[numRows];
          list.rowsSelected[0] = previousRow;

          for(int i=1; i<numRows; i++)
          {
            list.rowsSelected[i] = ++previousRow;
          }
        }
        list.setSelectedIndices( list.rowsSelected );
      }
    }

    public void mouseReleased( MouseEvent e )
    {
      if (list.getModel().getSize() == 0)
        return;

      // Undoes the list's own Ctrl toggle from the press so that mouseClicked applies the single
      // toggle itself.
      if( e.isControlDown() && list.rowsSelected != null )
        list.setSelectedIndices(list.rowsSelected);
      // At the end of a drag, the accumulated rows are applied. Clearing rowsSelected then makes
      // the next step re-read the list's actual selection.
      if( list.mouseWasDragged )
      {
        if( list.rowsSelected != null )
          list.setSelectedIndices(list.rowsSelected);

        list.rowsSelected = null;
        list.mouseWasDragged = false;
      }
      if( list.rowsSelected == null )
        list.rowsSelected = list.getSelectedIndices();

      list.listCB.SetSelectedCount( list.rowsSelected.length );
    }
  }

  static class ListMouseMotionListener extends MouseMotionAdapter
  {
    private final FontDownloaderList list;

    ListMouseMotionListener( FontDownloaderList list )
    {
      this.list = list;
    }

    public void mouseDragged( MouseEvent e )
    {
      // On the first drag event, the tracked rows are replaced with the list's current selection.
      if( !list.mouseWasDragged ) list.rowsSelected = list.getSelectedIndices();
      list.mouseWasDragged = true;

      if( list.rowsSelected == null )
        list.rowsSelected = list.getSelectedIndices();

      int rowLen = list.rowsSelected.length;
      int index = list.locationToIndex(e.getPoint());
      int[] newRows = null;
      boolean indexFound=false;

      // A single selected row is paired with the row under the pointer, giving {anchor, index}.
      // Later drag events then take the accumulating path below.
      if( rowLen == 1 )   // only one row is selected
      {
        newRows = new int[2];
        newRows[0] = list.rowsSelected[0];
        newRows[1] = index;
        list.setSelectedIndices(newRows);
        list.rowsSelected = newRows;
        return;
      }

      // Each row the pointer crosses is appended once and is never removed during the drag.
      // Starting from {4}, moving over 5 and then 6 gives {4,5}, then {4,5,6}; moving back over 5
      // changes nothing.
      for(int i=0; i<rowLen; i++)
      {
        int row = list.rowsSelected[i];
        if( row == index )   // encountered a selected row
        {
          indexFound = true;
          newRows = list.rowsSelected;
          break;
        }
      }

      if( !indexFound )
      {
        newRows = new int[rowLen + 1];
        int i ;
        for(i=0; i<rowLen; i++)
        {
          newRows[i] = list.rowsSelected[i];
        }
        newRows[i] = index;
      }
      if( newRows != null )
      {
        list.rowsSelected = newRows;
        list.setSelectedIndices(list.rowsSelected);
      }
      list.listCB.SetSelectedCount( list.rowsSelected.length );
    }
  }
};
