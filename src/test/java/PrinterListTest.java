/*
 * Starts the program in a fresh home folder and works the printer list: the empty start, adding
 * printers and refused names, sorting by the comments column, removing after confirmation, and
 * saving on exit for the next start. The last test writes and reads the settings file directly,
 * with quotes, non-ASCII text, a small double, a font bundle and a malformed array. Menu items are
 * reached by index: the third menu's first item adds a printer and its second removes the selected
 * one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

/**
 * Start, add and remove printers, exit and start again.
 */
public class PrinterListTest extends GuiTestSupport
{
	File home;

	@Before
	public void setUp() throws Exception
	{
		// Each test gets its own empty home, so start finds no settings file unless an exit
		// earlier in the same test wrote one.
		home = newHome();
	}

	int rows(FontDownloaderMainFrame fdl) throws Exception
	{
		// Read on the event thread, where the table is changed.
		return onEdt(() -> fdl.prtList.prtTable.getRowCount());
	}

	@Test
	public void startsWithoutSettingsAndSaysThereAreNoPrinters() throws Exception
	{
		FontDownloaderMainFrame fdl = start();
		assertEquals(0, rows(fdl));
		assertEquals("No printers in user defaults database", fdl.statusPanel.statusText.getText());
		// With no settings file, CTimeOut takes its default of 40.
		assertEquals(40, FontDownloaderMainFrame.CTimeOut);
		// the default translation table path holds table 1100
		assertEquals(1100, fdl.xman.getType42Translations()[0].src);

		// Page Up, Page Down, a Shift-click and a typed letter on the empty table
		PrinterTable t = fdl.prtList.prtTable;
		StringBuilder typed = new StringBuilder();
		// Key and mouse events go straight to the table on the event thread; on an empty table
		// none of them may select a row, and the typed key must still reach other listeners.
		onEdt(() -> {
			t.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) { typed.append(e.getKeyChar()); }
			});
			long now = System.currentTimeMillis();
			t.processKeyEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
			t.processKeyEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
			t.processMouseEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, now, InputEvent.SHIFT_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			t.processKeyEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, 'x'));
			return null;
		});
		assertEquals(-1, t.getSelectedRow());
		assertEquals("x", typed.toString());
	}

	@Test
	public void addsPrintersAndRefusesEmptyAndRepeatedNames() throws Exception
	{
		FontDownloaderMainFrame fdl = start();
		JMenuBar mb = fdl.getFMenuBar();
		// Remove starts disabled because there is no printer to remove.
		assertFalse(mb.getMenu(2).getItem(1).isEnabled());

		addPrinter(fdl, "localhost", "first one");
		settle();
		assertEquals(1, rows(fdl));
		// The second column shows the generic printer type for the new printer.
		assertEquals("Generic (Port 9100)", fdl.prtList.prtTable.getValueAt(0, 1));
		assertEquals("first one", fdl.prtList.prtTable.getValueAt(0, 2));
		// The new printer is selected, and Remove and the first Download item become enabled.
		assertEquals(0, fdl.prtList.prtTable.getSelectedRow());
		assertTrue(mb.getMenu(2).getItem(1).isEnabled());
		assertTrue(mb.getMenu(0).getItem(0).isEnabled());

		// A blank name is refused and the add dialog stays open, so it is cancelled after the
		// message.
		addPrinter(fdl, "  ", "");
		assertEquals("The printer name field is empty", answer(JOptionPane.OK_OPTION));
		click(waitDialog(AddPrinterListDialog.class), "Cancel");

		// The same name again is refused, and the row count stays at one.
		addPrinter(fdl, "localhost", "again");
		assertEquals("The printer is already in the list", answer(JOptionPane.OK_OPTION));
		click(waitDialog(AddPrinterListDialog.class), "Cancel");
		settle();
		assertEquals(1, rows(fdl));
	}

	@Test
	public void sortsByCommentsOnAHeaderClick() throws Exception
	{
		FontDownloaderMainFrame fdl = start();
		addPrinter(fdl, "localhost", "b");
		addPrinter(fdl, "127.0.0.1", "a");
		addPrinter(fdl, "127.0.0.2", "c");
		settle();
		PrinterTable t = fdl.prtList.prtTable;
		// Clicks the header at the centre of the third column, the comments column.
		Runnable clickComments = () -> t.getTableHeader().dispatchEvent(new MouseEvent(t.getTableHeader(),
			MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, (int)t.getTableHeader().getHeaderRect(2).getCenterX(), 5, 1, false));

		edt(clickComments);
		assertEquals("127.0.0.1", t.getValueAt(0, 0));
		assertEquals("Comments(^)", t.getColumnModel().getColumn(2).getHeaderValue());
		// the selected printer stays selected
		assertEquals(2, t.getSelectedRow());

		// a removed printer stays removed when the table goes back to its unsorted order
		later(() -> fdl.getFMenuBar().getMenu(2).getItem(1).doClick());
		// Removes the selected printer, 127.0.0.2.
		answer(JOptionPane.YES_OPTION);
		settle();
		// A second click sorts descending, marked (v), which puts localhost, with comment b, ahead
		// of the one with a.
		edt(clickComments);
		assertEquals("localhost", t.getValueAt(0, 0));
		assertEquals("Comments(v)", t.getColumnModel().getColumn(2).getHeaderValue());
		// A third click restores the unsorted order and the plain header; two rows show that the
		// removed printer did not come back.
		edt(clickComments);
		assertEquals(2, rows(fdl));
		assertEquals("Comments", t.getColumnModel().getColumn(2).getHeaderValue());
	}

	@Test
	public void removesTheSelectedPrinterAfterConfirming() throws Exception
	{
		FontDownloaderMainFrame fdl = start();
		addPrinter(fdl, "localhost", "");
		addPrinter(fdl, "127.0.0.1", "");
		settle();
		JMenuBar mb = fdl.getFMenuBar();

		later(() -> mb.getMenu(2).getItem(1).doClick());
		// NO keeps both printers.
		answer(JOptionPane.NO_OPTION);
		settle();
		assertEquals(2, rows(fdl));

		later(() -> mb.getMenu(2).getItem(1).doClick());
		answer(JOptionPane.YES_OPTION);
		settle();
		assertEquals(1, rows(fdl));
		assertEquals("localhost", fdl.prtList.prtTable.getValueAt(0, 0));
		// With one printer left, Remove stays enabled.
		assertTrue(mb.getMenu(2).getItem(1).isEnabled());

		later(() -> mb.getMenu(2).getItem(1).doClick());
		answer(JOptionPane.YES_OPTION);
		settle();
		assertEquals(0, rows(fdl));
		// With no printers, Remove, the printer menu's sixth item and the first Download item are
		// all disabled.
		assertFalse(mb.getMenu(2).getItem(1).isEnabled());
		assertFalse(mb.getMenu(2).getItem(5).isEnabled());
		assertFalse(mb.getMenu(0).getItem(0).isEnabled());
	}

	@Test
	public void exitSavesPrintersAndSettingsForTheNextStart() throws Exception
	{
		FontDownloaderMainFrame fdl = start();
		addPrinter(fdl, "localhost", "the stand-in");
		settle();
		// A value put straight into the user defaults must also be saved on exit and come back as
		// CTimeOut.
		FontDownloaderMainFrame.userdefs.add("Timeout", Integer.valueOf(7));

		assertEquals("exit 0", exit(fdl));
		// Exit writes .fdlrc into the home folder.
		assertTrue(new File(home, ".fdlrc").isFile());

		FontDownloaderMainFrame again = start();
		assertEquals(1, rows(again));
		assertEquals("localhost", again.prtList.prtTable.getValueAt(0, 0));
		assertEquals("the stand-in", again.prtList.prtTable.getValueAt(0, 2));
		assertEquals(7, FontDownloaderMainFrame.CTimeOut);
		// The colon-separated translation path comes back as the platform default.
		assertEquals(XlatManager.GetPlatformDefaultPath(), again.getColonSeparatedPath());
	}

	@Test
	public void settingsFileKeepsWhatWasSaved() throws Exception
	{
		File f = new File(home, "defaults.txt");
		// An empty defaults object saves to a file that reads back with no entries.
		new UserDefaults().saveToTextFile(f.getPath(), false);
		assertEquals(0, UserDefaults.readFromTextFile(f.getPath()).size());

		UserDefaults ud = new UserDefaults();
		ud.add("quote", "say \"hi\"");
		ud.add("text", "\u00e9\u4e2d\u0416");
		ud.add("small", Double.valueOf(1.5e-7));
		DownloadProperties dp = new DownloadProperties();
		dp.fontpathstr = "/fonts/a.ttf";
		dp.cmapname = "UniJIS-UCS2-H";
		ud.add("fontset.b", new Object[] { dp });
		ud.saveToTextFile(f.getPath(), false);
		// A comment line goes before the saved text, so reading must skip it.
		Files.writeString(f.toPath(), "# a comment line\n" + Files.readString(f.toPath(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);

		UserDefaults back = UserDefaults.readFromTextFile(f.getPath());
		assertEquals("say \"hi\"", back.stringForKey("quote"));
		assertEquals("\u00e9\u4e2d\u0416", back.stringForKey("text"));
		assertEquals(Double.valueOf(1.5e-7), back.doubleForKey("small"));
		// A bundle's font comes back as a string that decode turns into DownloadProperties;
		// cmapfile, which was never set, reads as an empty string.
		DownloadProperties read = DownloadProperties.decode((String)back.arrayForKey("fontset.b")[0]);
		assertEquals("/fonts/a.ttf", read.fontpathstr);
		assertEquals("", read.cmapfile);
		assertEquals("UniJIS-UCS2-H", read.cmapname);
		// decode also reads the toString form of the object directly.
		assertEquals("/fonts/a.ttf", DownloadProperties.decode(dp.toString()).fontpathstr);
		assertEquals("UniJIS-UCS2-H", DownloadProperties.decode(dp.toString()).cmapname);

		// an array with a bad element is an error, not a shorter array
		Files.writeString(f.toPath(), "a = (1, =, 2);\n");
		assertNull(UserDefaults.readFromTextFile(f.getPath()));
	}
}
