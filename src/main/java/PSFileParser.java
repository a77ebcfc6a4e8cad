/**
 * Declares three native methods, each taking a base directory and a font-name array and returning
 * an int.
 */
public class PSFileParser {
    public native int parseFile(String baseDirectory, String fontName[]);
    public static native int parseCID(String baseDirectory, String fontName[]);
    public static native int parseCMap(String baseDirectory, String fontName[]);
}
