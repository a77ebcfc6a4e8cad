/*
 * Tests the Edit > Properties dialog and the About box, each test in a fresh home folder with a
 * newly started main frame. The properties test walks the timeout field and the translation table
 * path list through Apply, OK, Cancel, Reset and window closing, and checks
 * FontDownloaderMainFrame.CTimeOut, the stored Timeout default and XlatManager's path after each.
 * The key and click helpers feed events straight into the path list on the event thread and return
 * the selection that results.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

/**
 * Edit > Properties and Help > About.
 */
public class SettingsTest extends GuiTestSupport
{
	FontDownloaderMainFrame fdl;

	@Before
	public void setUp() throws Exception
	{
		newHome();
		fdl = start();
	}

	EditPropsDialog openProperties() throws Exception
	{
		later(() -> fdl.getFMenuBar().getMenu(1).getItem(1).doClick());
		return waitDialog(EditPropsDialog.class);
	}

	@Test
	public void editsTimeoutAndTranslationTablePaths() throws Exception
	{
		// Read before the dialog opens; on a fresh home the path list holds just this entry.
		String platform = XlatManager.GetPlatformDefaultPath();
		File other = Files.createTempDirectory("tables").toFile();
		EditPropsDialog d = openProperties();

		edt(() -> d.timeoutField.setText("abc"));
		click(d, "Apply");
		// The box's text is returned, and the bad value leaves the default timeout of 40 as it
		// was.
		assertEquals("The timeout value is not a valid integer", answer(JOptionPane.OK_OPTION));
		assertEquals(40, FontDownloaderMainFrame.CTimeOut);

		edt(() -> d.timeoutField.setText("12"));
		click(d, "Add");
		EditPropsDialog.AddPathDialog add = waitDialog(EditPropsDialog.AddPathDialog.class);
		edt(() -> add.newPath.setText(other.getPath()));
		click(add, "OK");
		settle();
		assertEquals(2, d.defListModel.size());

		// move the new path up, then down again, then remove it
		click(d, "Up");
		settle();
		// The added path is compared in canonical form, so a temp folder reached through a link
		// still matches.
		assertEquals(other.getCanonicalPath(), d.defListModel.get(0));
		click(d, "Down");
		settle();
		assertEquals(platform, d.defListModel.get(0));
		// The selection follows the moved path back down to row 1.
		assertEquals(1, d.pathList.getSelectedIndex());
		click(d, "Apply");
		settle();
		assertEquals(12, FontDownloaderMainFrame.CTimeOut);
		assertEquals(Long.valueOf(12), FontDownloaderMainFrame.userdefs.longForKey("Timeout"));
		// Apply stores the timeout both in CTimeOut and as a Long under Timeout, and joins the
		// paths with ":" in list order.
		assertEquals(platform + ":" + other.getCanonicalPath(), XlatManager.GetPath());

		click(d, "Remove");
		settle();
		assertEquals(1, d.defListModel.size());
		click(d, "OK");
		settle();
		assertFalse(d.isShowing());
		// OK applies the list after Remove, so only the platform path is left.
		assertEquals(platform, XlatManager.GetPath());

		// Reset gives the platform default alone; Cancel keeps what OK stored
		EditPropsDialog again = openProperties();
		edt(() -> again.defListModel.set(0, other.getPath()));
		click(again, "Reset");
		settle();
		assertEquals(1, again.defListModel.size());
		assertEquals(platform, again.defListModel.get(0));
		edt(() -> again.timeoutField.setText("99"));
		click(again, "Cancel");
		settle();
		// Cancel drops the 99 and leaves the 12 stored by Apply.
		assertEquals(12, FontDownloaderMainFrame.CTimeOut);

		// closing the window leaves no second copy of the paths for the next opening
		EditPropsDialog closed = openProperties();
		edt(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
		settle();
		assertEquals(1, openProperties().defListModel.size());
	}

	/** A key press straight into the list, on the event thread, so that an exception fails the test. */
	static int[] key(FontDownloaderList l, int modifiers, int code) throws Exception
	{
		return onEdt(() -> {
			// The event goes to processKeyEvent directly, so an exception thrown there surfaces on
			// this call.
			l.processKeyEvent(new KeyEvent(l, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
			return l.getSelectedIndices();
		});
	}

	/** A click on the list's first row, the same way. */
	static int[] click(FontDownloaderList l, int modifiers) throws Exception
	{
		return onEdt(() -> {
			// Press, release and click at (5,5), inside the first row, with click count 1 and the
			// first button.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				l.processMouseEvent(new MouseEvent(l, id, System.currentTimeMillis(), modifiers, 5, 5, 1, false, MouseEvent.BUTTON1));
			return l.getSelectedIndices();
		});
	}

	@Test
	public void shiftKeysAndShiftClickWorkWithNoPathSelected() throws Exception
	{
		EditPropsDialog d = openProperties();
		FontDownloaderList l = d.pathList;
		int ctrl = InputEvent.CTRL_DOWN_MASK, shift = InputEvent.SHIFT_DOWN_MASK;
		// A Ctrl key press comes first, as it would before a user's Ctrl-click.
		key(l, ctrl, KeyEvent.VK_CONTROL);

		// Ctrl-click takes the only path out of the selection; Shift+End then selects it again
		assertEquals(0, click(l, ctrl).length);
		assertEquals(1, key(l, shift, KeyEvent.VK_END).length);
		assertEquals(0, click(l, ctrl).length);
		// Shift+Home with nothing selected leaves the selection empty, but the Shift-click after
		// it selects the row.
		assertEquals(0, key(l, shift, KeyEvent.VK_HOME).length);
		assertEquals(1, click(l, shift).length);
		click(d, "Cancel");
	}

	@Test
	public void aboutShowsBuildAndCompileDate() throws Exception
	{
		later(() -> fdl.getFMenuBar().getMenu(3).getItem(0).doClick());
		settle();
		assertTrue(fdl.aboutListener.aboutBox.isShowing());
		// The date must look like a three-letter month, a day padded to two places by a space, and
		// a four-digit year.
		assertEquals("1", fdlVersion.build());
		assertTrue(fdlVersion.date(), fdlVersion.date().matches("[A-Z][a-z]{2} [ 0-9][0-9] [0-9]{4}"));
		// The canvas paints into an offscreen 350 by 180 image, so an exception while painting
		// fails the test.
		edt(() -> fdl.aboutListener.fdlCanvas.paint(new BufferedImage(350, 180, BufferedImage.TYPE_INT_RGB).getGraphics()));
		edt(() -> fdl.aboutListener.aboutBox.setVisible(false));
	}
}
