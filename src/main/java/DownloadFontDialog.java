/*
 * Keeps two parallel lists: defListModel holds the file paths shown in the FontDownloaderList, and
 * entries holds the DownloadProperties of each path, in the same order, so adding and removing
 * change both together. Properties passes the selected entries' own objects to
 * DownloadPropertiesDialog, which edits them in place. Download hides the dialog and calls the
 * static download. That method builds a DownloadThread and a progress dialog that counts refused
 * files, then starts the main frame's ProgressMonitorThread and the download thread.
 * DownloadThread runs prtProps.Download on a further thread and copies its progress to the status
 * bar every 100 ms. When the transfer ends, it parses the reply and shows the result in the status
 * bar.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/**
 * The list of font files to download to the selected printer, each with its DownloadProperties.
 * Download sends them on a thread of its own with a progress dialog; with the save flag the list
 * can also be saved as a font bundle.
 */
public class DownloadFontDialog extends JDialog implements ListCallbackInt
{
	ResourceBundle bundle;

	FontDownloaderMainFrame fdl;
	PrinterProperties prtProps;
	/**
	 * Without the save flag, saveButton stays null, so every use of it checks for null first.
	 */
	boolean saveFlag;

	public FontDownloaderList fontList;
	public DefaultListModel defListModel;
	/** The properties of the entries of defListModel, in the same order. */
	Vector entries = new Vector();
	JScrollPane scrollPane;

	JButton addButton, removeButton, propertiesButton, saveButton, downloadButton, cancelButton;

	DownloadFontDialog downloadDialog;

	final int WIDTH = 515;
	final int HEIGHT = 355;

	public DownloadFontDialog(FontDownloaderMainFrame fdl, PrinterProperties prtProps, boolean saveFlag)
	{
		super(fdl, true);
		this.fdl = fdl;
		this.prtProps = prtProps;
		this.saveFlag = saveFlag;
		downloadDialog = this;
		setTitle(getMessage("downloadfontdialog.download_font"));

		defListModel = new DefaultListModel();
		fontList = new FontDownloaderList(defListModel, this);
		scrollPane = new JScrollPane(fontList);

		addButton = new JButton(getMessage("downloadfontdialog.add"));
		removeButton = new JButton(getMessage("downloadfontdialog.remove"));
		propertiesButton = new JButton(getMessage("downloadfontdialog.properties"));
		if (saveFlag)
		{
			saveButton = new JButton(getMessage("downloadfontdialog.save"));
			saveButton.setMnemonic(KeyEvent.VK_S);
		}
		downloadButton = new JButton(getMessage("downloadfontdialog.download"));
		cancelButton = new JButton(getMessage("downloadfontdialog.cancel"));
		addButton.setMnemonic(KeyEvent.VK_A);
		removeButton.setMnemonic(KeyEvent.VK_R);
		propertiesButton.setMnemonic(KeyEvent.VK_P);
		downloadButton.setMnemonic(KeyEvent.VK_D);

		JPanel panel = new JPanel();
		panel.setLayout(new DownloadDialogLayout(panel));
		getContentPane().add(panel, "Center");
		setSize(WIDTH, HEIGHT);
		Dimension dim = fdl.getSize();
		setLocation(fdl.getLocation().x, fdl.getLocation().y + dim.height);

		addActions();
		FdlFocusManager fdlFocusMgr = (FdlFocusManager)FocusManager.getCurrentManager();
		fdlFocusMgr.registerAction(KeyEvent.VK_ESCAPE, cancelButton, this);
		fdlFocusMgr.registerAction(KeyEvent.VK_INSERT, addButton, this);
		fdlFocusMgr.registerAction(KeyEvent.VK_DELETE, removeButton, this);
		// This starts with an empty list, so every button but Add and Cancel begins disabled.
		SetSelectedCount(0);
	}

	// from ListCallbackInt interface
	public void MouseDoubleClicked()
	{
		// A double click on a list entry acts as a click on Properties.
		propertiesButton.doClick();
	}

	/**
	 * count is the number of selected entries. Remove and Properties need at least one selected
	 * entry. Download and Save only need the list to be non-empty, whatever is selected.
	 */
	public void SetSelectedCount(int count)
	{
		removeButton.setEnabled(count > 0);
		propertiesButton.setEnabled(count > 0);
		downloadButton.setEnabled(defListModel.size() > 0);
		if (saveButton != null)
			saveButton.setEnabled(defListModel.size() > 0);
	}

	/**
	 * Adds a font file to the list; a file of a kind the downloader does not know is refused.
	 */
	public void addFile(String path)
	{
		int type = PrinterProperties.getFileType(path);
		// A negative type from getFileType marks a file kind that can't be downloaded, and nothing
		// is added for it.
		if (type < 0)
		{
			JOptionPane.showMessageDialog(downloadDialog,
				getMessage("downloadfontdialog.the_file_is_not_a_font_or_cmap_that_can_be_downloaded:") + " " + path,
				getMessage("downloadfontdialog.error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		DownloadProperties dp = new DownloadProperties();
		dp.fontpathstr = path;
		dp.filetype = type;
		// entries and defListModel grow together, so index i names the same file in both. Only the
		// path and type are set here; the other fields keep DownloadProperties' defaults.
		entries.addElement(dp);
		defListModel.addElement(path);
		// Selects the new entry, so SetSelectedCount(1) matches what the list shows.
		fontList.setSelectedIndex(defListModel.size() - 1);
		SetSelectedCount(1);
	}

	DownloadProperties[] getEntries()
	{
		DownloadProperties[] dps = new DownloadProperties[entries.size()];
		entries.copyInto(dps);
		return dps;
	}

	void addActions()
	{
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				JFileChooser chooser = new JFileChooser(FontDownloaderMainFrame.lastVisitedDir);
				chooser.setMultiSelectionEnabled(true);
				if (chooser.showOpenDialog(downloadDialog) != JFileChooser.APPROVE_OPTION)
					return;
				File[] files = chooser.getSelectedFiles();
				for (int i = 0; i < files.length; i++)
				{
					// lastVisitedDir is shared with other dialogs. With several files chosen, the
					// last file's folder is kept.
					FontDownloaderMainFrame.lastVisitedDir = files[i].getParent();
					addFile(files[i].getPath());
				}
			}
		});

		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				int[] selected = fontList.getSelectedIndices();
				// Removes from the highest index down, so that no removal shifts an index still to
				// come. With {1, 3} selected, index 3 goes first, then 1. Going upward would
				// remove 1 and then the entry that moved into index 3.
				for (int i = selected.length - 1; i >= 0; i--)
				{
					defListModel.removeElementAt(selected[i]);
					entries.removeElementAt(selected[i]);
				}
				// The selection is gone after removal, so the selection-dependent buttons are
				// disabled again.
				SetSelectedCount(0);
			}
		});

		propertiesButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				int[] selected = fontList.getSelectedIndices();
				if (selected.length == 0)
					return;
				DownloadProperties[] dps = new DownloadProperties[selected.length];
				for (int i = 0; i < selected.length; i++)
					dps[i] = (DownloadProperties)entries.elementAt(selected[i]);
				// The properties dialog is modal, so this call returns once it is closed.
				new DownloadPropertiesDialog(downloadDialog, fdl, dps).setVisible(true);
			}
		});

		if (saveButton != null)
		{
			saveButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String[] paths = new String[defListModel.size()];
					// Only the paths, in list order, go to DownloadFontSetDialog. The
					// DownloadProperties kept in entries are not passed on.
					defListModel.copyInto(paths);
					DownloadFontSetDialog saveDialog = new DownloadFontSetDialog(fdl, prtProps, true, false);
					saveDialog.addFontSetItem(0);
					saveDialog.setFontList(paths);
					saveDialog.setVisible(true);
				}
			});
		}

		downloadButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// entries is left as it is after hiding, so accept still reads the full list.
				downloadDialog.setVisible(false);
				accept();
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				downloadDialog.setVisible(false);
			}
		});
	}

	/**
	 * What the Download button does once the dialog is hidden.
	 */
	void accept()
	{
		// getEntries copies the Vector into a new array, so later changes to the list don't change
		// what is being sent. The DownloadProperties objects themselves are shared.
		download(fdl, prtProps, getEntries());
	}

	/**
	 * Downloads the entries to the printer of prtProps on a thread of its own, with a progress
	 * dialog, and reports the result in the status bar.
	 */
	static void download(FontDownloaderMainFrame fdl, PrinterProperties prtProps, DownloadProperties[] dps)
	{
		// The thread is created first because the progress dialog's keepOpen updates its refused
		// counter.
		DownloadThread thread = new DownloadThread(fdl, prtProps, dps);
		// The natives keep the dialog open once for each file that can't be sent or is refused
		fdl.pmd = thread.pmd = new ProgressMonitorDialog(fdl, fdl.getMessage("downloadfontdialog.downloading_to:") + " "
			+ prtProps.getPrinterName())
		{
			// Counts each kept-open event as one refused file, then keeps the base behaviour.
			void keepOpen()
			{
				thread.refused++;
				super.keepOpen();
			}
		};
		fdl.pmd.setTitle(fdl.getMessage("downloadfontdialog.progress:_downloading_fonts"));
		fdl.pmd.showBar(true);
		// The main frame's progress monitor thread is started before the download thread.
		new FontDownloaderMainFrame.ProgressMonitorThread(fdl).start();
		thread.start();
	}

	/**
	 * Sends the fonts, lets the main frame's progress bar follow the transfer, then parses the
	 * printer's new property list.
	 */
	static class DownloadThread extends Thread
	{
		FontDownloaderMainFrame fdl;
		PrinterProperties prtProps;
		DownloadProperties[] dps;
		ProgressMonitorDialog pmd;
		String reply;
		int refused;

		DownloadThread(FontDownloaderMainFrame fdl, PrinterProperties prtProps, DownloadProperties[] dps)
		{
			this.fdl = fdl;
			this.prtProps = prtProps;
			this.dps = dps;
			// Runs two steps below normal priority, which is only a hint to the scheduler.
			setPriority(Thread.NORM_PRIORITY - 2);
		}

		public void run()
		{
			// The transfer runs on its own thread so that this thread can copy the progress to the
			// status bar while it runs. The reply is kept in a field for parsing afterwards.
			Thread transfer = new Thread()
			{
				public void run()
				{
					reply = prtProps.Download(prtProps.getPrinterName(), prtProps.getExitServerPasswd(), dps,
						fdl.cmapfolder, pmd);
				}
			};
			JProgressBar pbar = fdl.statusPanel.getProgressBar();
			transfer.start();
			// Each pass sets the bar and waits up to 100 ms. join returns early when the transfer
			// ends, and an interrupt only leads to the next check of isAlive.
			while (transfer.isAlive())
			{
				pbar.setValue(prtProps.getDownloadProgress());
				try
				{
					transfer.join(100);
				}
				catch (InterruptedException e)
				{
				}
			}
			pbar.setValue(0);
			// The reply is parsed into the printer's properties. rc 0 means success.
			int rc = prtProps.getAllProperties(reply);
			pmd.setTrue();
			// The reported count subtracts the refused files: 5 files with 2 refused show "3
			// font(s) downloaded". A nonzero rc shows prtProps.errorMsg instead.
			fdl.statusPanel.displayStatus(rc == 0 ? dps.length - refused + " " + fdl.getMessage("downloadfontdialog.font(s)_downloaded")
				: prtProps.errorMsg);
		}
	}

	/**
	 * This function returns the message associated with a key from the resource bundle
	 */
	public String getMessage(String key)
	{
		// Loads the bundle on the first call and exits if it can't be found. A missing key is
		// logged and gives an empty string.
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
	 * The list fills the area left of the button column; Download and Cancel sit right aligned
	 * below it, as in DownloadFontSetDialog.
	 */
	public class DownloadDialogLayout implements LayoutManager
	{
		JPanel panel;
		int controlButtonWidth = 100;
		int controlButtonHeight = 37;
		int buttonWidth = 92;
		int buttonHeight = 40;
		int padding = 12;

		public DownloadDialogLayout(Container c)
		{
			panel = (JPanel)c;
			panel.add(scrollPane);
			panel.add(addButton);
			panel.add(removeButton);
			panel.add(propertiesButton);
			if (saveButton != null)
				panel.add(saveButton);
			panel.add(downloadButton);
			panel.add(cancelButton);
		}

		public void addLayoutComponent(String name, Component comp) {}

		public void layoutContainer(Container parent)
		{
			Dimension d = panel.getSize();
			int controlButtonX = d.width - controlButtonWidth - padding;
			int scrollPaneHeight = d.height - 8 - 70;
			// The column of side buttons is 100 wide with 12-pixel padding. At a panel width of
			// 500, the buttons start at x 388 and the list is 364 wide, ending at 376.
			scrollPane.setBounds(padding, 8, d.width - controlButtonWidth - 3 * padding, scrollPaneHeight);
			addButton.setBounds(controlButtonX, 22, controlButtonWidth, controlButtonHeight);
			// The side buttons are stacked 35 pixels apart from y 22. When Save exists, it is
			// fourth, at y 127.
			removeButton.setBounds(controlButtonX, 22 + 35, controlButtonWidth, controlButtonHeight);
			propertiesButton.setBounds(controlButtonX, 22 + 35 * 2, controlButtonWidth, controlButtonHeight);
			if (saveButton != null)
				saveButton.setBounds(controlButtonX, 22 + 35 * 3, controlButtonWidth, controlButtonHeight);
			int buttonX = d.width - 2 * padding - 2 * buttonWidth;
			// Uses the same formula as the bundle dialog: the table gets the height minus 78, and
			// Download and Cancel are centred in the strip below it, 12 pixels from the right
			// edge.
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
