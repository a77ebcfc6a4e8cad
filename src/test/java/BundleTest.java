/*
 * Drives the font-bundle dialogs through the menus as a user would. The first test adds a bundle,
 * fills it in the bundle editor, then clones, renames and removes bundles, and checks the user
 * defaults, also after an exit and a new start. The second test fills a bundle and downloads it
 * through the bundle download dialog, then counts the fonts the printer lists in RAM. The helpers
 * open each dialog with later and then wait for it, since a dialog that blocks would otherwise
 * stall the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Editing font bundles in Edit > Font Bundle, and Download > Font Bundle.
 */
public class BundleTest extends PrinterTestSupport
{

	DownloadFontSetDialog openBundles() throws Exception
	{
		// The first item of the second menu opens the bundle list; it runs later because the
		// dialog blocks until it is closed.
		later(() -> fdl.getFMenuBar().getMenu(1).getItem(0).doClick());
		return waitDialog(DownloadFontSetDialog.class);
	}

	EditBundleDialog edit(DownloadFontSetDialog d, int row) throws Exception
	{
		// The row is selected on the event thread and waited for, so the Edit click queued next
		// sees that selection.
		edt(() -> d.fontbundleList.setRowSelectionInterval(row, row));
		later(() -> d.editFontButton.doClick());
		return waitDialog(EditBundleDialog.class);
	}

	void rename(DownloadFontSetDialog d, String name) throws Exception
	{
		later(() -> d.renameFontButton.doClick());
		// On a refused name a message box comes up and the rename dialog stays open, so callers
		// answer the box and cancel that dialog themselves.
		DownloadFontSetDialog.RenameFontDialog r = waitDialog(DownloadFontSetDialog.RenameFontDialog.class);
		edt(() -> r.newField.setText(name));
		click(r, "OK");
	}

	static Object[] bundle(String name)
	{
		// Uses the same key that EditBundleDialog.accept writes; the test expects null for a name
		// with no stored bundle.
		return FontDownloaderMainFrame.userdefs.arrayForKey("fontset." + name);
	}

	@Test
	public void editsBundlesAndCancelUndoesChanges() throws Exception
	{
		DownloadFontSetDialog d = openBundles();
		click(d, "Add");
		EditBundleDialog e = edit(d, 0);
		edt(() -> {
			e.addFile(DownloadTest.TRUETYPE.getPath());
			e.addFile(DownloadTest.TYPE1.getPath());
		});
		// The second entry goes to disk, so the checks after OK and after Cancel can see whether
		// that destination was kept.
		setDestination(e, 1, DownloadProperties.DEST_DISK);
		click(e, "OK");
		settle();
		// accept writes the font count into the second column as a string, so two fonts read as
		// "2".
		assertEquals("2", d.sortableModel.getValueAt(0, 1));

		click(d, "Clone");
		settle();
		// Clone names the copy by putting "Copy of " before the source bundle's name.
		assertEquals("Copy of New Bundle", d.sortableModel.getValueAt(1, 0));
		rename(d, " ");
		assertEquals("New name field is empty", answer(JOptionPane.OK_OPTION));
		click(waitDialog(DownloadFontSetDialog.RenameFontDialog.class), "Cancel");
		// The name is refused as a duplicate although only its case differs from "New Bundle", so
		// the name check ignores case.
		rename(d, "new bundle");
		assertEquals("'new bundle' already exists", answer(JOptionPane.OK_OPTION));
		click(waitDialog(DownloadFontSetDialog.RenameFontDialog.class), "Cancel");
		rename(d, "Fonts B");
		settle();
		assertEquals("Fonts B", d.sortableModel.getValueAt(1, 0));

		edt(() -> d.fontbundleList.setRowSelectionInterval(0, 0));
		click(d, "Remove");
		// YES confirms the removal of the first bundle, which leaves only the renamed clone.
		answer(JOptionPane.YES_OPTION);
		click(d, "OK");
		settle();
		assertEquals(Arrays.asList("Fonts B"), Arrays.asList(FontDownloaderMainFrame.userdefs.arrayForKey("FontsetList")));
		assertEquals(DownloadProperties.DEST_DISK, ((DownloadProperties)bundle("Fonts B")[1]).destination);

		// Cancel in the editor keeps the fonts; Cancel of the list undoes the new bundle
		DownloadFontSetDialog again = openBundles();
		EditBundleDialog e2 = edit(again, 0);
		// These edits change only the editor's copies of the fonts, so after Cancel the stored
		// bundle must still hold two fonts with the disk destination.
		setDestination(e2, 1, DownloadProperties.DEST_RAM);
		edt(() -> e2.removeButton.doClick());
		click(e2, "Cancel");
		click(again, "Add");
		click(again, "Cancel");
		settle();
		assertEquals(2, bundle("Fonts B").length);
		assertEquals(DownloadProperties.DEST_DISK, ((DownloadProperties)bundle("Fonts B")[1]).destination);
		assertNull(bundle("New Bundle"));
		assertEquals(1, FontDownloaderMainFrame.userdefs.arrayForKey("FontsetList").length);

		// Exit saves the defaults to the settings file, and start runs main again, so the bundle
		// must be read back from that file.
		assertEquals("exit 0", exit(fdl));
		start();
		assertEquals("Fonts B", FontDownloaderMainFrame.userdefs.arrayForKey("FontsetList")[0]);
		assertEquals(DownloadTest.TYPE1.getPath(), ((DownloadProperties)bundle("Fonts B")[1]).fontpathstr);
	}

	@Test
	public void downloadsTheFontsOfABundle() throws Exception
	{
		DownloadFontSetDialog d = openBundles();
		click(d, "Add");
		EditBundleDialog e = edit(d, 0);
		edt(() -> {
			e.addFile(DownloadTest.TRUETYPE.getPath());
			e.addFile(DownloadTest.TYPE1.getPath());
		});
		click(e, "OK");
		click(d, "OK");

		// The second item of the first menu opens the bundle download dialog, which lists the
		// saved bundle with its count.
		later(() -> fdl.getFMenuBar().getMenu(0).getItem(1).doClick());
		DownloadFontBundle b = waitDialog(DownloadFontBundle.class);
		assertEquals("2", b.sortableModel.getValueAt(0, 1));
		// The status is blanked first so that the wait below ends only on the status this download
		// sets.
		edt(() -> fdl.statusPanel.displayStatus(" "));
		click(b, "Download");
		waitFor(() -> !fdl.statusPanel.statusText.getText().equals(" "));
		assertEquals("2 Font(s) Downloaded", fdl.statusPanel.statusText.getText());
		int found = 0;
		// No destination was set in the editor, and both fonts are expected in RAM.
		for (FontInfo f : fdl.prtProps.allFonts)
			if ((f.name.equals("DejaVuSans") || f.name.equals("NimbusSans-Regular")) && f.where == FontInfo.RAM)
				found++;
		assertEquals(2, found);
	}
}
