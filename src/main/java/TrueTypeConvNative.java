/**
 * Declares the native method parseInfo, implemented outside Java, which takes a file name and a
 * String array.
 */
public class TrueTypeConvNative {

    public native int parseInfo( String filename, 
		String[] info );

}
