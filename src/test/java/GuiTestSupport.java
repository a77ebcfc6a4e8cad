import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as a user does, in a home folder of its own, and works its windows from the
 * test thread: actions that may open a modal dialog run later on the event thread, and the test
 * then waits for that dialog.
 */
class GuiTestSupport
{
	/** A fresh home folder, so that ~/.fdlrc starts out missing. */
	static File newHome() throws Exception
	{
		File home = Files.createTempDirectory("fdlhome").toFile();
		// The program then reads and writes its settings in this temporary folder.
		System.setProperty("user.home", home.getPath());
		return home;
	}

	/** Runs FontDownloaderMainFrame.main and returns the frame it shows. */
	static FontDownloaderMainFrame start() throws Exception
	{
		// Frames from an earlier start are disposed, so that the lookup below finds only the new
		// one.
		for (Frame f : Frame.getFrames())
			f.dispose();
		// Waits until main has run before the frame is looked up.
		SwingUtilities.invokeAndWait(() -> FontDownloaderMainFrame.main(new String[0]));
		return onEdt(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof FontDownloaderMainFrame && f.isShowing())
					return (FontDownloaderMainFrame)f;
			return null;
		});
	}

	/** Printer > Add: a printer with its comments, through the add dialog. */
	static void addPrinter(FontDownloaderMainFrame fdl, String name, String comments) throws Exception
	{
		later(() -> fdl.getFMenuBar().getMenu(2).getItem(0).doClick());
		AddPrinterListDialog d = waitDialog(AddPrinterListDialog.class);
		edt(() -> {
			d.nameField.setText(name);
			d.commentField.setText(comments);
		});
		click(d, "Add");
	}

	/**
	 * Download > Exit, which saves ~/.fdlrc and ends the program; the test's JVM stays, and the
	 * exit status is returned as "exit N".
	 */
	static String exit(FontDownloaderMainFrame fdl) throws Exception
	{
		// Turns System.exit into an exception that carries its status; every other permission
		// check passes.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(java.security.Permission p) {}
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Runs on the event thread and waits, so that the exit's exception is caught within
			// the same task.
			return onEdt(() -> {
				try {
					fdl.getFMenuBar().getMenu(0).getItem(3).doClick();
				} catch (SecurityException e) {
					return e.getMessage();
				}
				return null;
			});
		} finally {
			// Removed again, so that a later exit is not intercepted outside this method.
			System.setSecurityManager(null);
		}
	}

	/** Properties of the download list's entry: sets its destination and clicks OK. */
	static void setDestination(DownloadFontDialog d, int index, int destination) throws Exception
	{
		edt(() -> {
			d.fontList.setSelectedIndex(index);
			// Sets the dialog's selection count as a user's click would, so that Properties works
			// on this entry.
			d.SetSelectedCount(1);
		});
		later(() -> d.propertiesButton.doClick());
		DownloadPropertiesDialog p = waitDialog(DownloadPropertiesDialog.class);
		edt(() -> {
			(destination == DownloadProperties.DEST_RAM ? p.ramButton
				: destination == DownloadProperties.DEST_DISK ? p.diskButton : p.diskOrRamButton).setSelected(true);
			p.okButton.doClick();
		});
	}

	/** Waits up to 30 seconds until the condition holds on the event thread. */
	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// 300 tries at 100 ms each gives the 30 seconds.
		for (int i = 0; i < 300; i++) {
			if (onEdt(condition))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	static <T> T onEdt(Callable<T> c) throws Exception
	{
		// invokeAndWait can't be called from the event thread, so the callable runs directly.
		if (SwingUtilities.isEventDispatchThread())
			return c.call();
		AtomicReference<T> res = new AtomicReference<T>();
		AtomicReference<Exception> err = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				res.set(c.call());
			} catch (Exception e) {
				err.set(e);
			}
		});
		// An exception from the callable is thrown again on the calling thread.
		if (err.get() != null)
			throw err.get();
		return res.get();
	}

	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs r on the event thread without waiting, for actions that open a modal dialog. */
	static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	/** Waits for a showing dialog of the given class (JDialog for any) and returns it. */
	static <T extends JDialog> T waitDialog(Class<T> type) throws Exception
	{
		// 200 tries at 50 ms each, about 10 seconds.
		for (int i = 0; i < 200; i++) {
			T d = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing() && (type != JDialog.class || find(w, JOptionPane.class) != null))
						return type.cast(w);
				return null;
			});
			if (d != null)
				return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " came up");
	}

	/** Waits for a message or confirm dialog, answers it with value and returns its message. */
	static String answer(int value) throws Exception
	{
		JDialog d = waitDialog(JDialog.class);
		return onEdt(() -> {
			JOptionPane pane = find(d, JOptionPane.class);
			// Setting the value closes the option pane's dialog with that answer.
			pane.setValue(Integer.valueOf(value));
			return String.valueOf(pane.getMessage());
		});
	}

	static <T> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component k : ((Container)c).getComponents()) {
				T t = find(k, type);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Clicks the button or menu item labelled text inside c, on the event thread, without waiting. */
	static void click(Container c, String text) throws Exception
	{
		AbstractButton b = onEdt(() -> button(c, text));
		if (b == null)
			throw new AssertionError("no button " + text);
		// Clicked later, as the button may open a modal dialog.
		later(() -> b.doClick());
	}

	static AbstractButton button(Component c, String text)
	{
		if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()))
			return (AbstractButton)c;
		// A JMenu keeps its items in its popup, so they are reached through getMenuComponents, not
		// getComponents.
		Component[] kids = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu)c).getMenuComponents()
			: c instanceof Container ? ((Container)c).getComponents() : new Component[0];
		for (Component k : kids) {
			AbstractButton b = button(k, text);
			if (b != null)
				return b;
		}
		return null;
	}

	/** Waits until every event queued so far has been handled. */
	static void settle() throws Exception
	{
		// Two round trips: the second also covers events that were queued while the first batch
		// ran.
		edt(() -> {});
		edt(() -> {});
	}
}
