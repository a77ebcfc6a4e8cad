/*
 * Shows a modal dialog that lists named font bundles and lets the user add, clone, edit, remove
 * and rename them. The bundles are stored in the shared UserDefaults: the ordered names sit under
 * "FontsetList", and each bundle's entries sit under "fontset.<name>". The constructor builds the
 * table first, and FillTable then reads the stored data and snapshots it into fonts and
 * initialFontsetList. It then creates the buttons, installs FontSetDialogLayout and wires the
 * listeners in addActions; the layout and the listeners both need the table and buttons to exist
 * already. Add, clone, remove, rename and setFontList write to UserDefaults as they go. OK
 * rewrites the name list in table order, while Cancel deletes the current bundle keys and restores
 * the snapshot. The edit, remove and rename handlers share the isOpened flag and return early
 * while it is set.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class DownloadFontSetDialog extends JDialog implements ListCallbackInt {

    /**
     * Read by getListSize to report the list size through the ListCallbackInt interface.
     */
    public  FontDownloaderList    fontsetList;
            /**
             * Selection model installed on the table; code selects rows through it rather than
             * through the table.
             */
            DefaultListSelectionModel rowSelector;
            /**
             * Table showing one row per bundle: the name in column 0 and the font count, as a
             * string, in column 1.
             */
            PrinterTable          fontbundleList;
            JTableHeader          header   = null;
            /**
             * Model behind the table. Each column-0 name is the suffix of a "fontset." key in ud,
             * so any rename or removal of a row must also move or remove that key.
             */
            SortableTable          sortableModel  ;
            /**
             * Column identifiers passed to setDataVector in FillTable so the model keeps both
             * named columns.
             */
            Vector               columnIds ;
            /**
             * The two hand-built columns; the layout manager resets their preferred widths on each
             * layout pass.
             */
            TableColumn           col1;
            TableColumn           col2;
    /**
     * Guard shared by the edit, remove and rename handlers: each returns at once while it is true,
     * and sets it to true while its child dialog or confirmation is showing.
     */
    public  Boolean               isOpened = new Boolean(false);
    
    public  JButton      okButton;
    public  JButton      addFontButton;
    public  JButton      removeFontButton;
    public  JButton      cloneFontButton;
    public  JButton      editFontButton;
    public  JButton      renameFontButton;
    public  JButton      cancelButton;
            /**
             * Shared user defaults from the main frame; all bundle names and entry arrays are read
             * from and written to it.
             */
            UserDefaults  ud = FontDownloaderMainFrame.userdefs;
            JScrollPane   scrollPane;
            /**
             * Self-reference for anonymous listeners, which hide the dialog through it, and for
             * RenameFontDialog, which takes its position from it.
             */
            DownloadFontSetDialog downloadFontSetDialog;
    public  DefaultListModel defListModel;
    public  Boolean       downloadSync = new Boolean(false);
            FontDownloaderMainFrame parentframe;
            /**
             * Snapshot built by FillTable, one element per stored bundle, pairing each name with
             * the array stored for it at fill time; Cancel writes these back.
             */
            Fonts         fonts[] ;
            PrinterProperties       prtProps;
    /**
     * Selection indices set and read through the ListCallbackInt accessors.
     */
    public  int           rowsSelected[];
            /**
             * saveFlag true with editFlag false selects save mode, which has only Remove and
             * Rename beside OK and Cancel; any other combination selects edit mode with all five
             * action buttons.
             */
            boolean       saveFlag;
            boolean       editFlag;
            
    /**
     * Default and minimum dialog size, enforced by the resize listener and returned by the
     * layout's size methods.
     */
    final int WIDTH  = 515;
    final int HEIGHT = 355;
            String        downloadStatusStr;
    final   Dimension     labelvpad = new Dimension(1, 10);
        
    public DownloadFontSetDialog(FontDownloaderMainFrame parentframe, PrinterProperties prtProps, boolean saveFlag, boolean editFlag) {
        super(parentframe);
        setTitle(getMessage("downloadfontsetdialog.font_bundle_list")); 
        this.parentframe = parentframe;
        this.prtProps    = prtProps;
        this.saveFlag    = saveFlag;
        this.editFlag    = editFlag;
        
       // Edit mode replaces the title set just above.
       if (editFlag)
        {
         setTitle(getMessage("downloadfontsetdialog.edit_font_bundle_list")); 
        }
                  setSize(WIDTH,HEIGHT);
                  setModal(true);
                  // The anonymous listeners created below refer to the dialog through this field.
                  downloadFontSetDialog = this;

          // Order matters: FontSetDialogLayout's constructor adds scrollPane and the buttons to
          // the panel, and addActions attaches listeners to them, so both must already exist.
          createBundleListTable();
          createControlButtons();

       compositePanel = new JPanel();
       compositePanel.setLayout(new FontSetDialogLayout(compositePanel));
       
       // Example: dragging the dialog down to 400x400 makes this call setSize(515, 400), so each
       // dimension is held at no less than its default.
       addComponentListener(new ComponentAdapter(){
             public void componentResized(ComponentEvent e) {
         
               JDialog downloadFontSetDialog = (JDialog)e.getComponent();
               Dimension windim = downloadFontSetDialog.getSize();
               // keep the dialog from shrinking below its default size
               if ( windim.width < WIDTH || windim.height < HEIGHT) {
                    setSize(Math.max(windim.width, WIDTH), Math.max(windim.height, HEIGHT));
              }
             }
         });
         
         getContentPane().add(compositePanel, "Center");
         
         // Places the dialog directly under the parent frame, aligned with its left edge.
         Dimension dim = parentframe.getSize();
         setLocation(parentframe.getLocation().x, parentframe.getLocation().y + dim.height);

         addActions();
         
         // The cast assumes the current focus manager is the application's FdlFocusManager.
         // Escape, Insert, Delete and Enter are mapped to the Cancel, Add, Remove and Edit buttons
         // of this dialog.
         FdlFocusManager fdlFocusMgr = (FdlFocusManager)FocusManager.getCurrentManager();
         fdlFocusMgr.registerAction(KeyEvent.VK_ESCAPE, cancelButton, this);
         fdlFocusMgr.registerAction(KeyEvent.VK_INSERT, addFontButton, this);
         fdlFocusMgr.registerAction(KeyEvent.VK_DELETE, removeFontButton, this);
         fdlFocusMgr.registerAction(KeyEvent.VK_ENTER,  editFontButton, this);

         // Ctrl+Enter clicks OK from any component in the window.
         if (okButton != null) {
              okButton.registerKeyboardAction(new ActionListener() {
                   public void actionPerformed(ActionEvent evt) {
                        okButton.doClick();
                   }
              },
                   KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK),
                   JComponent.WHEN_IN_FOCUSED_WINDOW
              );
         }
         
         // Turns on double buffering for this root pane's repaint manager if it is off.
         RepaintManager repaintManager = RepaintManager.currentManager( getRootPane() );
         
         if ( !repaintManager.isDoubleBufferingEnabled() ) {
              repaintManager.setDoubleBufferingEnabled( true );
         }

         // In save mode, focus goes to the Rename button each time the window is activated; in
         // edit mode it goes to the table. invokeLater runs the request after the activation event
         // has been handled.
         if (saveFlag && !editFlag) 
         {
          if (saveFlag)
          {
               addWindowListener(new WindowAdapter() {
                    public void windowActivated( WindowEvent e ) {
                         Runnable forGettingFocus = new Runnable() {
                              public void run() { renameFontButton.requestFocus(); }
                         };
                         SwingUtilities.invokeLater( forGettingFocus );
                    }
               });
          }
         }// if
         else
         {
             addWindowListener(new WindowAdapter() {
                  public void windowActivated( WindowEvent e ) {
                       Runnable forGettingFocus = new Runnable() {
                            public void run() { fontbundleList.requestFocus(); }
                       };
                            SwingUtilities.invokeLater( forGettingFocus );
                  }
             });
          } //else      
         // Applies the empty or non-empty button state to the rows FillTable loaded.
         SetButtons();
    }
    
    /**
     * Loads the table from ud. If no "FontsetList" is stored, the table stays empty and fonts and
     * initialFontsetList stay null.
     */
    void FillTable( ) {
          Object[] userFontsetList = ud.arrayForKey("FontsetList");
          if (userFontsetList != null)
          {
              Vector bundleData = new Vector();
              
              // Each row pairs a name with its entry count as text; for example, bundle "A" with 3
              // stored entries becomes ["A", "3"].
              for (int i = 0; i < userFontsetList.length; i++) 
              {
                   Vector record = new Vector();
                   String bundlename = (String)userFontsetList[i];
                   Object [] objFList = ud.arrayForKey("fontset." + bundlename);
                   Integer numfonts = new Integer(objFList.length);
                   String numfontsString = numfonts.toString();
                   record.addElement(bundlename);
                   record.addElement(numfontsString);
                   bundleData.addElement(record);
              }
          // Kept so that Cancel can put back the name list that was present when the dialog
          // opened.
          initialFontsetList = userFontsetList;
          fonts = new Fonts[userFontsetList.length];
                   
          // Holds whatever arrayForKey returned for each bundle at fill time, for Cancel to
          // restore.
          for (int j = 0; j < userFontsetList.length; j++)
          {
            fonts[j] = new Fonts(ud.arrayForKey("fontset." + (String)userFontsetList[j]), (String)userFontsetList[j]);

          }
             // Replaces all model rows at once. The column ids are passed again so the model keeps
             // its two named columns.
             sortableModel.setDataVector(bundleData,  columnIds);
             fontbundleList.setBackground(Color.white);
             // Selects the first row so that the single-row actions have a target.
             rowSelector.setSelectionInterval(0,0);
             // Hands the freshly loaded rows to the model as its unsorted order.
             Vector tempBundleList = sortableModel.getDataVector();
             sortableModel.setUnsortedDataVector(tempBundleList);
          }
     }// void FillTable( )
    
    /**
     * Goes through doClick so a double click runs the same edit handler, including its isOpened
     * guard. It does nothing in save mode, where there is no Edit button.
     */
    public void MouseDoubleClicked(){
      if (editFontButton != null)
      {editFontButton.doClick();
      }
    }    
    
    /**
     * An empty table disables every action that needs a row. A non-empty table re-enables Clone,
     * Edit and Rename; Remove is left as it is here, and addFontSetItem turns it back on.
     */
    void SetButtons()
    {
           if ( sortableModel.getRowCount() == 0 )
           {
               removeFontButton.setEnabled(false);
               renameFontButton.setEnabled(false);
              if (cloneFontButton != null)
              { cloneFontButton.setEnabled(false);
              } 
              if (editFontButton != null)
              { editFontButton.setEnabled(false);
              } 
           }
           else
           {
            if (cloneFontButton != null)
             { cloneFontButton.setEnabled(true);
             } 
            if (editFontButton != null)
             { editFontButton.setEnabled(true);
             }            
            if (renameFontButton != null)
             { renameFontButton.setEnabled(true);
             }
           }
    }
    
    /**
     * Clone, Edit and Rename act on getSelectedRow, so they are enabled only when exactly one row
     * is selected. Remove is untouched because it handles several selected rows.
     */
    public void SetSelectedCount(int n)
    {
             if ( n == 1 )
             {
              if (cloneFontButton != null)
              { cloneFontButton.setEnabled(true);
              } 
              if (editFontButton != null)
              { editFontButton.setEnabled(true);
              } 
               renameFontButton.setEnabled(true);
             }
             else
             {
              if (cloneFontButton != null)
              { cloneFontButton.setEnabled(false);
              } 
              if (editFontButton != null)
              { editFontButton.setEnabled(false);
              } 
              renameFontButton.setEnabled(false);
             }
    }
    
    void addActions() 
    {
      // The Edit listener is registered inside this block. The Add button is created in every
      // mode, so the Edit listener is attached whenever the Edit button exists.
      if (addFontButton != null)
      {
        addFontButton.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) 
           {
            // Starts from the unnumbered default name; addFontSetItem numbers it if that name is
            // taken.
            addFontSetItem(0);
            if (cloneFontButton != null)
            { cloneFontButton.setEnabled(true);
            }
            if (editFontButton != null)
            { editFontButton.setEnabled(true);
            }
           }
       });
       
       if (editFontButton != null)
       {
        editFontButton.addActionListener(new ActionListener() 
        {
            // Refers to the most recently opened edit dialog.
            EditBundleDialog editFontDialog = null;
            
            public void actionPerformed(ActionEvent evt) 
            {
               // Leaves if another child interaction is already open; otherwise marks one as open
               // before creating the edit dialog.
               synchronized (isOpened) {
                 if (isOpened)
                   return;
                 }
               synchronized (isOpened) {
                   isOpened = new Boolean(true);
               }

                // The edit dialog is given the selected row index and, below, the decoded entries
                // of that row's bundle.
                editFontDialog = new EditBundleDialog (parentframe, downloadFontSetDialog, null, fontbundleList.getSelectedRow());
        
                int index = fontbundleList.getSelectedRow();
                String fontsetName =  (String)sortableModel.getValueAt(index, 0);
                Object [] objFList = ud.arrayForKey("fontset." + fontsetName);
                DownloadProperties[] dpList = null;
                
                // Stored entries may be encoded Strings, which DownloadProperties.decode turns
                // back into objects, or DownloadProperties objects already. Any other kind leaves
                // a null slot, and with no stored array dpList is passed as null.
                if (objFList != null)
              {
                dpList = new DownloadProperties[objFList.length];
                for (int i = 0; i < objFList.length; i++)
                 {
                  Object obj = objFList[i];
                  if (obj instanceof String)
                  {
                    String str = (String)objFList[i];
                    DownloadProperties dp = DownloadProperties.decode(str);
                    dpList[i] = dp;
                  }
                  else if (obj instanceof DownloadProperties)
                  {
                   dpList[i] = (DownloadProperties)obj;
                  }
                 }
                }
                editFontDialog.setFontList(dpList);
                editFontDialog.setVisible(true);
                // Cleared once setVisible returns, which lets the edit, remove and rename handlers
                // run again.
                synchronized (isOpened) {
                  isOpened = new Boolean(false);
                }
            }
        });
       }
      }

       
        // OK writes the table's current order back as the name list; for example, rows "B" then
        // "A" give FontsetList = ["B", "A"]. Renames, clones and removals made during the dialog
        // are kept.
        okButton.addActionListener(new ActionListener() 
        {   
           public void actionPerformed( ActionEvent evt )
           {  
            Object [] currentFontsetList = ud.arrayForKey("FontsetList");
            
            if (currentFontsetList != null)
            {
             ud.remove("FontsetList");
            }
            
                  // With no rows nothing is added after the removal above, so an empty table
                  // leaves no "FontsetList" key stored.
                  if ( sortableModel.getRowCount() != 0 )
                  {
                              String [] fontsetStrColl = new String[sortableModel.getRowCount()];
              
                              for (int i = 0; i < fontsetStrColl.length; i++)
                              {
                               fontsetStrColl[i] = (String)sortableModel.getValueAt(i,0);
                              }

                              ud.add("FontsetList", fontsetStrColl);
                
                              for (int i = 0; i < fontsetStrColl.length; i++)
                              {
                                String currsetname = fontsetStrColl[i];
                                // Each bundle's current array is stored again under its own key.
                                Object [] setlist = ud.arrayForKey("fontset." + currsetname);
                                if (setlist != null)
                                {
                                 ud.add("fontset." + currsetname, setlist);
                                }
                              }
                    }
              // Hiding the modal dialog returns control to the code that showed it.
              downloadFontSetDialog.setVisible(false);
           }
       } );
       
       // Cancel removes the key of every bundle now in the table, including added, cloned and
       // renamed ones. It then restores the snapshot. Example: opened with A and B, then the user
       // added "New Bundle" and removed B. The keys fontset.A and fontset.New Bundle are removed,
       // fontset.A and fontset.B are re-added from fonts, and FontsetList becomes [A, B] again.
       cancelButton.addActionListener(new ActionListener()
       {
           public void actionPerformed( ActionEvent evt )
           {
            Object [] currentFontsetList = ud.arrayForKey("FontsetList");
            
            /* drop the current fontsets and restore the ones present when the dialog was filled */
            
               for (int i = 0; i < sortableModel.getRowCount(); i++)
               {
                    ud.remove("fontset." + (String)sortableModel.getValueAt(i, 0));
               }
               
               // The snapshot is restored only when a name list is currently stored, which is the
               // case whenever one existed when the dialog was filled, since only OK removes it.
               if (currentFontsetList != null)
               {
                ud.remove("FontsetList");
                
                for (int j = 0; j < fonts.length; j++)
                {
                  ud.add("fontset." + fonts[j].bundlename,fonts[j].fontlist);
                }
               }
               if (initialFontsetList != null) 
               {
                ud.add("FontsetList", initialFontsetList);
               }

            downloadFontSetDialog.setVisible(false);
           }
       });
       
       

       // The Remove and Rename handlers are static nested classes that reach the dialog's table,
       // model and ud through their owner reference.
       RemoveFontListener removeFontListener = new RemoveFontListener(this);
       removeFontButton.addActionListener(removeFontListener);

       RenameFontSetListener renameFontSetListener = new RenameFontSetListener(this);
       renameFontButton.addActionListener(renameFontSetListener);

       if (cloneFontButton != null)
       {
        cloneFontButton.addActionListener( new ActionListener() {
           public void actionPerformed( ActionEvent evt )
           {
                // adds a bundle whose name is "Copy of (Bundle name from adjacent list slot)" and places it below that.
                int row = fontbundleList.getSelectedRow();
                String fontsetName = (String)sortableModel.getValueAt(row, 0);   
                // Names are compared without regard to case. If "Copy of A" is taken the loop
                // tries "Copy of A 1", then "Copy of A 2", and so on, until nameExistsInList finds
                // no match.
                String copyStr = getMessage("downloadfontsetdialog.copy_of") + " " + fontsetName;
                int cloneNum = 0;
                String test;

                test = copyStr;

                while (nameExistsInList(test) == true)
                {
                 cloneNum++;
                 test = copyStr + " " + cloneNum;
                  }

                copyStr = test;

             // The copy takes the source's count text. It is inserted directly below the source
             // row, then selected and scrolled into view.
             String numfonts = (String)sortableModel.getValueAt(row, 1);
             Vector clone = new Vector();
             clone.addElement(copyStr);
             clone.addElement(numfonts);
             sortableModel.insertRow(++row, clone);
             rowSelector.setSelectionInterval(row,row);
             Rectangle   visRect = fontbundleList.getCellRect(row, 0, true);
             fontbundleList.scrollRectToVisible(visRect);
             // Stores the source bundle's entry array under the copy's key, so the copy starts
             // with the same entries.
             Object [] objFList = ud.arrayForKey("fontset." + fontsetName);
             ud.add( "fontset." + copyStr, objFList);
          }
       });
      }
        // Ctrl+Enter anywhere in the focused window clicks OK.
        if (okButton != null) {
            okButton.registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    okButton.doClick();
                }
            },
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK),
                JComponent.WHEN_IN_FOCUSED_WINDOW
            );
        }
        // Revalidates after the buttons have been wired.
        validate();
     }// void addActions()
    
    void addBundleListListener( ) {

        // Home selects row 0 and scrolls to the top; End selects the last row (row count minus
        // one) and scrolls to it. Other keys get the table's default handling.
        fontbundleList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int key = e.getKeyCode();
                switch (key) {
                    case KeyEvent.VK_HOME: {
                        int prevRow = 0;
                        int newRow  = 0;
                     
                        rowSelector.setSelectionInterval(newRow, prevRow);
                        fontbundleList.scrollRectToVisible(
                            fontbundleList.getCellRect(0, 0, true));
                        repaint();
                    }
                    break;
                    case KeyEvent.VK_END: {
                        int lastRow = fontbundleList.getRowCount();
                        --lastRow;
                        int prevRow = lastRow;
                        int newRow  = lastRow;
                     
                        rowSelector.setSelectionInterval(prevRow, newRow);
                        Rectangle visRect = fontbundleList.getCellRect(lastRow, 0, true);
                        fontbundleList.scrollRectToVisible(visRect);
                    }
                    break;
                    default:
                    break;
                }
            }

            public void keyReleased(KeyEvent e) {
                int key = e.getKeyCode();
                switch (key) {
                    default:
                    break;
                }
            }
        });

        // A double click on a non-empty table clicks Edit, so it runs the same guarded handler;
        // single clicks are left to the table.
        fontbundleList.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if (fontbundleList.getRowCount() < 1)
                    return;
                int clickCount = e.getClickCount();

                if (clickCount == 2)
                { 
                 if (editFontButton != null)
                 {
                  editFontButton.doClick();
                 }
                }
            }
        });
    }
    
    /**
     * Builds a unique default name by recursion. element 0 gives the plain resource name; each
     * case-insensitive clash calls again with element + 1. Example: if "New Bundle" and "New
     * Bundle 1" exist, the calls for 0 and 1 return early and the call for 2 adds "New Bundle 2".
     */
    public void addFontSetItem(int element)
    {
      String newname;
      
      if (element == 0)
      {
       newname = getMessage("downloadfontsetdialog.new_bundle");
      }
      else
      {
       newname =  getMessage("downloadfontsetdialog.new_bundle") + " " + element;
      }
      int size = sortableModel.getRowCount();
      
      // pick the next free numbered name if this one is taken
      for (int i=0; i < size; i++)
       {
           if (newname.compareToIgnoreCase((String)sortableModel.getValueAt(i,0)) == 0)
           {
             addFontSetItem( element + 1);
             return;
           }
       }
      // The new bundle has a count of "0" and an empty array stored under its key, so edit and
      // rename find a stored value for it.
      Vector newitem = new Vector();
      newitem.addElement( newname );
      newitem.addElement( "0" );
      sortableModel.addRow(newitem);
      Object [] objList = new Object[0];
      ud.add( "fontset." + newname, objList);
      // Selects and reveals the appended row, and enables Remove and Rename, which SetButtons may
      // have turned off while the table was empty.
      int lastRow = sortableModel.getRowCount() - 1;
      rowSelector.setSelectionInterval(lastRow, lastRow);
      Rectangle   visRect = fontbundleList.getCellRect(lastRow, 0, true);
      fontbundleList.scrollRectToVisible(visRect);
      removeFontButton.setEnabled(true);
      renameFontButton.setEnabled(true);
       
       return;
    }
    
    public void createBundleListTable() 
   {
        // Multiple-interval selection lets RemoveFontListener delete several rows at once; the
        // same model is installed on the table below.
        rowSelector = new DefaultListSelectionModel();
        rowSelector.setSelectionInterval(0,0);
        rowSelector.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sortableModel = new SortableTable(0);
        fontbundleList = new PrinterTable(sortableModel);
        fontbundleList.setBackground(Color.white);
        fontbundleList.setGridColor(Color.white);
        fontbundleList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The columns are built by hand and automatic column creation is turned off. Because of
        // that, setDataVector in FillTable does not replace col1 and col2, which the layout
        // manager resizes.
        col1 = new TableColumn(0, 100);
        col1.setIdentifier(new String(getMessage("downloadfontsetdialog.bundle_name")));
        col1.setHeaderValue(new String(getMessage("downloadfontsetdialog.bundle_name")));
        col2 = new TableColumn(1, 100);
        col2.setIdentifier(new String(getMessage("downloadfontsetdialog.number_of_fonts")));
        col2.setHeaderValue(new String(getMessage("downloadfontsetdialog.number_of_fonts")));
        fontbundleList.addColumn(col1);
        fontbundleList.addColumn(col2);
        header = fontbundleList.getTableHeader();
        header.setReorderingAllowed(false);
        header.setResizingAllowed(true);
        fontbundleList.setTableHeader(header);
        fontbundleList.setAutoCreateColumnsFromModel(false);
        fontbundleList.setColumnSelectionAllowed(false);
        fontbundleList.setBorder(new EmptyBorder(2, 2, 2, 2));
        fontbundleList.setSelectionModel(rowSelector);
        fontbundleList.setGridColor(Color.white);
        fontbundleList.setBackground(Color.white);
        fontbundleList.setCellSelectionEnabled(false);
        fontbundleList.setSelectionBackground(Color.black);
        scrollPane = new JScrollPane(fontbundleList);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);     
        // Uses the same resource strings as the column headers, so the model's identifiers match
        // the columns.
        columnIds = new Vector();
        columnIds.addElement(new String(getMessage("downloadfontsetdialog.bundle_name")));
        columnIds.addElement(new String(getMessage("downloadfontsetdialog.number_of_fonts")));
        sortableModel.setColumnIdentifiers(columnIds);
        // FillTable needs rowSelector, sortableModel and columnIds, so it runs only after they are
        // set up.
        addBundleListListener();
        FillTable();
   }

    /**
     * OK, Cancel and Add exist in every mode. Save mode adds only Remove and Rename; edit mode
     * also creates Edit and Clone. The fields for buttons that are not created stay null, which is
     * why other methods check for null.
     */
    void createControlButtons() 
   {
       okButton         = new JButton(getMessage("downloadfontsetdialog.ok"));
       cancelButton     = new JButton(getMessage("downloadfontsetdialog.cancel"));
       addFontButton    = new JButton(getMessage("downloadfontsetdialog.add"));
       addFontButton.setMnemonic(KeyEvent.VK_A);

       if (saveFlag && !editFlag) 
       {
           removeFontButton = new JButton(getMessage("downloadfontsetdialog.remove"));
           renameFontButton = new JButton(getMessage("downloadfontsetdialog.rename"));
           removeFontButton.setMnemonic(KeyEvent.VK_R);
           renameFontButton.setMnemonic(KeyEvent.VK_N);
       } 
       else
       {
           removeFontButton = new JButton(getMessage("downloadfontsetdialog.remove"));
           editFontButton   = new JButton(getMessage("downloadfontsetdialog.edit"));
           cloneFontButton  = new JButton(getMessage("downloadfontsetdialog.clone"));
           renameFontButton = new JButton(getMessage("downloadfontsetdialog.rename"));
           removeFontButton.setMnemonic(KeyEvent.VK_R);
           editFontButton.setMnemonic(KeyEvent.VK_E);
           cloneFontButton.setMnemonic(KeyEvent.VK_L);
           renameFontButton.setMnemonic(KeyEvent.VK_N);
       }
       
       if (renameFontButton != null)
       {
       // Alt+R from any component in the window clicks Rename.
       renameFontButton.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                    renameFontButton.doClick();
            }
        },
            KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK),
            JComponent.WHEN_IN_FOCUSED_WINDOW
        );
       }
   }

    /**
     * ListCallbackInt accessor for the indices stored by setListSelections.
     */
    public int[] getListSelections() {
        return rowsSelected;
    }
    
    public int getListSize() {
       return fontsetList.getModel().getSize();
    }
    
    /**
     * Loads the "ResourceStrings" bundle on first use and keeps it in the bundle field. If the
     * bundle is missing, the process exits with status 0. A missing key prints a notice and yields
     * the empty string.
     */
    public String getMessage(String key)
     {
        if (bundle == null)
          {
            try
            {
                bundle = ResourceBundle.getBundle( "ResourceStrings" );
            } 
            catch ( MissingResourceException e )
            {
                System.out.println("Could not load Resources");
                System.exit(0);
            } 
          }
        String value = "";
        try
        {
          value = (String)bundle.getObject( key );
        }
        catch ( MissingResourceException e )
        {
          System.out.println("Could not find " + key);
         } 
         return value;
     }
    
    /**
     * Linear scan of column 0 ignoring case, so "copy of a" matches "Copy of A".
     */
    public boolean nameExistsInList(String name)
    {
     int size = sortableModel.getRowCount();
       for (int i=0; i < size; i++)
       {
           if (name.compareToIgnoreCase((String)sortableModel.getValueAt(i,0)) == 0)
           {
             return true;
           }
        }
        return false;
    }
    
    /**
     * The paths are stored under the bundle currently selected in the table. Each path becomes a
     * DownloadProperties object that has only fontpathstr set.
     */
    public void setFontList(String[] flist) 
    {
        // Each call replaces whatever was stored for the bundle, and the count cell is set to the
        // number of paths; for example, 4 paths set it to "4".
        this.flist = flist;
        String fontsetName = (String)sortableModel.getValueAt(fontbundleList.getSelectedRow(), 0);
        DownloadProperties[] dpFontList = new DownloadProperties[flist.length];
        for (int i = 0; i < flist.length; i++) 
        {
            DownloadProperties dp = new DownloadProperties();
               dp.fontpathstr = flist[i];
               dpFontList[i] = dp;
        }
        ud.add("fontset." + fontsetName, dpFontList);
        sortableModel.setValueAt(Integer.toString(flist.length), fontbundleList.getSelectedRow(), 1);
    }
    
    public void setListSelections(int[] rowsSelected) {
        this.rowsSelected = rowsSelected;
    }
 
    /**
     * One snapshot entry pairing a bundle name with the entry array read at fill time.
     */
    class Fonts {
         String bundlename;
         Object [] fontlist;
         
         public Fonts(Object [] list, String bundleName) {
             this.fontlist = list;
             this.bundlename = bundleName;
         }
     }
    
    /**
     * Removes the selected bundles after a confirmation, deleting both their table rows and their
     * "fontset." keys.
     */
    static class RemoveFontListener extends AbstractAction 
    {
        private final DownloadFontSetDialog owner;
        RemoveFontListener(DownloadFontSetDialog owner) 
        {
          super();
          this.owner = owner;
        }
        
        public void actionPerformed(ActionEvent evt) 
        {    
            // Same guard as the Edit handler. It is set while the message or confirmation is
            // showing, and cleared on every path through this method.
            synchronized (owner.isOpened) {
             if (owner.isOpened)
              return;
            }
            synchronized (owner.isOpened) {
                owner.isOpened = new Boolean(true);
            }
            
            if ( owner.rowSelector.isSelectionEmpty() )
            {
                JOptionPane.showMessageDialog( null, 
                                               owner.getMessage("downloadfontsetdialog.no_font_bundle_selected_for_removal"), 
                                               owner.getMessage("downloadfontsetdialog.warning"), 
                                               JOptionPane.WARNING_MESSAGE);
                synchronized (owner.isOpened) {
                    owner.isOpened = new Boolean(false);
                }
                return;
            }
            String warnmsg = new String(owner.getMessage("downloadfontsetdialog.are_you_sure_you_want_to_remove_the_selected_font_set?"));
            // The flag is cleared whatever the answer, before any rows change.
            int ans =  JOptionPane.showConfirmDialog(null,  
                                                     warnmsg, 
                                                     owner.getMessage("downloadfontsetdialog.remove_confirmation"), 
                                                     JOptionPane.YES_NO_OPTION);
                                                     
            synchronized (owner.isOpened) {
                owner.isOpened = new Boolean(false);
            }
                                                     
            if (ans == JOptionPane.YES_OPTION)
            {
                int [] currentSelections = owner.fontbundleList.getSelectedRows();
                int selSize = currentSelections.length;
                
                // each removal shifts the following rows up by one
                for (int i = 0; i < selSize; i++)
                {
                 // getSelectedRows returns ascending indices. Example: selection [1, 3, 4] removes
                 // at 1, then 3 - 1 = 2, then 4 - 2 = 2, which are the original rows 1, 3 and 4.
                 int index = currentSelections[i] - i;
                 String fontsetName =  (String)owner.sortableModel.getValueAt(index, 0); 
                 owner.sortableModel.removeRow(index);
                 owner.ud.remove("fontset." + fontsetName);
                }
                
                if ( owner.sortableModel.getRowCount() > 0 )
                {
                // Selects the row now at the last removed index, clamped to the end. Example: 5
                // rows with [3, 4] removed leave 3 rows, so index 4 is clamped to 2.
                int selLen = currentSelections.length;
                int index = currentSelections[selLen-1];
                if ( index >= owner.sortableModel.getRowCount() )
                    index = owner.sortableModel.getRowCount() - 1;
                owner.rowSelector.setSelectionInterval(index, index);
                } //if ( owner.sortableModel.getRowCount() > 0 )
                // Disables the row actions if the table is now empty.
                owner.SetButtons();
            }// if (ans == JOptionPane.YES_OPTION)
        }
    }// end class RemoveFontListener extends AbstractAction
    
    /**
     * Opens RenameFontDialog for the selected bundle and, if the user gives a new name, updates
     * the table cell and moves the stored array to the new key.
     */
    static class RenameFontSetListener extends AbstractAction 
    {
        private final DownloadFontSetDialog owner;
        RenameFontSetListener(DownloadFontSetDialog owner) 
        {
          super();
          this.owner = owner;
        }
        
        public void actionPerformed( ActionEvent evt )
        {
           synchronized (owner.isOpened) {
            if (owner.isOpened)
             return;
           }
            
           synchronized (owner.isOpened) {
                owner.isOpened = new Boolean(true);
            }
            
            // Uses the single selected row as returned by getSelectedRow.
            int index =  owner.fontbundleList.getSelectedRow();
            String oldName = (String)owner.sortableModel.getValueAt(index, 0);
            // The rename dialog is modal, so the code below runs only after it is hidden.
            RenameFontDialog renameFont = new RenameFontDialog(owner, owner.parentframe, oldName );
            renameFont.show();
                                                     
            synchronized (owner.isOpened) {
                owner.isOpened = new Boolean(false);
             }

            // null means the user cancelled or closed the dialog, because newName is set only
            // after the name passes the empty and duplicate checks.
            String newFontName = renameFont.getNewFontName();
            if ( newFontName == null )
                return;
            owner.sortableModel.setValueAt(newFontName, index, 0);
            // An absent array is stored as an empty one, so the renamed bundle still has a key.
            Object [] objList = owner.ud.arrayForKey("fontset." + oldName);
            if (objList == null)
                objList = new Object[0];
            owner.ud.remove("fontset." + oldName);
            owner.ud.add("fontset." +  newFontName, objList);
         }
    }// end class RenameFontSetListener extends AbstractAction

    /**
     * Text field for the new name that handles Alt+O, Alt+C and Ctrl shortcuts itself before
     * normal key processing.
     */
    static class FocusableTextField  extends JTextField 
     {
         private final DownloadFontSetDialog owner;
         JButton okButton, escapeButton;
         
         public FocusableTextField (DownloadFontSetDialog owner, String text) 
         {
               super( text );
               this.owner = owner;
         }
         
         /**
          * Supplies the buttons the shortcuts click; RenameFontDialog calls this once the buttons
          * exist.
          */
         public void actionKeys( JButton  okButton,
                                 JButton escapeButton )
         {
                  this.okButton = okButton;
                  this.escapeButton = escapeButton;
         }

         public boolean isFocusTranversable() {
              return true;
         }
         
            /**
             * Alt+O clicks OK on the press, and every Alt+O event is consumed. Alt+C clicks Cancel
             * and is not passed on. Any event with Ctrl held is consumed, and only a Ctrl+Enter
             * press clicks OK, so other Ctrl combinations never reach the field. All other keys
             * get normal processing.
             */
            public void processKeyEvent( KeyEvent e )
          {
            if  (okButton != null && 
                e.getKeyCode() == KeyEvent.VK_O  && 
                e.isAltDown()) 
            {
                if ( e.getID() == KeyEvent.KEY_PRESSED ) 
                {
                    okButton.doClick();
                }
                
                e.consume();
                return;
            } 
            else if ( e.getKeyCode() == KeyEvent.VK_C &&
                      e.isAltDown()) 
            {
                    escapeButton.doClick();
                    return;
            } 
            else if ( e.isControlDown() ) 
            {
                //
                // Hit Ctrl+RETURN to exit with OK
                //
                if ( (e.getKeyCode() == KeyEvent.VK_ENTER) && 
                      (e.getID() == KeyEvent.KEY_PRESSED) )
                  {
                       okButton.doClick();
                  }
                  
               e.consume();
               return;
            }
            
            String enteredText =  getText().trim();
            
            if ( enteredText.length() == 0 ) 
            {
                    super.processKeyEvent( e );
                    return;
            }
            
            super.processKeyEvent( e );
        }// processKeyEvent
   }// FocusableTextField

    /**
     * Modal dialog that asks for a new bundle name and rejects empty names and names already in
     * the owner's table.
     */
    static class RenameFontDialog extends JDialog  
    {
        final DownloadFontSetDialog owner;
        
        JTextField oldField;
        FocusableTextField newField;
        JButton okButton;
        JButton cancelButton;
        RenameFontDialog renameDialog;
        String newName;
        final int RENAME_WIDTH = 380;
        final int RENAME_HEIGHT = 200;
        
        public RenameFontDialog (   DownloadFontSetDialog owner, 
                                    FontDownloaderMainFrame myparent,
                                    String oldName) 
        {
            super(myparent);
            this.owner = owner;
            // Stays null until OK accepts a name, which is how the caller detects a cancel.
            newName = null;
            
            setTitle(owner.getMessage("downloadfontsetdialog.rename_font_bundle"));

            JLabel oldLabel = 
            new JLabel(owner.getMessage("downloadfontsetdialog.current_name"), JLabel.RIGHT);
            JLabel newLabel = 
            new JLabel(owner.getMessage("downloadfontsetdialog.new_name"), JLabel.RIGHT);
            renameDialog = this;
             
            JPanel labelPanel = new JPanel();
            labelPanel.setLayout  (new GridLayout(0,1));
            labelPanel.add        (oldLabel);
            labelPanel.add        (Box.createRigidArea(new Dimension(1,5)));
            labelPanel.add        (newLabel);
        
            oldField = new JTextField(oldName);
            oldField.setEditable(false);
            oldField.setOpaque(false);
            // The placeholder text is cleared by show() before the dialog is displayed.
            newField = new FocusableTextField(owner, "  ");
                
            oldField.setBackground( Color.white );
            newField.setBackground( Color.white );
            JPanel fieldPanel = new JPanel();
                        
            fieldPanel.setLayout    (new GridLayout(0,1));
            fieldPanel.add          (oldField);
            fieldPanel.add(Box.createRigidArea(new Dimension(1,5)));
            fieldPanel.add          (newField);
            oldField.setColumns(20);
            newField.setColumns(20);
            JPanel textPanel = new JPanel();
            textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.X_AXIS));
            textPanel.add(labelPanel);
            textPanel.add(fieldPanel);
            textPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
            JPanel compositePanel = new JPanel();
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor     = GridBagConstraints.NORTHWEST;
            gbc.fill       = GridBagConstraints.HORIZONTAL;
            gbc.gridx      = 0;
            gbc.gridy      = 0;
            gbc.weightx    = 0.0;
            gbc.weighty    = 1.0;
            gbl.setConstraints(compositePanel, gbc);
            compositePanel.add(textPanel);
            JPanel buttonPanel = new JPanel();
            okButton = new JButton(owner.getMessage("downloadfontsetdialog.ok"));
            cancelButton = new JButton(owner.getMessage("downloadfontsetdialog.cancel"));
            // Same 92x40 size as the OK and Cancel buttons in the main dialog's layout.
            Dimension dim = new Dimension(92, 40);
            cancelButton.setPreferredSize(dim);
            okButton.setPreferredSize(dim);
            // Lets the field's Alt and Ctrl shortcuts click these buttons.
            newField.actionKeys(okButton, cancelButton);
            
            addActions();
            
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            JPanel bottomPanel = new JPanel();
            bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
            bottomPanel.add(Box.createRigidArea(new Dimension(126, 1)));
            bottomPanel.add(buttonPanel);
            
            getContentPane().add(compositePanel, "West");
            getContentPane().add(bottomPanel, "South");
            
            setSize(RENAME_WIDTH, RENAME_HEIGHT );
            setModal(true);
            setResizable(false);
            // Opens at the owning dialog's position.
            setLocation(owner.downloadFontSetDialog.getLocation());

            // Moves focus to the new-name field after each activation, deferred until the
            // activation has been handled.
            addWindowListener(new WindowAdapter() {
                public void windowActivated( WindowEvent e ) {
                    Runnable forGettingFocus = new Runnable() {
                        public void run() { newField.requestFocus(); }
                    };
                    SwingUtilities.invokeLater( forGettingFocus );
                }
            });
            
            // Escape cancels and Enter confirms through the shared focus manager.
            FdlFocusManager fdlFocusMgr = (FdlFocusManager)FocusManager.getCurrentManager();
            fdlFocusMgr.registerAction(KeyEvent.VK_ESCAPE, cancelButton, this);
            fdlFocusMgr.registerAction(KeyEvent.VK_ENTER,  okButton, this);
        }
        
        void addActions() {
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                     // An empty trimmed name shows an error, and the dialog stays open with
                     // newName reset to null.
                     newName = newField.getText().trim();
                     if ( newName == null || newName.length() == 0 ) 
                     {
                          String emptyMessage = owner.getMessage("downloadfontsetdialog.new_name_field_is_empty");
                          JOptionPane.showMessageDialog( renameDialog, emptyMessage, 
                                                         owner.getMessage("downloadfontsetdialog.error"), 
                                                         JOptionPane.ERROR_MESSAGE);
                          newName = null;
                          return;
                     }
                        
                    int size = owner.sortableModel.getRowCount();
      
                    // The check covers every row, including the bundle being renamed. A change of
                    // case alone is therefore refused; for example, "Fonts" cannot be renamed to
                    // "fonts".
                    for (int i=0; i < size; i++)
                    {
                        if (newName.compareToIgnoreCase((String)owner.sortableModel.getValueAt(i,0)) == 0)
                        {
                         String duplicateMessage = 
                                 "'" + newName + owner.getMessage("downloadfontsetdialog.'_already_exists");
                         
                         JOptionPane.showMessageDialog( renameDialog, duplicateMessage, 
                                                        owner.getMessage("downloadfontsetdialog.error"), 
                                                        JOptionPane.ERROR_MESSAGE);
                                                        
                          newField.requestFocus();
                          newField.selectAll();
                          newName = null;
                          return;
                        }
                    }
                 // Hiding the modal dialog hands control back to RenameFontSetListener, which
                 // reads newName.
                 renameDialog.setVisible(false);
                }
            });
            // Hides the dialog without setting newName, so the caller sees null and makes no
            // change.
            cancelButton.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent evt) {
                     renameDialog.setVisible(false);
                 }
            });
            newField.addKeyListener(new KeyAdapter() {
                  public void keyPressed(KeyEvent evt) {
                       int key = evt.getKeyCode();
                       switch (key) {
                            case KeyEvent.VK_O:
                            if (evt.isAltDown()) {
                                 okButton.doClick();
                                 evt.consume();
                                 return;
                            }
                            break;
                        }// switch
                  }
            });
        }// addActions for the dialog
        public String getNewFontName() {
            return newName;
        }
        /**
         * Clears the field before the modal dialog is shown, so old text does not carry into this
         * rename.
         */
        public void show() {
            newField.setText( "" );
            newField.requestFocus();
            super.show();
        }
    }//end class for RenameFontDialog
    
    /**
     * Positions the dialog's components by hand. The constructor adds the mode-specific set of
     * components to the panel, and layoutContainer sets their bounds from the panel's current size
     * and resizes the two table columns.
     */
    public class FontSetDialogLayout implements LayoutManager  {
    
        JPanel panel;
        int panelWidth;
        int panelHeight;
        int controlButtonX;
        int buttonX;
        int buttonY;
        int scrollPaneWidth;
        int scrollPaneHeight;
        int controlButtonWidth = 87;
        int controlButtonHeight = 37;
        int buttonWidth = 92;
        int buttonHeight = 40;
        int padding_left = 12;
        int control_button_padding = 12;
        int button_padding = 12;
        
        /**
         * The components added here must match the set layoutContainer positions for the same
         * mode, since it calls setBounds on each of them.
         */
        public FontSetDialogLayout(Container c) {
            super();
            panel = (JPanel)c;
            panel.add(scrollPane);
            if (saveFlag && !editFlag)   // saving as a font set
            {
             panel.add(removeFontButton);
             panel.add(renameFontButton);
            }
            else // editing
            {
               panel.add(addFontButton);
               panel.add(cloneFontButton);
               panel.add(editFontButton);
               panel.add(removeFontButton);
               panel.add(renameFontButton);
             }// else
             panel.add(okButton);
             panel.add(cancelButton);
           }

           /**
            * Intentionally empty, because the constructor adds all components directly.
            */
           public void addLayoutComponent(String name, Component comp) {
           }

           public void layoutContainer(Container parent) {
               Dimension d = new Dimension();
               d = panel.getSize(d);
               panelWidth = d.width;
               panelHeight = d.height;
               // Action buttons sit in a right-hand column one button width plus 12 px from the
               // right edge.
               controlButtonX = panelWidth - controlButtonWidth - control_button_padding;
               // 8 is the top margin, 70 is reserved below the table
               
               scrollPaneWidth =  panelWidth - controlButtonWidth - control_button_padding*2 - padding_left;
               // Example for a 500x320 panel: the table width is 500 - 87 - 24 - 12 = 377, and its
               // height 242 is rounded down to a multiple of 19 (242 % 19 = 14), giving 228.
               scrollPaneHeight = panelHeight - 8 - 70;
               int remainder = scrollPaneHeight % 19;
               scrollPaneHeight = scrollPaneHeight - remainder;
               scrollPane.setBounds(padding_left, 8, scrollPaneWidth, scrollPaneHeight);
               if (saveFlag && !editFlag)   // saving as a font set
               {
                // The action buttons are stacked from y = 22, one every 35 px.
                removeFontButton.setBounds(controlButtonX, 22, controlButtonWidth, controlButtonHeight);
                renameFontButton.setBounds(controlButtonX, 22 + 35, controlButtonWidth, controlButtonHeight);
               }
               else // editing
               {
                addFontButton.setBounds(controlButtonX, 22, controlButtonWidth, controlButtonHeight);
                cloneFontButton.setBounds(controlButtonX, 22 + 35,
                    controlButtonWidth, controlButtonHeight);
                editFontButton.setBounds(controlButtonX, 22 + 35 * 2,
                    controlButtonWidth, controlButtonHeight);
                removeFontButton.setBounds(controlButtonX, 22 + 35 * 3,
                    controlButtonWidth, controlButtonHeight);
                renameFontButton.setBounds(controlButtonX, 22 + 35 * 4,
                    controlButtonWidth, controlButtonHeight);
               }
               // Centres OK and Cancel in the space under the table. In the example, (320 - (228 +
               // 8 + 40)) / 2 = 22, so buttonY = 258, buttonX = 500 - 24 - 184 = 292, and Cancel
               // sits at x = 396.
               int topPadding = (panelHeight - (scrollPaneHeight + 8 + buttonHeight))/2; 
               buttonX = panelWidth  - 2*button_padding - 2*buttonWidth;
               buttonY = scrollPaneHeight + 8 + topPadding;
               okButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
               cancelButton.setBounds(buttonX + buttonWidth + button_padding, buttonY, buttonWidth, buttonHeight);
               // The scroll pane insets are subtracted before the columns are split: 65% goes to
               // the name and the rest minus 4 to the count. With 1 px insets, 375 gives 243 and
               // 128.
               Insets i = scrollPane.getInsets();
               scrollPaneWidth = (scrollPaneWidth - i.left) - i.right;
               int col1_w = (int) (scrollPaneWidth * 0.65);
               int col2_w = scrollPaneWidth - col1_w - 4;
                col1.setPreferredWidth(col1_w);
               col2.setPreferredWidth(col2_w);
           }

           /**
            * Returns the fixed default size whatever the parent holds; the resize listener applies
            * the same minimum to the dialog.
            */
           public Dimension minimumLayoutSize(Container parent) {
               Dimension    dim = new Dimension(0, 0);
                dim.width  = WIDTH;
                dim.height = HEIGHT;
               return dim;
           }

           public Dimension preferredLayoutSize(Container parent) {
               Dimension    dim = new Dimension(0, 0);
                dim.width  = WIDTH;
                dim.height = HEIGHT;
               return dim;
           }

           /**
            * Intentionally empty; components are never removed from this panel.
            */
           public void removeLayoutComponent(Component comp) {
           }
    }// class FontSetDialogLayout
            
    /**
     * Panel that FontSetDialogLayout lays out; added to the centre of the content pane.
     */
    JPanel                compositePanel;
    /**
     * Loaded lazily by getMessage on its first call.
     */
    ResourceBundle          bundle;
    /**
     * Name list read by FillTable, written back by Cancel.
     */
    Object[] initialFontsetList;
    /**
     * Last path list passed to setFontList.
     */
    String[] flist;
     
}// main class DownloadFontSetDialog extends JDialog
