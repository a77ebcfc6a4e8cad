import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * For tests against the printer stand-in: one stand-in a test class, reset with its disk formatted
 * before each test, and the program started in a fresh home folder with the printer localhost.
 */
class PrinterTestSupport extends GuiTestSupport
{
	static StandIn printer;
	FontDownloaderMainFrame fdl;
	File dir;

	@BeforeClass
	public static void startPrinter() throws Exception
	{
		printer = new StandIn();
	}

	@AfterClass
	public static void stopPrinter() throws Exception
	{
		printer.stop();
	}

	@Before
	public void startWithPrinter() throws Exception
	{
		// Resets the printer and formats its disk, so nothing one test downloaded is seen by the
		// next.
		printer.send("serverdict begin 0 exitserver (%disk0%) 0 1 devformat systemdict /quit get exec\n");
		dir = newHome();
		fdl = start();
		// Set after start(), replacing the 40 that SettingsTest sees there by default.
		FontDownloaderMainFrame.CTimeOut = 10;
		addPrinter(fdl, "localhost", "");
		settle();
	}
}
