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
	 * Returns the CMap folders, colon-separated, from the environment, or null when unset.
	 */
	public static String GetEnvCMapPath()
	{
		return System.getenv(CMAP_PATH_VARIABLE);
	}
}
