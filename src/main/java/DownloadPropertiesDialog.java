/*
 * Edits an array of DownloadProperties in a modal dialog owned by another dialog. The constructor
 * builds three groups of three radio buttons, fills the encoding box from the main frame's Type 42
 * translations and the CMap box from the CMap names. showEntry then copies entries[0] into the
 * controls. OK writes the state of each control into every element of the array; Cancel only hides
 * the dialog. PropertiesLayout places every control at fixed coordinates.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Modal editor of the DownloadProperties of one or more list entries: destination, conversion,
 * encoding translation and CMap. It opens with the values of the first entry; OK gives its values
 * to all of them, Cancel leaves them as they were.
 */
public class DownloadPropertiesDialog extends JDialog
{
	ResourceBundle bundle;

	FontDownloaderMainFrame fdl;
	DownloadProperties[] entries;
	/**
	 * Item i of encodingBox is translations[i].srcNameLong, so a selected index maps back to
	 * translations[i].src.
	 */
	XlatManager.Translation[] translations;

	JLabel destLabel, convLabel, encodingLabel, cmapLabel;
	JRadioButton ramButton, diskButton, diskOrRamButton;
	JRadioButton autoButton, type42Button, cidButton;
	JRadioButton noCMapButton, standardButton, customButton;
	JComboBox encodingBox, standardBox;
	JTextField customField;
	JCheckBox includeBox;
	JButton browseButton, okButton, cancelButton;

	DownloadPropertiesDialog propsDialog;

	static int WIDTH = 440;
	static int HEIGHT = 380;

	public DownloadPropertiesDialog(JDialog owner, FontDownloaderMainFrame fdl, DownloadProperties[] entries)
	{
		super(owner, true);
		this.fdl = fdl;
		this.entries = entries;
		propsDialog = this;
		setTitle(getMessage("downloadpropertiesdialog.font_properties"));

		destLabel = new JLabel(getMessage("downloadpropertiesdialog.destination:"));
		ramButton = new JRadioButton(getMessage("downloadpropertiesdialog.ram"));
		diskButton = new JRadioButton(getMessage("downloadpropertiesdialog.disk"));
		diskOrRamButton = new JRadioButton(getMessage("downloadpropertiesdialog.disk_or_ram"));
		// Putting the three buttons in one ButtonGroup lets at most one of them be selected.
		group(ramButton, diskButton, diskOrRamButton);

		convLabel = new JLabel(getMessage("downloadpropertiesdialog.conversion:"));
		autoButton = new JRadioButton(getMessage("downloadpropertiesdialog.automatic"));
		type42Button = new JRadioButton(getMessage("downloadpropertiesdialog.type_42"));
		cidButton = new JRadioButton(getMessage("downloadpropertiesdialog.cid"));
		group(autoButton, type42Button, cidButton);

		encodingLabel = new JLabel(getMessage("downloadpropertiesdialog.encoding:"));
		translations = fdl.xman.getType42Translations();
		encodingBox = new JComboBox();
		for (int i = 0; i < translations.length; i++)
			encodingBox.addItem(translations[i].srcNameLong);

		cmapLabel = new JLabel(getMessage("downloadpropertiesdialog.cmap:"));
		noCMapButton = new JRadioButton(getMessage("downloadpropertiesdialog.none"));
		standardButton = new JRadioButton(getMessage("downloadpropertiesdialog.standard"));
		customButton = new JRadioButton(getMessage("downloadpropertiesdialog.custom"));
		group(noCMapButton, standardButton, customButton);
		// The choices are the file names found in the CMap folders, sorted and without repeats.
		standardBox = new JComboBox(fdl.cman.getCMapNames());
		customField = new JTextField();
		customField.setBackground(Color.white);
		browseButton = new JButton(getMessage("downloadpropertiesdialog.browse"));
		includeBox = new JCheckBox(getMessage("downloadpropertiesdialog.include_cmap"));

		okButton = new JButton(getMessage("downloadpropertiesdialog.ok"));
		cancelButton = new JButton(getMessage("downloadpropertiesdialog.cancel"));
		okButton.setMnemonic('O');
		cancelButton.setMnemonic('C');

		// entries must hold at least one element; an empty array fails here at index 0. The
		// Properties button returns before opening the dialog when nothing is selected.
		showEntry(entries[0]);
		addActions();

		JPanel panel = new JPanel();
		panel.setLayout(new PropertiesLayout(panel));
		setContentPane(panel);
		setSize(WIDTH, HEIGHT);
		setResizable(false);
		setLocationRelativeTo(owner);
	}

	static void group(JRadioButton a, JRadioButton b, JRadioButton c)
	{
		ButtonGroup g = new ButtonGroup();
		g.add(a);
		g.add(b);
		g.add(c);
	}

	void showEntry(DownloadProperties dp)
	{
		// Only the button whose constant matches gets selected. A value that matches none leaves
		// the group empty, and OK then stores the last constant of each chain, here
		// DEST_DISK_OR_RAM.
		ramButton.setSelected(dp.destination == DownloadProperties.DEST_RAM);
		diskButton.setSelected(dp.destination == DownloadProperties.DEST_DISK);
		diskOrRamButton.setSelected(dp.destination == DownloadProperties.DEST_DISK_OR_RAM);
		autoButton.setSelected(dp.conversion == DownloadProperties.CONV_AUTOMATIC);
		type42Button.setSelected(dp.conversion == DownloadProperties.CONV_TYPE42);
		cidButton.setSelected(dp.conversion == DownloadProperties.CONV_CID);
		// Selects the translation whose src equals encodingID. With no match, the box keeps its
		// current selection.
		for (int i = 0; i < translations.length; i++)
		{
			if (translations[i].src == dp.encodingID)
				encodingBox.setSelectedIndex(i);
		}
		noCMapButton.setSelected(dp.cmapstate == DownloadProperties.CMAP_STATE_NOTSELECTED);
		standardButton.setSelected(dp.cmapstate == DownloadProperties.CMAP_STATE_STANDARD);
		customButton.setSelected(dp.cmapstate == DownloadProperties.CMAP_STATE_CUSTOM);
		standardBox.setSelectedItem(dp.cmapname);
		customField.setText(dp.cmapfile);
		// includeCMap is an int: any nonzero value checks the box, and OK writes back 1 or 0.
		includeBox.setSelected(dp.includeCMap != 0);
	}

	void addActions()
	{
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				JFileChooser chooser = new JFileChooser(FontDownloaderMainFrame.lastVisitedDir);
				if (chooser.showOpenDialog(propsDialog) == JFileChooser.APPROVE_OPTION)
				{
					File file = chooser.getSelectedFile();
					FontDownloaderMainFrame.lastVisitedDir = file.getParent();
					customField.setText(file.getPath());
					// Choosing a file also switches the CMap choice to Custom.
					customButton.setSelected(true);
				}
			}
		});

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Every entry gets the same values. Editing several entries at once overwrites
				// their differing settings with those shown, which came from the first entry. Two
				// entries set to RAM and Disk, opened showing RAM and confirmed unchanged, both
				// end up RAM.
				for (int i = 0; i < entries.length; i++)
				{
					DownloadProperties dp = entries[i];
					dp.destination = ramButton.isSelected() ? DownloadProperties.DEST_RAM
						: diskButton.isSelected() ? DownloadProperties.DEST_DISK : DownloadProperties.DEST_DISK_OR_RAM;
					dp.conversion = autoButton.isSelected() ? DownloadProperties.CONV_AUTOMATIC
						: type42Button.isSelected() ? DownloadProperties.CONV_TYPE42 : DownloadProperties.CONV_CID;
					// The index is −1 when the box is empty, and encodingID then stays unchanged.
					if (encodingBox.getSelectedIndex() >= 0)
						dp.encodingID = translations[encodingBox.getSelectedIndex()].src;
					dp.cmapstate = standardButton.isSelected() ? DownloadProperties.CMAP_STATE_STANDARD
						: customButton.isSelected() ? DownloadProperties.CMAP_STATE_CUSTOM
						: DownloadProperties.CMAP_STATE_NOTSELECTED;
					// With no CMap names, there is no selection and an empty string is stored.
					dp.cmapname = standardBox.getSelectedItem() == null ? "" : (String)standardBox.getSelectedItem();
					// All CMap fields are stored whatever cmapstate is, so a custom file path is
					// kept even when Standard is chosen.
					dp.cmapfile = customField.getText().trim();
					dp.includeCMap = includeBox.isSelected() ? 1 : 0;
				}
				propsDialog.setVisible(false);
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				propsDialog.setVisible(false);
			}
		});
	}

	/**
	 * This function returns the message associated with a key from the resource bundle
	 */
	public String getMessage(String key)
	{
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
	 * A label on the left of each group, its choices in a row right of it, OK and Cancel right
	 * aligned at the bottom.
	 */
	public class PropertiesLayout implements LayoutManager
	{
		JPanel panel;

		public PropertiesLayout(Container c)
		{
			panel = (JPanel)c;
			Component[] all = { destLabel, ramButton, diskButton, diskOrRamButton, convLabel, autoButton,
				type42Button, cidButton, encodingLabel, encodingBox, cmapLabel, noCMapButton, standardButton,
				standardBox, customButton, customField, browseButton, includeBox, okButton, cancelButton };
			for (int i = 0; i < all.length; i++)
				panel.add(all[i]);
		}

		public void addLayoutComponent(String name, Component comp) {}

		public void layoutContainer(Container parent)
		{
			int x = 110, padding = 12;
			// globalButtonDim gives the size of Browse, OK and Cancel. The labels sit at x 12, and
			// the controls start at x 110.
			Dimension button = fdl.globalButtonDim;

			destLabel.setBounds(padding, 15, 95, 20);
			ramButton.setBounds(x, 15, 70, 20);
			diskButton.setBounds(x + 75, 15, 70, 20);
			diskOrRamButton.setBounds(x + 150, 15, 150, 20);
			convLabel.setBounds(padding, 50, 95, 20);
			autoButton.setBounds(x, 50, 100, 20);
			type42Button.setBounds(x + 105, 50, 80, 20);
			cidButton.setBounds(x + 190, 50, 70, 20);
			encodingLabel.setBounds(padding, 85, 95, 20);
			encodingBox.setBounds(x, 85, 300, 22);
			cmapLabel.setBounds(padding, 125, 95, 20);
			noCMapButton.setBounds(x, 125, 100, 20);
			standardButton.setBounds(x, 155, 100, 20);
			standardBox.setBounds(x + 105, 155, 195, 22);
			customButton.setBounds(x, 185, 100, 20);
			customField.setBounds(x + 105, 185, 195, 22);
			// Browse's right edge, 110 + 195 + 105 = 410, lines up with the ends of customField
			// and encodingBox.
			browseButton.setBounds(x + 195, 215, 105, button.height);
			includeBox.setBounds(x, 255, 200, 20);
			// Places OK and Cancel so that Cancel ends 12 pixels from the panel's right edge.
			int buttonX = panel.getSize().width - 2 * (button.width + padding);
			okButton.setBounds(buttonX, 295, button.width, button.height);
			cancelButton.setBounds(buttonX + button.width + padding, 295, button.width, button.height);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			// The minimum and preferred sizes are both 440 by 350, that is WIDTH by HEIGHT − 30.
			return new Dimension(WIDTH, HEIGHT - 30);
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			return new Dimension(WIDTH, HEIGHT - 30);
		}

		public void removeLayoutComponent(Component comp) {}
	}
}
