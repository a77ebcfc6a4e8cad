import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The printer stand-in of stubs/printer, started for a test class with a disk and a pages folder
 * of its own, and a way to send it PostScript straight, to set the printer up as a test needs.
 */
class StandIn
{
	Process process;
	File disk, pages;

	StandIn() throws Exception
	{
		File dir = Files.createTempDirectory("printer").toFile();
		disk = new File(dir, "disk0");
		pages = new File(dir, "pages");
		File log = new File(dir, "log");
		process = new ProcessBuilder("python3", "stubs/printer/printer.py", "--disk", disk.getPath(),
			"--pages", pages.getPath()).redirectErrorStream(true).redirectOutput(log).start();
		// Polls up to 100 times at 100 ms, about 10 seconds, for the "listening" line.
		for (int i = 0; i < 100 && !Files.readString(log.toPath()).startsWith("listening"); i++)
			Thread.sleep(100);
		if (!Files.readString(log.toPath()).startsWith("listening"))
			throw new IllegalStateException("the printer stand-in did not start: " + Files.readString(log.toPath()));
	}

	/** Sends one job and returns what the printer answers. */
	String send(String postscript) throws Exception
	{
		try (Socket s = new Socket("localhost", 9100)) {
			OutputStream out = s.getOutputStream();
			// ISO-8859-1 turns each char into exactly one byte.
			out.write(postscript.getBytes(StandardCharsets.ISO_8859_1));
			// Closing the output ends the job, so the printer answers and closes; readAllBytes
			// reads until it does.
			s.shutdownOutput();
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	/** The pages printed so far, oldest first. */
	File[] pages()
	{
		File[] f = pages.listFiles();
		if (f == null)
			return new File[0];
		// Sorted by name, so "oldest first" only holds while the names sort in print order.
		java.util.Arrays.sort(f);
		return f;
	}

	/** Stops it and waits until it is gone, so that the next test class finds port 9100 free. */
	void stop() throws Exception
	{
		process.destroy();
		// Waiting makes sure port 9100 is free for the next test class.
		process.waitFor();
	}
}
