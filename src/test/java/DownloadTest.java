/*
 * Downloads fonts through Download > Font and checks what the printer then reports: TrueType to
 * RAM with a printed sample, Type 1 fonts to the disk, Type 42 and CMap files read back from the
 * printer's disk, files that are not fonts, and a wrong exit-server password. Both Type 1 forms
 * are built at run time from installed fonts: type1Parts cuts a font into cleartext, binary eexec
 * part and trailer, and pfb and pfa wrap those parts in the two file layouts. The last test saves
 * the download list as a bundle and finds it in the bundle list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

/**
 * Downloading font files through Download > Font, and saving the list as a bundle.
 */
public class DownloadTest extends PrinterTestSupport
{
	/**
	 * Installed system fonts; the tests need these files at these paths.
	 */
	static final File TRUETYPE = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
	static final File TYPE1 = new File("/usr/share/fonts/type1/urw-base35/NimbusSans-Regular.t1");
	static final File TYPE1_OTHER = new File("/usr/share/fonts/type1/urw-base35/NimbusRoman-Italic.t1");


	@Before
	public void setUp() throws Exception
	{
		// Each test starts from a new PrinterProperties for localhost.
		edt(() -> fdl.prtProps = new PrinterProperties("localhost", fdl));
	}

	/** Download > Font, with the files given and each entry's destination. */
	DownloadFontDialog openDownload(File... files) throws Exception
	{
		// Download > Font is opened later and awaited; the files are then added one by one on the
		// event thread.
		later(() -> fdl.getFMenuBar().getMenu(0).getItem(0).doClick());
		DownloadFontDialog d = waitDialog(DownloadFontDialog.class);
		for (File f : files)
			edt(() -> d.addFile(f.getPath()));
		return d;
	}

	/** Clicks Download and waits for the status line; returns it. */
	String download(DownloadFontDialog d) throws Exception
	{
		// Blanking the status first makes the wait end on the status this download sets, not on an
		// earlier one.
		edt(() -> fdl.statusPanel.displayStatus(" "));
		edt(() -> d.downloadButton.doClick());
		waitFor(() -> !fdl.statusPanel.statusText.getText().equals(" "));
		return fdl.statusPanel.statusText.getText();
	}

	String location(String font)
	{
		for (FontInfo f : fdl.prtProps.allFonts)
			if (f.name.equals(font))
				return f.where == FontInfo.RAM ? "RAM" : f.where == FontInfo.GENERIC_DISK ? "Disk" : "ROM";
		return null;
	}

	/** Splits a Type 1 font with a binary eexec part into cleartext, binary and trailer. */
	static byte[][] type1Parts(File t1) throws Exception
	{
		byte[] d = Files.readAllBytes(t1.toPath());
		// ISO-8859-1 maps each byte to one char, so an index found in s is also a byte index in d.
		String s = new String(d, StandardCharsets.ISO_8859_1);
		int start = s.indexOf("eexec") + 5;
		// The binary part starts after the line ends that follow eexec.
		while (d[start] == '\r' || d[start] == '\n')
			start++;
		int end = s.lastIndexOf("cleartomark");
		// Finds a run of ten zeros before cleartomark, then moves end back over the zeros and line
		// ends before it, so end is where the trailer starts.
		end = s.lastIndexOf("0000000000", end);
		while (s.charAt(end - 1) == '0' || s.charAt(end - 1) == '\n' || s.charAt(end - 1) == '\r')
			end--;
		// Returns the cleartext up to start, the binary part from start to end, and the trailer
		// from end onward.
		return new byte[][] { java.util.Arrays.copyOfRange(d, 0, start), java.util.Arrays.copyOfRange(d, start, end),
			java.util.Arrays.copyOfRange(d, end, d.length) };
	}

	/** The font in the segments of a PFB file. */
	File pfb(File t1) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[][] parts = type1Parts(t1);
		// Each PFB segment begins with 0x80, a type byte (1 for ASCII, 2 for binary) and the
		// length as four little-endian bytes; a 300-byte part, for example, writes 2C 01 00 00.
		for (int i = 0; i < 3; i++) {
			int n = parts[i].length;
			out.write(new byte[] { (byte)0x80, (byte)(i == 1 ? 2 : 1), (byte)n, (byte)(n >> 8), (byte)(n >> 16), (byte)(n >> 24) });
			out.write(parts[i]);
		}
		// 0x80 followed by 3 marks the end of the file.
		out.write(new byte[] { (byte)0x80, 3 });
		File f = new File(dir, t1.getName() + ".pfb");
		Files.write(f.toPath(), out.toByteArray());
		return f;
	}

	/** The font with its eexec part in hex, as a PFA file. */
	File pfa(File t1) throws Exception
	{
		byte[][] parts = type1Parts(t1);
		StringBuilder hex = new StringBuilder();
		// Each byte becomes two hex digits, with a line break after every 32nd byte, so a full
		// line holds 64 digits.
		for (int i = 0; i < parts[1].length; i++)
			hex.append(String.format(i % 32 == 31 ? "%02x\n" : "%02x", parts[1][i]));
		File f = new File(dir, t1.getName() + ".pfa");
		// A line break after the hex puts the trailer's zeros on a line of their own.
		Files.write(f.toPath(), (new String(parts[0], StandardCharsets.ISO_8859_1) + hex + "\n"
			+ new String(parts[2], StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	@Test
	public void downloadsTrueTypeAsType42ToRamAndPrintsASample() throws Exception
	{
		DownloadFontDialog d = openDownload(TRUETYPE);
		// No destination is set, and the TrueType font is expected in RAM.
		assertEquals("1 Font(s) Downloaded", download(d));
		assertEquals("RAM", location("DejaVuSans"));

		int before = printer.pages().length;
		// Printing a sample must add exactly one page to the printer.
		fdl.prtProps.printSampleFont("localhost", "DejaVuSans", PrinterProperties.DEC_RADIX, PrinterProperties.A4_PAPERSIZE_INDEX);
		assertEquals(before + 1, printer.pages().length);
	}

	@Test
	public void downloadsType1FontsToTheDiskAndType42AndCMapFiles() throws Exception
	{
		// One PFB, one PFA and one TrueType file; each destination is set by the entry's index in
		// the list.
		DownloadFontDialog d = openDownload(pfb(TYPE1), pfa(TYPE1_OTHER), TRUETYPE);
		setDestination(d, 0, DownloadProperties.DEST_DISK);
		setDestination(d, 1, DownloadProperties.DEST_DISK_OR_RAM);
		setDestination(d, 2, DownloadProperties.DEST_DISK);
		assertEquals("3 Font(s) Downloaded", download(d));
		assertEquals("Disk", location("NimbusSans-Regular"));
		// The entry set to disk or RAM is also expected on the disk here.
		assertEquals("Disk", location("NimbusRoman-Italic"));
		assertEquals("Disk", location("DejaVuSans"));

		// the Type 42 program on the printer's disk is a Type 42 file; and a CMap file
		File type42 = new File(dir, "DejaVuSans.t42");
		Files.copy(new File(printer.disk, "fonts%2FDejaVuSans").toPath(), type42.toPath());
		File cmap = new File(GhostscriptCMaps(), "UniJIS-UCS2-H");
		assertEquals(PrinterProperties.FTYPE_TYPE42, PrinterProperties.getFileType(type42.getPath()));
		assertEquals(PrinterProperties.FTYPE_CMAP, PrinterProperties.getFileType(cmap.getPath()));
		// Formatting the disk clears the stored fonts, so the Type 42 file downloaded next is
		// expected in RAM.
		printer.send("serverdict begin 0 exitserver (%disk0%) 0 1 devformat\n");
		assertEquals("2 Font(s) Downloaded", download(openDownload(type42, cmap)));
		assertEquals("RAM", location("DejaVuSans"));
		assertTrue(java.util.Arrays.asList(fdl.prtProps.CMAPArray).contains("UniJIS-UCS2-H"));
	}

	static File GhostscriptCMaps()
	{
		// Takes the first folder under /usr/share/ghostscript that has a Resource/CMap directory,
		// or null when none has.
		for (File v : new File("/usr/share/ghostscript").listFiles())
			if (new File(v, "Resource/CMap").isDirectory())
				return new File(v, "Resource/CMap");
		return null;
	}

	@Test
	public void refusesFilesItCannotDownloadAndAWrongPassword() throws Exception
	{
		File text = new File(dir, "notes.txt");
		Files.writeString(text.toPath(), "not a font\n");
		DownloadFontDialog d = openDownload();
		// A file that is not a font brings up a message ending with its path; the add runs later
		// because that message box blocks.
		later(() -> d.addFile(text.getPath()));
		assertTrue(answer(JOptionPane.OK_OPTION).endsWith(text.getPath()));
		later(() -> d.addFile(new File(dir, "missing.ttf").getPath()));
		answer(JOptionPane.OK_OPTION);
		// Neither refused file reaches the list.
		assertEquals(0, d.defListModel.size());

		edt(() -> d.addFile(TRUETYPE.getPath()));
		// With this exit-server password the progress dialog must report invalidaccess, and the
		// font must not reach the printer.
		fdl.prtProps.setExitServerPasswd("1");
		edt(() -> d.downloadButton.doClick());
		ProgressMonitorDialog pmd = waitDialog(ProgressMonitorDialog.class);
		waitFor(() -> pmd.closeButton.isVisible());
		assertTrue(pmd.messageText.getText(), pmd.messageText.getText().contains("invalidaccess"));
		edt(() -> pmd.closeButton.doClick());
		// After Close the status reports that no font was downloaded.
		waitFor(() -> fdl.statusPanel.statusText.getText().equals("0 Font(s) Downloaded"));
		assertEquals(null, location("DejaVuSans"));
	}

	@Test
	public void savesTheListAsAFontBundle() throws Exception
	{
		DownloadFontDialog d = openDownload(TRUETYPE, pfa(TYPE1));
		// Save opens the bundle dialog with a new row whose count matches the two entries in the
		// list.
		later(() -> d.saveButton.doClick());
		DownloadFontSetDialog save = waitDialog(DownloadFontSetDialog.class);
		assertEquals("2", save.sortableModel.getValueAt(0, 1));
		click(save, "OK");
		settle();
		// OK stores the list under "fontset." followed by the default name, New Bundle.
		Object[] fonts = FontDownloaderMainFrame.userdefs.arrayForKey("fontset.New Bundle");
		assertEquals(TRUETYPE.getPath(), ((DownloadProperties)fonts[0]).fontpathstr);
		assertEquals(2, fonts.length);

		later(() -> fdl.getFMenuBar().getMenu(1).getItem(0).doClick());
		DownloadFontSetDialog bundles = waitDialog(DownloadFontSetDialog.class);
		assertEquals("New Bundle", bundles.sortableModel.getValueAt(0, 0));
		assertEquals("2", bundles.sortableModel.getValueAt(0, 1));
		click(bundles, "Cancel");

		// Insert clicks Add in the save dialog too, which has no Clone button
		later(() -> d.saveButton.doClick());
		DownloadFontSetDialog again = waitDialog(DownloadFontSetDialog.class);
		// Add and the row count run in one event-thread call; the dialog lists the stored bundle
		// and a new row for the list, so Add makes three rows.
		int rows = onEdt(() -> {
			again.addFontButton.doClick();
			return again.sortableModel.getRowCount();
		});
		assertEquals(3, rows);
		click(again, "Cancel");
	}
}
