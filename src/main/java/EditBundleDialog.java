import javax.swing.JDialog;

/**
 * The font bundle editor; it comes with the font bundle issue.
 */
public class EditBundleDialog extends JDialog
{
	public EditBundleDialog(FontDownloaderMainFrame fdl, DownloadFontSetDialog owner, DownloadProperties[] fonts, int row)
	{
		super(fdl, true);
	}

	public void setFontList(DownloadProperties[] fonts)
	{
	}
}
