/*
 * Drives the program's printer properties dialog against a printer process on localhost and checks
 * the dialog and fdl.prtProps against what that printer holds. The support class's @Before resets
 * the printer and formats its disk, and JUnit runs it before this class's setUp. setUp then sends
 * SETUP over a raw connection, so each test starts with one RAM font, one disk font, one CID font
 * and one CMap. Tests open the dialog from the menu bar, read or select font table rows on the
 * event thread, answer the confirmation boxes, and then check the table, the tabs and the property
 * arrays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

/**
 * The printer's properties and fonts, removing fonts, CID fonts and CMaps, samples
 * and the font list, the exitserver password and the disk, reset; against the printer stand-in.
 */
public class PrinterTest extends PrinterTestSupport
{

	/** A font in RAM, one on the disk, a CID font and a CMap in RAM, put there straight. */
	static final String SETUP = "serverdict begin 0 exitserver\n"
		+ "/Times-Roman findfont dup length dict copy dup /FontName /FdlRam put /FdlRam exch definefont pop\n"
		+ "(%disk0%fonts/FdlDisk) (w) file dup (/Times-Roman findfont dup length dict copy dup /FontName"
		+ " /FdlDisk put /FdlDisk exch definefont pop\\n) writestring closefile\n"
		+ "/ArtifexBullet /CIDFont findresource dup length dict copy dup /CIDFontName /FdlCID put"
		+ " /FdlCID exch /CIDFont defineresource pop\n"
		+ "/Identity-H /CMap findresource dup length dict copy dup /CMapName /FdlCMap put"
		+ " /FdlCMap exch /CMap defineresource pop\n";

	@Before
	public void setUp() throws Exception
	{
		// SETUP starts with exitserver and password 0, so its definitions outlive the job, and the
		// disk font lands on a disk that was just formatted.
		printer.send(SETUP);
	}

	TabbedPropertiesDialog openProperties() throws Exception
	{
		// The third menu's sixth item; the click goes through later, and waitDialog then returns
		// the dialog once it shows.
		later(() -> fdl.getFMenuBar().getMenu(2).getItem(5).doClick());
		return waitDialog(TabbedPropertiesDialog.class);
	}

	/** The font table's rows as "name location". */
	static List<String> fonts(TabbedPropertiesDialog d) throws Exception
	{
		// Column 0 holds the name and column 2 the location, so a row reads like "FdlRam RAM".
		return onEdt(() -> {
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < d.fontListTable.getRowCount(); i++)
				rows.add(d.fontListTable.getValueAt(i, 0) + " " + d.fontListTable.getValueAt(i, 2));
			return rows;
		});
	}

	static void selectFonts(TabbedPropertiesDialog d, String... names) throws Exception
	{
		// The selection is cleared first so that only the named rows end up selected; names not in
		// the table select nothing.
		edt(() -> {
			d.fontListTable.clearSelection();
			for (int i = 0; i < d.fontListTable.getRowCount(); i++)
				for (String n : names)
					if (n.equals(d.fontListTable.getValueAt(i, 0)))
						d.fontListTable.addRowSelectionInterval(i, i);
		});
	}

	@Test
	public void propertiesShowThePrinterAndItsFonts() throws Exception
	{
		TabbedPropertiesDialog d = openProperties();
		assertEquals("GPL Ghostscript", d.product.textf.getText().trim());
		assertEquals("1", d.numDisks.textf.getText().trim());
		assertEquals("Supported", d.type42Fonts.textf.getText().trim());
		List<String> fonts = fonts(d);
		assertTrue(fonts.contains("FdlRam RAM"));
		assertTrue(fonts.contains("FdlDisk Disk"));
		assertTrue(fonts.contains("Times-Roman ROM"));
		assertTrue(fonts.contains("NimbusRoman-Regular ROM"));
		assertEquals("CID Fonts", d.tabbedPane.getTitleAt(2));
		assertEquals("CMap Files", d.tabbedPane.getTitleAt(3));
		assertEquals("Advanced", d.tabbedPane.getTitleAt(4));
		assertEquals("FdlCID", d.dlmCID.get(0));
		assertEquals("FdlCMap", d.dlmCMAP.get(0));

		// a printer with no fonts gives an empty table with nothing to remove or print
		fdl.prtProps.allFonts = new FontInfo[0];
		// FillTable rebuilds the table from the now empty allFonts on the event thread, and with
		// no rows both buttons turn off.
		onEdt(() -> {
			d.FillTable();
			return null;
		});
		assertFalse(d.removeFontButton.isEnabled());
		assertFalse(d.printSampleButton.isEnabled());
	}

	@Test
	public void removesFontsFromRamAndDisk() throws Exception
	{
		TabbedPropertiesDialog d = openProperties();
		// a ROM font in the selection turns Remove off, also with a RAM font after it
		int ram = fonts(d).indexOf("FdlRam RAM");
		// The table must start with a ROM font and list the RAM font further down, so the two
		// selections below are different rows.
		assertTrue(fonts(d).get(0).endsWith(" ROM") && ram > 0);
		edt(() -> d.fontListTable.setRowSelectionInterval(0, 0));
		edt(() -> d.fontListTable.addRowSelectionInterval(ram, ram));
		assertFalse(d.removeFontButton.isEnabled());

		// closing the confirmation box removes nothing
		selectFonts(d, "FdlRam", "FdlDisk");
		// The button is found by its label inside its parent container.
		click(d.removeFontButton.getParent(), "Remove");
		// Closing the box counts as a no, so the RAM font must still be listed.
		answer(JOptionPane.CLOSED_OPTION);
		waitFor(() -> !d.isOpened.booleanValue());
		assertTrue(fonts(d).contains("FdlRam RAM"));

		click(d.removeFontButton.getParent(), "Remove");
		answer(JOptionPane.YES_OPTION);
		// One Yes removes both selected fonts, the RAM one and the disk one, while the ROM font
		// stays.
		waitFor(() -> !fonts(d).contains("FdlRam RAM"));
		assertFalse(fonts(d).contains("FdlDisk Disk"));
		assertTrue(fonts(d).contains("Times-Roman ROM"));
	}

	@Test
	public void removesCidFontsAndCMaps() throws Exception
	{
		TabbedPropertiesDialog d = openProperties();
		edt(() -> d.removeCIDFont.doClick());
		waitFor(() -> d.dlmCID.isEmpty() && !d.isOpened.booleanValue());
		// With no CID fonts left their tab goes, so the CMap tab moves from index 3 to 2.
		assertEquals("CMap Files", d.tabbedPane.getTitleAt(2));
		edt(() -> d.tabbedPane.setSelectedIndex(2));
		edt(() -> d.removeCmap.doClick());
		waitFor(() -> d.dlmCMAP.isEmpty());
		assertEquals(0, fdl.prtProps.CMAPArray.length);
		assertEquals(0, fdl.prtProps.CIDFontArray.length);
	}

	@Test
	public void printsSamplesAndTheFontList() throws Exception
	{
		TabbedPropertiesDialog d = openProperties();
		int before = printer.pages().length;
		selectFonts(d, "Times-Roman");
		// Expected page image size per paper index: 0 gives 612 by 792, 1 gives 612 by 1008, 2
		// gives 595 by 841.
		int[][] sizes = { { 612, 792 }, { 612, 1008 }, { 595, 841 } };
		for (int paper = 0; paper < 3; paper++) {
			int p = paper;
			edt(() -> {
				(p == 1 ? d.hexButton : d.decButton).setSelected(true);
				d.paperChoice.setSelectedIndex(p);
				d.printSampleButton.doClick();
			});
			File[] pages = printer.pages();
			// Each sample adds exactly one page to the printer's pages folder.
			assertEquals(before + paper + 1, pages.length);
			BufferedImage page = ImageIO.read(pages[pages.length - 1]);
			assertEquals(sizes[paper][0], page.getWidth());
			assertEquals(sizes[paper][1], page.getHeight());
		}
		edt(() -> d.printListButton.doClick());
		assertTrue(printer.pages().length > before + 3);
	}

	@Test
	public void wrongExitserverPasswordIsRefusedThenTheDiskIsFormatted() throws Exception
	{
		TabbedPropertiesDialog d = openProperties();
		edt(() -> {
			// Password 1 differs from the 0 the printer uses, so later jobs that need exitserver
			// fail with invalidaccess.
			d.exitServerPasswdTextfield.setText("1");
			d.exitServerPasswdTextfield.postActionEvent();
		});
		selectFonts(d, "FdlRam");
		click(d.removeFontButton.getParent(), "Remove");
		answer(JOptionPane.YES_OPTION);
		// The removal is refused; the progress dialog shows the error once its close button
		// appears, and the font stays.
		ProgressMonitorDialog pmd = waitDialog(ProgressMonitorDialog.class);
		waitFor(() -> pmd.closeButton.isVisible());
		assertTrue(pmd.messageText.getText(), pmd.messageText.getText().contains("invalidaccess"));
		edt(() -> pmd.closeButton.doClick());
		assertTrue(fonts(d).contains("FdlRam RAM"));

		// formatting with the wrong password is refused too, and says so in the status bar
		later(() -> d.formatDiskButton.doClick());
		answer(JOptionPane.YES_OPTION);
		settle();
		assertTrue(fdl.statusPanel.statusText.getText().contains("invalidaccess"));
		assertEquals(1, count(fdl.prtProps.allFonts, "FdlDisk"));

		// With the right password the format wipes FdlDisk and leaves the RAM font alone.
		edt(() -> d.exitServerPasswdTextfield.setText("0"));
		later(() -> d.formatDiskButton.doClick());
		answer(JOptionPane.YES_OPTION);
		settle();
		assertEquals(0, count(fdl.prtProps.allFonts, "FdlDisk"));
		assertEquals(1, count(fdl.prtProps.allFonts, "FdlRam"));
	}

	/**
	 * Counts entries whose name matches exactly; an empty array gives 0.
	 */
	static int count(FontInfo[] fonts, String name)
	{
		int n = 0;
		for (FontInfo f : fonts)
			if (f.name.equals(name))
				n++;
		return n;
	}

	@Test
	public void resetLosesTheRamFonts() throws Exception
	{
		// The third menu's fourth item resets the printer after a Yes.
		later(() -> fdl.getFMenuBar().getMenu(2).getItem(3).doClick());
		answer(JOptionPane.YES_OPTION);
		waitFor(() -> fdl.statusPanel.statusText.getText().equals("Printer localhost reset"));
		// 0 is the success result, as against the -1 below for printers that can't be reached.
		assertEquals(0, fdl.prtProps.getAllProperties());
		assertEquals(0, count(fdl.prtProps.allFonts, "FdlRam"));
		assertEquals(1, count(fdl.prtProps.allFonts, "FdlDisk"));
	}

	@Test
	public void printersThatCannotBeReachedGiveTheErrorText() throws Exception
	{
		// Names in the .invalid domain never resolve, which gives the not-found text.
		PrinterProperties unknown = new PrinterProperties("nosuchhost.invalid", fdl);
		assertEquals(-1, unknown.getAllProperties());
		assertEquals("TCP/IP Printer Driver Error:Printer Not Found", unknown.errorMsg);
		// A loopback address with no printer expected to answer gives the could-not-connect text,
		// whether the connection is refused or times out.
		PrinterProperties silent = new PrinterProperties("127.0.0.2", fdl);
		assertEquals(-1, silent.getAllProperties());
		assertEquals("TCP/IP Printer Driver Error:Could not connect to the printer (connection timed out or refused)",
			silent.errorMsg);
	}
}
