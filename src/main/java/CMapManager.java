import java.io.File;
import java.util.TreeSet;

/**
 * The CMap folders of the downloader: a colon-separated list of folders that hold CMap files.
 */
public class CMapManager
{
	/**
	 * Name of the environment variable that may hold the CMap folders.
	 */
	public static final String CMAP_PATH_VARIABLE = "FDL_CMAPPATH";

	String[] folders;

	public CMapManager(String path)
	{
		folders = path.split(":");
	}

	/**
	 * The names of the CMaps in the folders, sorted; a CMap's name is its file name.
	 */
	public String[] getCMapNames()
	{
		// A TreeSet keeps names sorted and lists a name found in several folders only once.
		TreeSet names = new TreeSet();
		for (int i = 0; i < folders.length; i++)
		{
			File[] files = new File(folders[i]).listFiles();
			// listFiles gives null for a folder that is missing or unreadable; such a folder is
			// skipped.
			for (int j = 0; files != null && j < files.length; j++)
			{
				if (files[j].isFile())
					names.add(files[j].getName());
			}
		}
		return (String[])names.toArray(new String[0]);
	}

	/**
	 * Returns the CMap folders, colon-separated, from the environment, or null when unset.
	 */
	public static String GetEnvCMapPath()
	{
		return System.getenv(CMAP_PATH_VARIABLE);
	}
}
