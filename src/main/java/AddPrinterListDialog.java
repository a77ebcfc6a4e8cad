import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that asks for a printer's name, type and comments and appends them as a row of the
 * printer table. It is built once by AddPrinterActionListener and shown again for each addition.
 */
public class AddPrinterListDialog extends JDialog
{
	ResourceBundle bundle;

	FontDownloaderMainFrame parent;
	PrinterListPanel prtList;

	PrinterNameTextField nameField;
	JComboBox typeBox;
	public JTextField commentField;
	JLabel nameLabel, typeLabel, commentLabel;
	JButton addButton, cancelButton;

	AddPrinterListDialog addPrinterDialog;

	/**
	 * Shared by all instances and also read by the layout for its sizes.
	 */
	static int WIDTH = 400;
	static int HEIGHT = 190;

	public AddPrinterListDialog(FontDownloaderMainFrame parent, PrinterListPanel prtList)
	{
		// Modal, so show() returns only after the dialog is hidden again.
		super(parent, true);
		this.parent = parent;
		this.prtList = prtList;
		// The anonymous listeners below reach the dialog through this field.
		addPrinterDialog = this;

		setTitle(getMessage("addprinterlistdialog.add_printer"));

		nameLabel = new JLabel(getMessage("addprinterlistdialog.printer_name:"));
		typeLabel = new JLabel(getMessage("addprinterlistdialog.printer_type:"));
		commentLabel = new JLabel(getMessage("addprinterlistdialog.comments:"));

		// The name is checked on Enter or Tab, which then moves the focus to commentField
		nameField = new PrinterNameTextField(parent, 240, true);
		nameField.setBackground(Color.white);
		// Tab has to reach the field, which checks the name and then moves on to the comments
		nameField.setFocusTraversalKeysEnabled(false);

		// Port 9100 is the only printer type the downloader knows
		typeBox = new JComboBox();
		typeBox.addItem("Generic (Port 9100)");

		commentField = new JTextField();
		commentField.setBackground(Color.white);

		addButton = new JButton(getMessage("addprinterlistdialog.add"));
		cancelButton = new JButton(getMessage("addprinterlistdialog.cancel"));
		addButton.setMnemonic('A');
		cancelButton.setMnemonic('C');
		nameField.actionKeys(cancelButton, addButton);

		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addPrinter();
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addPrinterDialog.setVisible(false);
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new AddPrinterLayout(panel));
		setContentPane(panel);
		setSize(WIDTH, HEIGHT);
		setResizable(false);

		// give the name field the keyboard focus when the dialog comes up
		addWindowListener(new WindowAdapter()
		{
			public void windowActivated(WindowEvent e)
			{
				Runnable forGettingFocus = new Runnable()
				{
					public void run() {
						nameField.requestFocus();
					}
				};
				// Queued on the event thread so the focus request runs after the activation event
				// has been handled.
				SwingUtilities.invokeLater(forGettingFocus);
			}
		});
	}

	/**
	 * Clears the fields and shows the dialog centred over the main frame.
	 */
	public void show()
	{
		// The same dialog is shown again for each addition, so the last entry is cleared first.
		nameField.setText("");
		commentField.setText("");
		// Index 0 is the only item in the box.
		typeBox.setSelectedIndex(0);
		setLocationRelativeTo(parent);
		super.show();
	}

	/**
	 * Appends the row, selects it and enables the printer menu items as a click on the row does. An
	 * empty name, or one already in the table, is refused.
	 */
	void addPrinter()
	{
		// Trimmed, so a name of spaces only counts as empty.
		String name = nameField.getText().trim();

		if (name.length() == 0)
		{
			JOptionPane.showMessageDialog(addPrinterDialog,
				getMessage("addprinterlistdialog.the_printer_name_field_is_empty"),
				getMessage("addprinterlistdialog.error"), JOptionPane.ERROR_MESSAGE);
			nameField.requestFocus();
			return;
		}

		SortableTable model = prtList.sortableModel;
		// Exact, case-sensitive match against column 0 of every row, using the trimmed name.
		for (int i = 0; i < model.getRowCount(); i++)
		{
			if (name.equals(model.getValueAt(i, 0)))
			{
				JOptionPane.showMessageDialog(addPrinterDialog,
					getMessage("addprinterlistdialog.the_printer_is_already_in_the_list"),
					getMessage("addprinterlistdialog.error"), JOptionPane.ERROR_MESSAGE);
				nameField.selectAll();
				nameField.requestFocus();
				return;
			}
		}

		Vector record = new Vector();
		record.addElement(name);
		record.addElement(typeBox.getSelectedItem());
		record.addElement(commentField.getText().trim());
		model.addRow(record);
		// keep the unsorted order in step, as setPrinterList does
		model.setUnsortedDataVector(model.getDataVector());

		// The row just appended is the last one of the model.
		int row = model.getRowCount() - 1;
		prtList.rowSelector.setSelectionInterval(row, row);
		prtList.prtTable.scrollRectToVisible(prtList.prtTable.getCellRect(row, 0, true));
		// Sent after the selection is set, so the click's listeners find the new row selected. It
		// is a single click (count 1) at 0,0.
		prtList.prtTable.dispatchEvent(new MouseEvent(prtList.prtTable, MouseEvent.MOUSE_CLICKED,
			0, 0, 0, 0, 1, false));
		parent.statusPanel.displayStatus(" ");

		// Hidden only on success; on an error the dialog stays open with the focus back in the
		// name field.
		setVisible(false);
	}

	/**
	 * This function returns the message associated with a key from the resource bundle
	 */
	public String getMessage(String key)
	{
		// The bundle is loaded on first use. Without it the program exits with status 0; a missing
		// key is only logged and gives an empty string.
		if (bundle == null)
		{
			try
			{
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
			value = (String)bundle.getObject(key);
		}
		catch (MissingResourceException e)
		{
			System.out.println("Could not find " + key);
		}

		return value;
	}

	/**
	 * Labels in a column on the left, the fields right of them, and Add and Cancel right aligned
	 * below.
	 */
	public class AddPrinterLayout implements LayoutManager
	{
		JPanel panel;

		public AddPrinterLayout(Container c)
		{
			// The container must be a JPanel. The components are added here, so addLayoutComponent
			// has nothing to do.
			panel = (JPanel)c;
			panel.add(nameLabel);
			panel.add(nameField);
			panel.add(typeLabel);
			panel.add(typeBox);
			panel.add(commentLabel);
			panel.add(commentField);
			panel.add(addButton);
			panel.add(cancelButton);
		}

		public void addLayoutComponent(String name, Component comp) {}

		public void layoutContainer(Container parent)
		{
			int fieldX = 130, fieldWidth = 240, padding = 12;
			Dimension button = AddPrinterListDialog.this.parent.globalButtonDim;
			int panelWidth = panel.getSize().width;

			nameLabel.setBounds(padding, 15, 115, 20);
			nameField.setBounds(fieldX, 15, fieldWidth, 22);
			typeLabel.setBounds(padding, 45, 115, 20);
			typeBox.setBounds(fieldX, 45, fieldWidth, 22);
			commentLabel.setBounds(padding, 75, 115, 20);
			commentField.setBounds(fieldX, 75, fieldWidth, 22);

			// For example, on a 376-pixel panel with 90-pixel buttons, Add starts at 376 - 204 =
			// 172 and Cancel at 274, which leaves a 12-pixel margin on the right.
			int buttonX = panelWidth - 2 * (button.width + padding);
			addButton.setBounds(buttonX, 115, button.width, button.height);
			cancelButton.setBounds(buttonX + button.width + padding, 115, button.width, button.height);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return new Dimension(WIDTH, HEIGHT - 30);
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			return new Dimension(WIDTH, HEIGHT - 30);
		}

		public void removeLayoutComponent(Component comp) {}
	}
}
