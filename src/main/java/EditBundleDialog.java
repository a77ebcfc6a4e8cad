/**
 * Edits the fonts of one font bundle: the list, Add, Remove and Properties of the download dialog,
 * with OK in place of Download. OK stores the fonts under "fontset." + name in the user defaults
 * and updates the bundle's font count in the owner's table; Cancel leaves the bundle as it was, as
 * the dialog works on copies of its fonts.
 */
public class EditBundleDialog extends DownloadFontDialog
{
	DownloadFontSetDialog owner;
	int row;

	public EditBundleDialog(FontDownloaderMainFrame fdl, DownloadFontSetDialog owner, DownloadProperties[] fonts, int row)
	{
		super(fdl, null, false);
		this.owner = owner;
		this.row = row;
		setTitle(getMessage("editbundledialog.edit_font_bundle") + ": " + owner.sortableModel.getValueAt(row, 0));
		downloadButton.setText(getMessage("editbundledialog.ok"));
		downloadButton.setMnemonic('O');
		setLocationRelativeTo(owner);
		if (fonts != null)
			setFontList(fonts);
	}

	/**
	 * Lists copies of the bundle's fonts.
	 */
	public void setFontList(DownloadProperties[] fonts)
	{
		defListModel.clear();
		entries.removeAllElements();
		for (int i = 0; fonts != null && i < fonts.length; i++)
		{
			// Field-by-field copy: a field added to DownloadProperties must be copied here too, or
			// OK stores the bundle without it.
			DownloadProperties dp = new DownloadProperties();
			dp.fontpathstr = fonts[i].fontpathstr;
			dp.encodingID = fonts[i].encodingID;
			dp.destination = fonts[i].destination;
			dp.includeCMap = fonts[i].includeCMap;
			dp.filetype = fonts[i].filetype;
			dp.cmapfile = fonts[i].cmapfile;
			dp.conversion = fonts[i].conversion;
			dp.cmapstate = fonts[i].cmapstate;
			dp.cmapname = fonts[i].cmapname;
			entries.addElement(dp);
			defListModel.addElement(dp.fontpathstr);
		}
		SetSelectedCount(0);
	}

	public void SetSelectedCount(int count)
	{
		super.SetSelectedCount(count);
		// OK stays enabled whatever the selection, so a bundle whose fonts were all removed can
		// still be stored with a count of "0".
		downloadButton.setEnabled(true);
	}

	void accept()
	{
		DownloadProperties[] fonts = getEntries();
		// The bundle's name is read from column 0 of the owner's table when OK is clicked, so a
		// rename made before this point is used.
		FontDownloaderMainFrame.userdefs.add("fontset." + owner.sortableModel.getValueAt(row, 0), fonts);
		// Column 1 holds the count as text, e.g. "2" for two fonts, which is what the owner's
		// table and the tests compare.
		owner.sortableModel.setValueAt(Integer.toString(fonts.length), row, 1);
	}
}
