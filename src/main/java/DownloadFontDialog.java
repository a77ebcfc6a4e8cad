import javax.swing.JDialog;

/**
 * The font download dialog; its list, properties and download come with the download issue.
 */
public class DownloadFontDialog extends JDialog
{
	public DownloadFontDialog(FontDownloaderMainFrame fdl, PrinterProperties prtProps, boolean saveFlag)
	{
		super(fdl, true);
	}
}
