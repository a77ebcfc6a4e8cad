import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EditPropsDialog extends JDialog implements ListCallbackInt
{
	ResourceBundle bundle;

	JTabbedPane tabbedPane;
	public FontDownloaderList pathList;

	public DefaultListModel defListModel;

	final  Dimension labelvpad = new Dimension(1,10);

	public  JButton addPathButton;
	public  JButton removePathButton;
	public  JButton upButton;
	public  JButton downButton;
	public  JButton resetButton;
	JTextField timeoutField;
	public  JLabel timeoutLabel;
	public  JButton cancelButton;
	JButton okButton;
	public  JButton applyButton;
	public  JPanel buttonPanel;

	public  JLabel label;
	JScrollPane scrollPane;

	FontDownloaderMainFrame parent;

	EditPropsDialog editPropsDialog;

	int[] rowsSelected;

	boolean mouseWasDragged=false;

	public String lastPath = "";

	static int WIDTH = 395;
	static int HEIGHT = 450;

	static int BUTTON_PADDING = 12;
	static int BUTTON_WIDTH = 87;
	static int BUTTON_HEIGHT = 37;
	static int PADDING_LEFT = 12;


	public EditPropsDialog(FontDownloaderMainFrame parent)
	{
		super(parent);

		setTitle(getMessage("editpropsdialog.font_downloader_properties"));
		this.parent=parent;
		editPropsDialog=this;
		getContentPane().setLayout(new BorderLayout());

		setSize(WIDTH, HEIGHT);
		setModal(true);

//add the definitions panel to a scrollpane
		defListModel = new DefaultListModel();
		pathList=new FontDownloaderList(defListModel, editPropsDialog);
		pathList.setBackground(Color.white);
		if(defListModel.size()>0)
			pathList.setSelectedIndex(0);

		// Create a scroll pane and add the list to it.
		scrollPane = new JScrollPane(pathList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

//add tab components

		label=new JLabel(getMessage("editpropsdialog.path(s)_to_translation_tables:"));
		timeoutLabel=new JLabel(getMessage("editpropsdialog.connection_timeout_(seconds)"));
		timeoutField=new JTextField();
		timeoutField.setBackground(Color.white);
		timeoutField.setText(Integer.toString(FontDownloaderMainFrame.CTimeOut));
			
//get new tabbedPane object
		tabbedPane = new JTabbedPane();

//create add,remove,up,down,reset,apply,ok,cancel buttons
		createControlButtons();
		
// Create a button panel and populate it with buttons: OK Apply Cancel
		buttonPanel = new JPanel(false);
		// the layout manager positions the components directly
		buttonPanel.setLayout(new ButtonPanelLayout(buttonPanel));

//add actions to the Componets
		addActions();


// Add controls on screen
		// use one tabbed pane which contains both panels
		// PANEL 1 = General properties ( timeout )
		// PANEL 2 = Path Properties(path list, add, remove and other buttons)


// Fill Panel 2 first
		JPanel compositePanel = new JPanel(true);	//double buffered JPanel
		// CompositePanelLayout adds the path buttons, the scroll pane and the label to the panel
		// when constructed.
		compositePanel.setLayout(new CompositePanelLayout(compositePanel));



//Fill Panel 1
		JPanel genPropsPanel = new JPanel(true);	//double buffered JPanel
		genPropsPanel.setLayout(new GeneralPropsPanelLayout(genPropsPanel));

		//add panel1
		tabbedPane.addTab(getMessage("editpropsdialog.general"), genPropsPanel );
		//add panel2
		tabbedPane.addTab(getMessage("editpropsdialog.translation_tables"), compositePanel);
		tabbedPane.setSize(WIDTH, HEIGHT - 40);
		
		//set General properties panel as default
		tabbedPane.setSelectedIndex(0);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(Box.createRigidArea(labelvpad), BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

// force Double Buffered painting for Panel objects....
		RepaintManager repaintManager = RepaintManager.currentManager( editPropsDialog );
		if( !repaintManager.isDoubleBufferingEnabled() )
		{
			repaintManager.setDoubleBufferingEnabled( true );
		}

//add window listener for KeyBoard Input
		addWindowListener(new WindowAdapter()
			{
				public void windowActivated(WindowEvent e)
				{	//give field keyboard focus when window is activated
					Runnable forGettingFocus = new Runnable()
					{
						public void run() {
							timeoutField.requestFocus();
						}
					};
					SwingUtilities.invokeLater(forGettingFocus);
				}
			});
//if dialog gets resized below the minimum size, restore the minimum size
		addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent e)
				{
					JDialog dialog = (JDialog)e.getComponent();
					Dimension windim = dialog.getSize();
					// use my defined parameters for min sizes
					if(windim.width < WIDTH || windim.height < HEIGHT)
                        setSize(Math.max(windim.width, WIDTH), Math.max(windim.height, HEIGHT));
				}
			}
		);

//set location properly		
		Dimension dim = parent.getSize();
		// Places the dialog directly below the main frame, left edges aligned.
		setLocation(parent.getLocation().x,parent.getLocation().y+dim.height);
//set buttons disabled appropriately until selection is made
		removePathButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);

//Key Bindings
//bind escape key to cancel action
		if(cancelButton!=null)
			cancelButton.registerKeyboardAction(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						cancelButton.doClick();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

//bind CTRL-ENTER key combo to OK action
		if(okButton!=null)
			okButton.registerKeyboardAction(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						okButton.doClick();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

// add ChangeListener to JTabbedPane tabbedPane()
		tabbedPane.addChangeListener( new ChangeListener()
			{
				public void stateChanged( ChangeEvent evt )
				{
					int index = tabbedPane.getSelectedIndex();

					// The tab index constants come from TabbedPropertiesDialog and must match the
					// order of the addTab calls above: general first, translation tables second.
					if( index == TabbedPropertiesDialog.TAB_INDEX_0 )
					{
						// general tab panel
						ComponentEvent ce = new ComponentEvent(tabbedPane, ComponentEvent.COMPONENT_RESIZED);
						// A synthetic resize event is sent to the tabbed pane when switching back
						// to the general tab.
						tabbedPane.dispatchEvent(ce);
						// put focus on the timeout field of the general tab
						timeoutField.grabFocus();
					}

					if( index == TabbedPropertiesDialog.TAB_INDEX_1 )
					{
						// translations table  tab panel
						pathList.grabFocus();
						applyButton.setEnabled(true);
						okButton.setEnabled(true);
					}
				}
			}
		);

	}	//EditPropsDialog(FontDownloaderMainFrame parent) constructor ends

	// from ListCallbackInt interface
	public void MouseDoubleClicked()
	{
	}
	// Read the number of elements selected in the path list
	// We enable the buttons appropriately if only one item is selected.
	public void SetSelectedCount( int numElements )
	{
		if( numElements==1 )
		{
			addPathButton.setEnabled(true);
			resetButton.setEnabled(true);
			if(pathList.defListModel.size()>=2)
			{
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
		}
		else
		{
			addPathButton.setEnabled(false);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			resetButton.setEnabled(false);
		}
	}
	void addActions()
	{
		upButton.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					int index = pathList.getSelectedIndex();
					// The top entry cannot move up; otherwise it swaps with the entry above and
					// the selection follows it.
					if(index!=0)
					{
						String tmp = (String)defListModel.getElementAt(index-1);
						defListModel.setElementAt( (String)defListModel.getElementAt(index), index-1);
						defListModel.setElementAt(tmp, index);
						pathList.setSelectedIndex(index-1);
						pathList.ensureIndexIsVisible(index-1);
					}
				}
			}
		);
		downButton.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					int index = pathList.getSelectedIndex();
					// The last entry cannot move down; otherwise it swaps with the entry below and
					// the selection follows it.
					if(index!=defListModel.size()-1)
					{
						String tmp = (String)defListModel.getElementAt(index+1);
						defListModel.setElementAt( (String)defListModel.getElementAt(index), index+1);
						defListModel.setElementAt(tmp, index);
						pathList.setSelectedIndex(index+1);
						pathList.ensureIndexIsVisible(index+1);
					}
				}
			}
		);
		resetButton.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					defListModel.clear();
					// Reset replaces the whole list with the single platform default path, so up
					// and down stay disabled.
					String platPath = XlatManager.GetPlatformDefaultPath();
					defListModel.addElement(platPath);
					pathList.setSelectedIndex(0);
					addPathButton.setEnabled(true);
					removePathButton.setEnabled(true);
					resetButton.setEnabled(true);
				}
			}
		);
		cancelButton.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					// Cancel discards the list contents without storing anything; setPathList
					// refills the model from the stored paths the next time.
					defListModel.clear();
					editPropsDialog.setVisible(false);
				}
			}
		);

		// APPLY BUTTON
		applyButton.addActionListener (new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				String fieldvalue = timeoutField.getText ();
				// isValidInteger returns 0 for valid, 1 for empty or non-digit input, and 2 for
				// more than nine characters.
				int caseval = isValidInteger (fieldvalue);
				if (caseval == 1)
				{
					JOptionPane.showMessageDialog(editPropsDialog,
						getMessage("editpropsdialog.the_timeout_value_is_not_a_valid_integer"),
						getMessage("downloadfontsetdialog.error"),
						JOptionPane.ERROR_MESSAGE);
					timeoutField.selectAll();
					return;
				}
				if (caseval == 2)
				{
					JOptionPane.showMessageDialog(editPropsDialog,
						getMessage("editpropsdialog.the_timeout_value_entered_exceeds_the_maximum_possible_value"),
						getMessage("downloadfontsetdialog.error"),
						JOptionPane.ERROR_MESSAGE);
					timeoutField.selectAll();
					return;
				}


				if (!defListModel.isEmpty())
				{
					rebuildVector();	//changes paths in Vector when list is not empty
					//do this before inserting path name with timeout
					FontDownloaderMainFrame.userdefs.add("Tablepaths",parent.tablePaths);
				}

				else	// zap values, clear them from the stored key
				{
					parent.tablePaths.removeAllElements();
					//do this before inserting path name with timeout
					FontDownloaderMainFrame.userdefs.add("Tablepaths",parent.tablePaths);
				}

				// Parsing cannot fail here: the value passed isValidInteger, so it holds one to
				// nine digits and at most 999999999 fits in an int.
				Integer i = new Integer(timeoutField.getText().trim());
				FontDownloaderMainFrame.userdefs.add("Timeout",i);
				FontDownloaderMainFrame.CTimeOut = i.intValue();

				// update the translation table path of the main frame
				String newPath = parent.getColonSeparatedPath();			// target
				// The translation manager path is reset only when the colon separated path
				// actually changed.
				if( !newPath.equals(XlatManager.GetPath() ) )
					parent.xman.SetPath(newPath);
			}
		});


//OK BUTTON action

		okButton.addActionListener (new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				String fieldvalue = timeoutField.getText ();
				int caseval = isValidInteger (fieldvalue);
				if (caseval == 1)
				{
					JOptionPane.showMessageDialog(editPropsDialog,
						getMessage("editpropsdialog.the_timeout_value_is_not_a_valid_integer"),
						getMessage("downloadfontsetdialog.error"),
						JOptionPane.ERROR_MESSAGE);

					timeoutField.selectAll();
					return;
				}
				if (caseval == 2)
				{
					JOptionPane.showMessageDialog(editPropsDialog,
						getMessage("editpropsdialog.the_timeout_value_entered_exceeds_the_maximum_possible_value"),
						getMessage("downloadfontsetdialog.error"),
						JOptionPane.ERROR_MESSAGE);

					timeoutField.selectAll();
					return;
				}


				if (!defListModel.isEmpty())
				{
					rebuildVector();
					FontDownloaderMainFrame.userdefs.add("Tablepaths",parent.tablePaths);
				}

				else
				{
					parent.tablePaths.removeAllElements();
					FontDownloaderMainFrame.userdefs.add("Tablepaths",parent.tablePaths);
				}

				// The model is cleared on OK as on Cancel, so each opening starts from an empty
				// list that setPathList fills.
				defListModel.clear();
				Integer i = new Integer(timeoutField.getText().trim());
				FontDownloaderMainFrame.userdefs.add("Timeout",i);
				FontDownloaderMainFrame.CTimeOut = i.intValue();

				editPropsDialog.setVisible(false);

				// update the translation table path of the main frame
				String newPath = parent.getColonSeparatedPath();			// target
				if( !newPath.equals(XlatManager.GetPath() ) )
					parent.xman.SetPath(newPath);

			}	//OK button ends
		});

		removePathButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				if (!pathList.isSelectionEmpty())
				{
					// getSelectedIndices returns indices in ascending order, which the shrink
					// compensation below relies on.
					int[] currentSelections = pathList.getSelectedIndices();
					int selSize = currentSelections.length;
					// remove each item in ascending order, as we do this,
					// the list shrinks, so we have to account for this
					for( int i = 0; i < selSize; i++ )
					{
						int index = currentSelections[ i ];
						// Each earlier removal shifts later entries up by one. Example: selection
						// {1, 3, 4} removes index 1, then 3-1=2, then 4-2=2.
						int index2 = index - i;	// now we compensate for the removal shrinkage
						defListModel.removeElementAt( index2 );	// remove, shrinking the list
					}
					if( defListModel.size() > 0 )
					{
						// to handle non contiguous selection
						// always get last selection
						int selLen = currentSelections.length;
						// Selection moves to the position of the last removed entry, now holding
						// the entry that followed it; if that was the end of the list, it is
						// clamped to the new last index.
						int index = currentSelections[ selLen - 1 ];
						// case where index > Size,
						// i.e. we removed last element in a contiguous set
						// and it was the very last element in the list
						if( index >= defListModel.size() )
							index = defListModel.size()-1;
						pathList.setSelectedIndex( index );
					}

					//set enabled or whatever
					if(defListModel.size()==0)
					{
						removePathButton.setEnabled(false);
					}
					if(defListModel.size()<2)
					{
						upButton.setEnabled(false);
						downButton.setEnabled(false);
					}
					if(defListModel.size()>=2)
					{
						upButton.setEnabled(true);
						downButton.setEnabled(true);
					}
					addPathButton.setEnabled(true);
					resetButton.setEnabled(true);

				}
				else
				{
					String invalidMessage = getMessage("editpropsdialog.no_path_selected_for_removal_dot__please_select_a_path_first_dot_");
					JOptionPane.showMessageDialog( editPropsDialog, invalidMessage, getMessage("editpropsdialog.error"), JOptionPane.ERROR_MESSAGE );
				}
			}
		});

/*	AddPath DIALOG OPENER	*/

		addPathButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				String path=null;

				AddPathDialog addDialog = new AddPathDialog(editPropsDialog, parent);
				// The add dialog is modal, so show returns only after it is hidden; its result is
				// read afterwards.
				addDialog.show();

				path=addDialog.getNewPathName();

				// The path is null when the user cancelled or the entry was rejected.
				if(path != null)
				{
					File pathFile = new File(path);
					if (pathFile.isDirectory())
					{
						//need to format the path as value was a user input
						try
						{
							// If canonicalisation fails, the path is kept exactly as typed.
							path = pathFile.getCanonicalPath();	//format new path string to native format
						}
						catch (IOException err){}
						defListModel.addElement(path);
						// The same path may already be in the list; the selection is then set
						// explicitly to the newly appended last entry.
						pathList.setSelectedValue(path, true);
						int lastIndex = defListModel.size()-1;
						pathList.setSelectedIndex(lastIndex);
						pathList.ensureIndexIsVisible(lastIndex);
						// the added directory is offered as the start of the next addition
						lastPath = path + "/";
						//Enable remove button
						if(defListModel.size()>=1)
						{
							removePathButton.setEnabled(true);
						}

						//Set up and Down Button enabled
						if(defListModel.size()>=2)
						{
							upButton.setEnabled(true);
							downButton.setEnabled(true);
						}
					}
				}
			}
		});

	}	// addActions() method ends

	void createControlButtons()
	{
		addPathButton = new JButton(getMessage("editpropsdialog.add"));
		removePathButton = new JButton(getMessage("editpropsdialog.remove"));
		upButton = new JButton(getMessage("editpropsdialog.up"));
		downButton = new JButton(getMessage("editpropsdialog.down"));
		resetButton = new JButton(getMessage("editpropsdialog.reset"));
		applyButton = new JButton(getMessage("editpropsdialog.apply"));
		okButton = new JButton(getMessage("editpropsdialog.ok"));
		cancelButton = new JButton(getMessage("editpropsdialog.cancel"));
		addPathButton.setMnemonic( 'A' );
		removePathButton.setMnemonic( 'R' );
		resetButton.setMnemonic( 'S' );
		upButton.setMnemonic( 'U' );
		downButton.setMnemonic( 'D' );
	}	//createControlButtons() method ends

	/**
	 * This function returns the message associated with a key from the resource bundle
	 */
	public String getMessage(String key)
	{
			if(bundle==null)
		   {
				try
            {
					bundle = ResourceBundle.getBundle("ResourceStrings");
				}
				catch(MissingResourceException e)
				{
					System.out.println("Could not load Resources");
                System.exit(0);
            }
        }

		String value="";

      try
      {
			value = (String)bundle.getObject(key);
      }
      catch(MissingResourceException e)
      {
             System.out.println("Could not find "+key);
      }

		return value;
	}

	/**
	 * Only ASCII-style digit checks: a sign, space inside or decimal point gives 1. Leading zeros
	 * count toward the nine character limit, so "0000000005" gives 2.
	 */
	public int isValidInteger(String value)
	{
		value = value.trim();
		int size = value.length();
		if (size == 0)
		{
			return 1;
		}
		if (size > 9)
		{
			return 2;
		}
		for (int i = 0; i < size; i++)
		{
			if (Character.isDigit(value.charAt(i)) == false)
			{
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Clears the main frame's path Vector and refills it in list order, so the stored order is the
	 * order shown.
	 */
	public void rebuildVector()
	{
		parent.tablePaths.removeAllElements();
		int size = defListModel.size();
		for(int i=0; i<size; i++)
		{
				parent.tablePaths.addElement(defListModel.elementAt(i));
		}
	}

	public void setPathList()
	{
		// The main frame's Vector is replaced by the one held under "Tablepaths"; Apply and OK
		// later rebuild and store this same object.
		parent.tablePaths=(Vector)FontDownloaderMainFrame.userdefs.objectForKey("Tablepaths");
		defListModel.clear();
		if(!parent.tablePaths.isEmpty())
		{
			addPathButton.setEnabled(true);
			removePathButton.setEnabled(true);
			resetButton.setEnabled(true);
			int size=parent.tablePaths.size();
			if(size>1)
			{
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
			else
			{
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			}
			// The model was cleared above, also after the window was closed without Cancel or OK,
			// so entries go in at their stored positions.
			for(int i=0; i<size; i++)
			{
					defListModel.add(i, (String)parent.tablePaths.elementAt(i));
			}
			pathList.setSelectedIndex(0);
		}

		else
		{
			removePathButton.setEnabled(false);
			addPathButton.setEnabled(true);
			resetButton.setEnabled(true);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		timeoutField.setText(Integer.toString(FontDownloaderMainFrame.CTimeOut));
	}

	// inner class which prevent alt-o,alt-c etc from being eaten by
	// the JTextField
	static class FocusableTextField extends JTextField
	{
		private final EditPropsDialog dialog;
		JButton okButton, escapeButton;

		public FocusableTextField(EditPropsDialog dialog, String text)
		{
			super(text);
			this.dialog = dialog;
		}

		public void actionKeys(JButton okButton, JButton escapeButton)
		{
			this.okButton = okButton;
			this.escapeButton = escapeButton;
		}

		// allow it to receive focus
		public boolean isFocusTranversable()
		{
			return true;
		}

		// do not do any default behavior which interferes with alt-o, alt-c, ctrl-enter
		public void processKeyEvent( KeyEvent e )
		{
			if( okButton != null && e.getKeyCode() == KeyEvent.VK_O && e.isAltDown() )
			{
				// OK is clicked only on key press, but all event types for Alt-O are consumed so
				// the letter never reaches the text.
				if( e.getID() == KeyEvent.KEY_PRESSED )
					okButton.doClick();
				e.consume();
				return;
			}
			else if( e.getKeyCode() == KeyEvent.VK_C && e.isAltDown() )
			{
					escapeButton.doClick();
				return;
			}
			else if( e.isControlDown() )
			{
				if( e.getKeyCode() == KeyEvent.VK_ENTER && e.getID() == KeyEvent.KEY_PRESSED )
				{
					okButton.doClick();
				}
				e.consume();
				return;
			}
			String enteredText = getText().trim();
			if( enteredText.length()==0 )
			{
				super.processKeyEvent( e );
				return;
			}

			super.processKeyEvent( e );
		}
	}	// FocusableTextField inner class ends

	static class PathList extends JList
	{
		private final EditPropsDialog dialog;
		public PathList(EditPropsDialog dialog, DefaultListModel dlm)
		{
			super(dlm);
			this.dialog=dialog;
		}

		public void scrollRectToVisible(Rectangle contentRect)
		{
			Container parent = getParent();
			while( parent != null && !(parent instanceof JComponent) )
			{
				((JComponent)parent).scrollRectToVisible( new Rectangle( 0, 0, 10, 10) );	// make really small
				parent = parent.getParent();
			}
		}
	}	// PathList inner class ends

	/**
	 * Modal dialog asking for one directory; getNewPathName returns the trimmed path only if OK
	 * accepted an existing directory, otherwise null.
	 */
	static class AddPathDialog extends JDialog
	{
		final EditPropsDialog dialog;
		FocusableTextField newPath;
		JButton okButton, cancelButton;
		AddPathDialog addPathDialog;
		String newPathString;
		final int ADD_WIDTH = 380 , ADD_HEIGHT = 150;


		public AddPathDialog(EditPropsDialog dialog, JFrame myparent)
		{
			super(myparent);
			this.dialog=dialog;
			newPathString=null;

			setTitle(dialog.getMessage("editpropsdialog.add_path"));
// add controls
			// label
			JLabel label=new JLabel(dialog.getMessage("editpropsdialog.add_path_name:"));

			// text field
			addPathDialog=this;

			// Starts from the last added directory and selects it all, so typing replaces it.
			newPath = new FocusableTextField(dialog,dialog.lastPath);
			newPath.setBackground(Color.white);
			newPath.scrollRectToVisible( new Rectangle() );
			newPath.selectAll();

// add placing
			// get Jlabel into panel with gridlayout
			JPanel labelPanel = new JPanel();
			labelPanel.setLayout(new GridLayout(0, 1));	//all labels in same column
			labelPanel.add(label);

			JPanel fieldPanel = new JPanel();
			fieldPanel.setLayout(new GridLayout(0, 1));
			fieldPanel.add(newPath);
			newPath.setColumns(20);	//width

			// get the two panels into same row with boxlayout
			JPanel textPanel = new JPanel();
			textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.X_AXIS));
			textPanel.add(labelPanel);
			textPanel.add(fieldPanel);
			textPanel.setBorder( new EmptyBorder(10, 10, 10, 10) );

			// contains labels AND fields
			JPanel gbPanel = new JPanel();
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;

			gbl.setConstraints(gbPanel, gbc);
			gbPanel.add(textPanel);

			//button panel
			JPanel buttonPanel = new JPanel();

			//buttons
			okButton=new JButton(dialog.getMessage("editpropsdialog.ok"));
			cancelButton=new JButton(dialog.getMessage("editpropsdialog.cancel"));

			Dimension dim = ((FontDownloaderMainFrame)myparent).globalButtonDim;	//set uniform button dimensions
			cancelButton.setPreferredSize(dim);
			okButton.setPreferredSize(dim);

			//Key Bindings for OK and Cancel ==> c and o
			okButton.setMnemonic('O');
			cancelButton.setMnemonic('C');

			newPath.actionKeys( okButton, cancelButton );

//added actions
			addFieldActions();

			//put buttons in buttonpanel
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);

			//bottom panel containing spacer and buttonpanel
			JPanel bottomPanel = new JPanel();
			bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
			bottomPanel.add(Box.createRigidArea(new Dimension(126, 1)));
			bottomPanel.add(buttonPanel);

			getContentPane().add( gbPanel, BorderLayout.WEST );
			getContentPane().add( bottomPanel, BorderLayout.SOUTH );
			setSize(ADD_WIDTH , ADD_HEIGHT);
			setModal(true);
			setResizable(false);
			setLocation( dialog.editPropsDialog.getLocation() );
			addWindowListener(new WindowAdapter()
			{
				public void windowActivated(WindowEvent e)
				{	//give field keyboard focus when window is activated
					Runnable forGettingFocus = new Runnable()
					{
						public void run() {
							newPath.requestFocus();
						}
					};
					SwingUtilities.invokeLater(forGettingFocus);
				}
			});
		}

		void addFieldActions()
		{
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					newPathString = newPath.getText().trim();
					// A non-empty entry must name an existing directory before the dialog closes;
					// a rejected entry clears the field and resets the result to null.
					if( newPathString!=null && newPathString.length()!=0 )
					{
						File pathFile = new File(newPathString);
						if (pathFile.isDirectory())
						{
							addPathDialog.setVisible(false);
						}
						else
						{
							String invalidMessage = dialog.getMessage("editpropsdialog.path_name_does_not_exist");
							newPath.setText("");
							JOptionPane.showMessageDialog( addPathDialog, invalidMessage, dialog.getMessage("editpropsdialog.error"), JOptionPane.ERROR_MESSAGE );
							newPathString = null;
						}
					}
					else
					{
						String emptyMessage = dialog.getMessage("editpropsdialog.new_path_field_is_empty");
						JOptionPane.showMessageDialog( addPathDialog, emptyMessage, dialog.getMessage("editpropsdialog.error"), JOptionPane.ERROR_MESSAGE );
						newPathString = null;
					}
				}

			});


			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					addPathDialog.setVisible(false);
				}
			}	//Cancel BUTTON ENDS
				);
			newPath.addKeyListener
			(
				new KeyAdapter()
			{
				public void keyPressed(KeyEvent evt) {
					int key = evt.getKeyCode();
					switch (key) {
						// Enter is handled here as well as through the OK button, so the field
						// alone can confirm the path.
						case KeyEvent.VK_ENTER:
							//bind ENTER KEY to OK action
							okButton.doClick();
							break;
						case KeyEvent.VK_O:
							//bind ALT-O key combo to OK action
							if(evt.isAltDown()) {
								okButton.doClick();
								evt.consume();
								return;
							}
					}
				}
			}
			);
		} // addFieldActions() method ends

		public String getNewPathName()
		{
			return newPathString;
		}

	}	// AddPathDialog inner subclass ends

	/**
	 * Places OK, Apply and Cancel right aligned at y=15. With the preferred width 385: buttonX =
	 * 385 - 3*5 - 3*92 = 94, and Cancel ends at 380.
	 */
	public class ButtonPanelLayout implements LayoutManager
	{
		JPanel panel;
		int buttonX, panelWidth, panelHeight, padding=5, buttonWidth=92, buttonHeight=40;

		public ButtonPanelLayout(Container c)
		{
			panel=(JPanel)c;
			panel.add(okButton);
			panel.add(applyButton);
			panel.add(cancelButton);
		 }

		public void addLayoutComponent(String name, Component comp){}

		public void layoutContainer(Container parent)
		{
			Dimension d = new Dimension();
			d = panel.getSize(d);
			panelWidth=d.width;
			panelHeight=d.height;

			// Leaves three gaps of padding: two between buttons and one at the right edge.
			buttonX = panelWidth - 3*padding - 3*buttonWidth;

			okButton.setBounds(buttonX, 15 , buttonWidth, buttonHeight);
			applyButton.setBounds(buttonX+buttonWidth+padding, 15 , buttonWidth, buttonHeight);
			cancelButton.setBounds(buttonX+2*(buttonWidth+padding), 15, buttonWidth, buttonHeight);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			Dimension dim = new Dimension();
			dim.width=385;
			dim.height=67;
			return dim;
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			Dimension dim = new Dimension();
			dim.width=385;
			dim.height=67;
			return dim;
		}

		public void removeLayoutComponent(Component comp){}
	}	//ButtonPanelLayout inner class ends here

	public class GeneralPropsPanelLayout implements LayoutManager
	{
		JPanel panel;

		/* We add our componts in the
		constructor for this class. */
		public GeneralPropsPanelLayout(Container c)
		{
			panel=(JPanel)c;
			panel.add(timeoutField);
			panel.add(timeoutLabel);

		 }	//constructor ends

		 public void addLayoutComponent(String name, Component comp)
		 {
		 }

		public void layoutContainer(Container parent)
		{
			int padding_left=12;

			// The field starts at x = 12+6+180+18+5 = 221, right of the 200 pixel wide label, and
			// ends at 366.
			timeoutField.setBounds(padding_left+6+180+18+5,40,145,20);
			timeoutLabel.setBounds(padding_left,40,200,14);
		}	//layoutContainer method ends

		public Dimension minimumLayoutSize(Container parent)
		{
			Dimension dim = new Dimension(0,0);
			dim.width=395;
			dim.height=302;
			return dim;
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			Dimension dim = new Dimension(0,0);
			dim.width=395;
			dim.height=302;
			return dim;
		}

		public void removeLayoutComponent(Component comp){}

	}	// GeneralPropsPanelLayout inner class ends here

	// layout manager for the translation tables panel
	public class CompositePanelLayout implements LayoutManager
	{
		JPanel panel;
		int panelWidth, panelHeight, buttonX,scrollPaneWidth,scrollPaneHeight;

		public CompositePanelLayout(Container c)
		{
			panel=(JPanel)c;
			panel.add(removePathButton);
			panel.add(addPathButton);
			panel.add(resetButton);
			panel.add(upButton);
			panel.add(downButton);
			panel.add(scrollPane);
			panel.add(label);
		}

		public void addLayoutComponent(String name,Component comp){}

		public void layoutContainer(Container parent)
		{
			Dimension d = new Dimension();
			d = panel.getSize(d);
			panelWidth=d.width;
			panelHeight=d.height;

			// With the minimum width 395: buttonX = 395-87-12 = 296, and the scroll pane width =
			// 395-87-12-12-12 = 272, leaving a 12 pixel gap before the buttons.
			buttonX=panelWidth-BUTTON_WIDTH-BUTTON_PADDING;
			scrollPaneWidth=panelWidth-BUTTON_WIDTH-BUTTON_PADDING-BUTTON_PADDING-PADDING_LEFT;
			// The scroll pane starts at y=22 below the label and keeps a 12 pixel margin at the
			// bottom.
			scrollPaneHeight=panelHeight-22-12;

			addPathButton.setBounds(buttonX,22,BUTTON_WIDTH,BUTTON_HEIGHT);
			removePathButton.setBounds(buttonX,22+35,BUTTON_WIDTH,BUTTON_HEIGHT);
			// Up and down form a separate group, as does reset below them, set apart from add and
			// remove by extra vertical space.
			upButton.setBounds(buttonX,102,BUTTON_WIDTH,BUTTON_HEIGHT);
			downButton.setBounds(buttonX,137,BUTTON_WIDTH,BUTTON_HEIGHT);
			resetButton.setBounds(buttonX,182,BUTTON_WIDTH,BUTTON_HEIGHT);
			scrollPane.setBounds(PADDING_LEFT,22,scrollPaneWidth,scrollPaneHeight);
			label.setBounds(PADDING_LEFT,5,258,14);

		}	//layoutContainer method ends

		public Dimension minimumLayoutSize(Container parent)
		{
			Dimension dim = new Dimension(0,0);
			dim.width=395;
			dim.height=302;
			return dim;
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			Dimension dim = new Dimension(0,0);
			dim.width=395;
			dim.height=302;
			return dim;
		}

		public void removeLayoutComponent(Component comp){}

	} // CompositePanelLayout inner class ends here

}	// outer class ends
