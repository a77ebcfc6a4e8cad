import javax.swing.JDialog;

/**
 * The font bundle download dialog; it comes with the font bundle issue.
 */
public class DownloadFontBundle extends JDialog
{
	public DownloadFontBundle(FontDownloaderMainFrame fdl, PrinterProperties prtProps)
	{
		super(fdl, true);
	}
}
