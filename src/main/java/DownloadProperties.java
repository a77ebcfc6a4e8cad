import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * One download's settings, stored as a single ";"-separated string by toString and read back by
 * decode.
 */
public class DownloadProperties implements Serializable {

  // Destination code for Download Destination.
  public static final int DEST_RAM = 1;
  public static final int DEST_DISK = 2;
  public static final int DEST_DISK_OR_RAM = 3;

  // Conversion code for Conversion Method
  public static final int CONV_AUTOMATIC = 0;
  public static final int CONV_TYPE42 = 1;
  public static final int CONV_CID = 2;

  // cmapstate 
  public static final int CMAP_STATE_NOTSELECTED =0;
  public static final int CMAP_STATE_CUSTOM =1;
  public static final int CMAP_STATE_STANDARD =2;

  /**
   * Field order must match toString exactly. Every token is required: a missing token throws
   * NoSuchElementException and a bad number throws NumberFormatException, except includeCMap,
   * which falls back to 0.
   */
  public static DownloadProperties decode(String encoded) {
    StringTokenizer tok = new StringTokenizer(encoded, ";");
    DownloadProperties dp = new DownloadProperties();
    // The leading quote that toString writes is dropped.
    dp.fontpathstr = tok.nextToken().replaceFirst("^\"", "");
    // Integer.decode also accepts hex ("0x...") and octal (leading 0) forms; trim removes the
    // space toString puts after each ";".
    dp.encodingID=Integer.decode(tok.nextToken().trim()).intValue();
    dp.destination=Integer.decode(tok.nextToken().trim()).intValue();
    //fall back to 0 if the value can't be read
    try {
       dp.includeCMap=Integer.decode(tok.nextToken().trim()).intValue();
    }catch(Exception e) {
       dp.includeCMap=0; 
    }
    dp.cmapfile = tok.nextToken().trim();
    dp.conversion = Integer.decode(tok.nextToken().trim()).intValue();
    dp.cmapstate = Integer.decode(tok.nextToken().trim()).intValue();
    // The space and the trailing quote that toString writes around the last field are dropped.
    dp.cmapname = tok.nextToken().replaceFirst("\"$", "").trim();
    return dp;
  }

  public String fontpathstr;
  /**
   * filetype is never written by toString nor read by decode, so it does not survive a save and
   * reload.
   */
  public int encodingID = 1100;
  public int destination = DownloadProperties.DEST_RAM;

  public int includeCMap = 0;
  public int filetype = -1;

  //filename string for the chosen cmap 
  public String cmapfile = "";

  // Conversion method 
  public int conversion = CONV_AUTOMATIC; 
 
  //either standard or a custom file
  public int cmapstate=CMAP_STATE_NOTSELECTED;

  //if cmapstate is standard, then name of the cmap
  public String cmapname ="";
 
  /**
   * Produces e.g. "\"path; 1100; 1; 0; ; 0; 0; \"": the value is wrapped in quotes, and empty cmap
   * fields leave adjacent separators.
   */
  public String toString()
  {
    // convert all the preferences to a single string (Ready to save)
    String outstr = new String("\"" + fontpathstr );
    outstr += ("; " + encodingID);
    outstr += ("; " + destination);
    outstr += ("; " + includeCMap);
    outstr += ("; " + cmapfile);
    outstr += ("; " + conversion);
    outstr += ("; " + cmapstate);
    outstr += ("; " + cmapname);
    outstr += ("\"");

    return outstr;  // The string now contains all our prefs,
                   // separated by ";"

  }
  
}
