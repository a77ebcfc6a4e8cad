/**
 * Declares two static native methods returning strings, implemented in a native library.
 */
public class fdlVersion{
	public native static String build();
	public native static String date();
}
