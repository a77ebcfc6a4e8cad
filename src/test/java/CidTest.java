/*
 * Converts the TrueType test font to a CID-keyed font during download, once with a standard CMap
 * chosen from the list and once with a custom CMap file, and checks where the printer then holds
 * the composite font and the CMap. It also gives the converter CMap files that are plain text,
 * that stop inside a range block, or that hold no mappings, and checks the error each one
 * produces. Before each test, setUp points the program at the CMap folder found under the
 * Ghostscript resources.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * TrueType converted to a CID-keyed font with a standard or a custom CMap, and the CMaps
 * that the conversion can't use.
 */
public class CidTest extends PrinterTestSupport
{
	/**
	 * Looked up once for the class; it is null when no Ghostscript folder has a CMap resource
	 * directory.
	 */
	static final File CMAPS = DownloadTest.GhostscriptCMaps();

	@Before
	public void setUp() throws Exception
	{
		// as with FDL_CMAPPATH pointing at Ghostscript's CMaps
		edt(() -> {
			fdl.cmapfolder = CMAPS.getPath();
			// A new CMapManager is built on the folder so that the CMaps it works with come from
			// there.
			fdl.cman = new CMapManager(fdl.cmapfolder);
		});
		// CTimeOut is set to 20 here; a fresh start sets it to 40.
		FontDownloaderMainFrame.CTimeOut = 20;
	}

	/** Download > Font with the TrueType font converted to CID with the CMap given. */
	ProgressMonitorDialog downloadCid(String standard, File custom, boolean include, boolean disk) throws Exception
	{
		// The download dialog is opened later and awaited; the rest runs in one event-thread block
		// so that properties OK and Download happen in that order.
		later(() -> fdl.getFMenuBar().getMenu(0).getItem(0).doClick());
		DownloadFontDialog d = waitDialog(DownloadFontDialog.class);
		edt(() -> d.addFile(DownloadTest.TRUETYPE.getPath()));
		later(() -> d.propertiesButton.doClick());
		DownloadPropertiesDialog p = waitDialog(DownloadPropertiesDialog.class);
		edt(() -> {
			p.cidButton.setSelected(true);
			(disk ? p.diskButton : p.ramButton).setSelected(true);
			if (standard != null) {
				p.standardButton.setSelected(true);
				p.standardBox.setSelectedItem(standard);
			} else {
				p.customButton.setSelected(true);
				p.customField.setText(custom.getPath());
			}
			p.includeBox.setSelected(include);
			p.okButton.doClick();
			fdl.statusPanel.displayStatus(" ");
			d.downloadButton.doClick();
		});
		// Returns the progress dialog so that a caller can wait for its Close button after a
		// failed conversion.
		return waitDialog(ProgressMonitorDialog.class);
	}

	/**
	 * Returns the font's location when it is composite, -1 when the font is listed but not
	 * composite, and -2 when the printer does not list it.
	 */
	int where(String font)
	{
		for (FontInfo f : fdl.prtProps.allFonts)
			if (f.name.equals(font))
				return f.type == FontInfo.COMPOSITE ? f.where : -1;
		return -2;
	}

	@Test
	public void convertsTrueTypeToCidWithStandardAndCustomCMaps() throws Exception
	{
		downloadCid("UniJIS-UCS2-H", null, false, false);
		waitFor(() -> fdl.statusPanel.statusText.getText().equals("1 Font(s) Downloaded"));
		// The composite font is named by joining the TrueType font's name and the CMap's name with
		// a hyphen, while the CIDFont keeps the plain name.
		assertEquals(FontInfo.RAM, where("DejaVuSans-UniJIS-UCS2-H"));
		assertTrue(Arrays.asList(fdl.prtProps.CIDFontArray).contains("DejaVuSans"));
		int before = printer.pages().length;
		fdl.prtProps.printSampleFont("localhost", "DejaVuSans-UniJIS-UCS2-H", PrinterProperties.HEX_RADIX,
			PrinterProperties.A4_PAPERSIZE_INDEX);
		assertEquals(before + 1, printer.pages().length);

		// The custom CMap is the standard one with its name replaced throughout, so the printer
		// must take it as a new CMap under that name.
		File custom = new File(dir, "FdlTest-UCS2-H");
		Files.writeString(custom.toPath(), Files.readString(new File(CMAPS, "UniJIS-UCS2-H").toPath())
			.replace("UniJIS-UCS2-H", "FdlTest-UCS2-H"));
		// This time the CMap is included and the target is the disk, so the font is expected on
		// the disk and the CMap among the printer's CMaps.
		downloadCid(null, custom, true, true);
		waitFor(() -> fdl.statusPanel.statusText.getText().equals("1 Font(s) Downloaded"));
		assertEquals(FontInfo.GENERIC_DISK, where("DejaVuSans-FdlTest-UCS2-H"));
		assertTrue(Arrays.asList(fdl.prtProps.CMAPArray).contains("FdlTest-UCS2-H"));

		// the CIDFont on the printer's disk is a CID font file that downloads as it is
		File cidfont = new File(dir, "DejaVuSans.cid");
		Files.copy(new File(printer.disk, "Resource%2FCIDFont%2FDejaVuSans").toPath(), cidfont.toPath());
		// Formatting the disk clears what the download above left there, so after the download
		// below the printer lists only the CIDFont sent now.
		printer.send("serverdict begin 0 exitserver (%disk0%) 0 1 devformat systemdict /quit get exec\n");
		later(() -> fdl.getFMenuBar().getMenu(0).getItem(0).doClick());
		DownloadFontDialog d = waitDialog(DownloadFontDialog.class);
		edt(() -> {
			d.addFile(cidfont.getPath());
			// addFile sets the entry's file type from the file itself, and it must come out as the
			// CID type.
			assertEquals(PrinterProperties.FTYPE_CID, ((DownloadProperties)d.entries.get(0)).filetype);
			fdl.statusPanel.displayStatus(" ");
			d.downloadButton.doClick();
		});
		waitFor(() -> fdl.statusPanel.statusText.getText().equals("1 Font(s) Downloaded"));
		assertEquals(Arrays.asList("DejaVuSans"), Arrays.asList(fdl.prtProps.CIDFontArray));
	}

	@Test
	public void reportsCMapsItCannotUse() throws Exception
	{
		String cmap = Files.readString(new File(CMAPS, "UniJIS-UCS2-H").toPath());
		// Three bad CMaps: plain text; a file cut off just before an endcidrange, so its range
		// block never ends and the error names a line; and a file with every range and char block
		// removed.
		String[][] cases = {
			{ "not a CMap\n", "Bogus CMap File" },
			{ cmap.substring(0, cmap.indexOf("endcidrange", cmap.indexOf("begincidrange") + 200)), "line:" },
			{ cmap.replaceAll("(?s)begincidrange.*endcidrange", "").replaceAll("(?s)begincidchar.*endcidchar", ""),
				"CMap file does not define any mappings" } };
		for (String[] c : cases) {
			// Every case reuses one file name, so the composite font would be named
			// DejaVuSans-Bad-H if any case succeeded.
			File file = new File(dir, "Bad-H");
			Files.writeString(file.toPath(), c[0]);
			ProgressMonitorDialog pmd = downloadCid(null, file, false, false);
			waitFor(() -> pmd.closeButton.isVisible());
			String text = pmd.messageText.getText();
			assertTrue(text, text.contains("Error converting a TrueType font to CID") && text.contains(c[1]));
			edt(() -> pmd.closeButton.doClick());
			// Waits for the status line that Close leads to, so that the next case starts after
			// this download has finished.
			waitFor(() -> !fdl.statusPanel.statusText.getText().equals(" "));
		}
		// No case leaves the composite font on the printer.
		assertEquals(-2, where("DejaVuSans-Bad-H"));
	}
}
