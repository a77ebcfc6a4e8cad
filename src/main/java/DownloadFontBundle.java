/*
 * Builds a modal dialog that lists each bundle name stored under "FontsetList" in the user
 * defaults, next to the number of fonts stored for that bundle. The static getFonts reads the list
 * kept under "fontset." plus the name and turns each stored item into a DownloadProperties,
 * decoding it first when it is a String. The constructor calls getFonts once per bundle for the
 * count, and Download calls it again for each selected row. Download joins those fonts into one
 * array, hides the dialog and passes the array to DownloadFontDialog.download.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the font bundles of "FontsetList" with their font counts; Download sends the fonts of the
 * selected bundles to the printer as the download dialog does.
 */
public class DownloadFontBundle extends JDialog
{
	ResourceBundle bundle;

	FontDownloaderMainFrame fdl;
	PrinterProperties prtProps;

	SortableTable sortableModel;
	PrinterTable bundleTable;
	JScrollPane scrollPane;
	JButton downloadButton, cancelButton;

	DownloadFontBundle downloadBundleDialog;

	final int WIDTH = 515;
	final int HEIGHT = 355;

	public DownloadFontBundle(FontDownloaderMainFrame fdl, PrinterProperties prtProps)
	{
		super(fdl, true);
		this.fdl = fdl;
		this.prtProps = prtProps;
		downloadBundleDialog = this;
		setTitle(getMessage("downloadfontbundle.download_font_bundle"));

		sortableModel = new SortableTable(0);
		bundleTable = new PrinterTable(sortableModel);
		bundleTable.setBackground(Color.white);
		bundleTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		Vector columnIds = new Vector();
		columnIds.addElement(getMessage("downloadfontbundle.bundle_name"));
		columnIds.addElement(getMessage("downloadfontbundle.number_of_fonts"));
		Vector rows = new Vector();
		// arrayForKey gives null when no bundles are stored, and the loop guard then leaves rows
		// empty. Each row holds the name and its font count as a String.
		Object[] names = FontDownloaderMainFrame.userdefs.arrayForKey("FontsetList");
		for (int i = 0; names != null && i < names.length; i++)
		{
			Vector record = new Vector();
			record.addElement(names[i]);
			// The count is taken once, when the dialog is built. A bundle with no stored list
			// counts 0, because getFonts returns an empty array for it.
			record.addElement(Integer.toString(getFonts((String)names[i]).length));
			rows.addElement(record);
		}
		sortableModel.setDataVector(rows, columnIds);
		// Selects the first row so that Download has something to act on. It is skipped on an
		// empty table, which has no row 0.
		if (rows.size() > 0)
			bundleTable.setRowSelectionInterval(0, 0);
		scrollPane = new JScrollPane(bundleTable);

		downloadButton = new JButton(getMessage("downloadfontbundle.download"));
		cancelButton = new JButton(getMessage("downloadfontbundle.cancel"));
		downloadButton.setMnemonic(KeyEvent.VK_D);
		// With no bundles, Download stays disabled and only Cancel can close the dialog.
		downloadButton.setEnabled(rows.size() > 0);

		downloadButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				int[] selected = bundleTable.getSelectedRows();
				Vector fonts = new Vector();
				for (int i = 0; i < selected.length; i++)
				{
					// Fonts are appended bundle after bundle with no check for repeats. Two
					// selected bundles of 3 and 2 fonts give 5 entries, even when a file is in
					// both.
					DownloadProperties[] dps = getFonts((String)sortableModel.getValueAt(selected[i], 0));
					for (int j = 0; j < dps.length; j++)
						fonts.addElement(dps[j]);
				}
				DownloadProperties[] all = new DownloadProperties[fonts.size()];
				fonts.copyInto(all);
				// The dialog is hidden first. download returns as soon as its threads are started,
				// so nothing here waits for the transfer.
				downloadBundleDialog.setVisible(false);
				DownloadFontDialog.download(downloadBundleDialog.fdl, downloadBundleDialog.prtProps, all);
			}
		});
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				downloadBundleDialog.setVisible(false);
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new BundleDialogLayout(panel));
		getContentPane().add(panel, "Center");
		setSize(WIDTH, HEIGHT);
		Dimension dim = fdl.getSize();
		// Puts the dialog's top-left corner at the main frame's bottom-left corner.
		setLocation(fdl.getLocation().x, fdl.getLocation().y + dim.height);
		// The cast requires the current focus manager to be an FdlFocusManager. Escape is then
		// bound to a click on Cancel while this dialog is active.
		FdlFocusManager fdlFocusMgr = (FdlFocusManager)FocusManager.getCurrentManager();
		fdlFocusMgr.registerAction(KeyEvent.VK_ESCAPE, cancelButton, this);
	}

	/**
	 * The fonts stored for a bundle, as DownloadProperties objects or in their encoded form.
	 */
	static DownloadProperties[] getFonts(String name)
	{
		// For a bundle named "Office" the key is "fontset.Office".
		Object[] stored = FontDownloaderMainFrame.userdefs.arrayForKey("fontset." + name);
		if (stored == null)
			return new DownloadProperties[0];
		DownloadProperties[] dps = new DownloadProperties[stored.length];
		for (int i = 0; i < stored.length; i++)
		{
			// Stored items may be a mix of encoded strings and DownloadProperties objects, and
			// each one is converted on its own.
			dps[i] = stored[i] instanceof String ? DownloadProperties.decode((String)stored[i])
				: (DownloadProperties)stored[i];
		}
		return dps;
	}

	/**
	 * This function returns the message associated with a key from the resource bundle
	 */
	public String getMessage(String key)
	{
		// The bundle is loaded on the first call. If it can't be found, the program exits. A
		// missing key is logged and gives an empty string.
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
	 * The table above, Download and Cancel right aligned below it, as in DownloadFontSetDialog.
	 */
	public class BundleDialogLayout implements LayoutManager
	{
		JPanel panel;
		int buttonWidth = 92;
		int buttonHeight = 40;
		int padding = 12;

		public BundleDialogLayout(Container c)
		{
			panel = (JPanel)c;
			panel.add(scrollPane);
			panel.add(downloadButton);
			panel.add(cancelButton);
		}

		public void addLayoutComponent(String name, Component comp) {}

		public void layoutContainer(Container parent)
		{
			Dimension d = panel.getSize();
			// 8 pixels are left above the table and 70 below it for the buttons. A 300-pixel-high
			// panel gives a 222-pixel table.
			int scrollPaneHeight = d.height - 8 - 70;
			scrollPane.setBounds(padding, 8, d.width - 2 * padding, scrollPaneHeight);
			int buttonX = d.width - 2 * padding - 2 * buttonWidth;
			// Centres the 40-pixel buttons in the strip below the table. With a height of 300: 230
			// + (300 − 270) / 2 = 245. With a width of 500, buttonX = 500 − 24 − 184 = 292, so
			// Cancel ends at 488, 12 pixels from the edge.
			int buttonY = scrollPaneHeight + 8 + (d.height - (scrollPaneHeight + 8 + buttonHeight)) / 2;
			downloadButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
			cancelButton.setBounds(buttonX + buttonWidth + padding, buttonY, buttonWidth, buttonHeight);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			// The minimum and preferred sizes are both the fixed dialog size.
			return new Dimension(WIDTH, HEIGHT);
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			return new Dimension(WIDTH, HEIGHT);
		}

		public void removeLayoutComponent(Component comp) {}
	}
}
