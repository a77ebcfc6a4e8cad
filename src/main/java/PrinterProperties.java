/*
 * Holds the properties of one printer and passes printer operations to native methods. Most
 * operations send printerName and the exit server password to a native call, which answers with a
 * string whose first character marks success: '+' followed by a payload, or any other character
 * followed by an error number. getAllProperties and CheckAndParse parse a '+' payload with
 * StringParser into propsArray, and ArrayToProps copies its fourteen slots into typed fields that
 * the getters read. Any other reply fills errorMsg from getErrorMessage. getMessage loads the
 * ResourceStrings bundle on first use, and most of the static s strings are looked up through it
 * when the class is initialized.
 */
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * A Class that abstracts the I/O link
 * between a host and a PS printer.
 */
public class PrinterProperties {

    /**
     * Loaded by the first getMessage call. Static fields initialize in textual order, so this null
     * initializer runs before the s1 to s29 lookups below and the bundle loaded for them is kept.
     */
    static ResourceBundle bundle = null;

    String printerName;
    String productinfo;
    String truetype;
    String psversion;
    String pslanglvl;
    /**
     * Parsed from propsArray slot 5. getTotalRam scales it for display.
     */
    int totalram;
    String freeram;
    String type11Fonts;
    /**
     * Stays -1, as set by the constructor, until ArrayToProps stores the parsed value from slot 7.
     */
    int numdisks;
    int disksize;
    int freedisk;
    String totalpages;

    DownloadProperties downloadProps;
    FontInfo[] allFonts;
    String[] CIDFontArray;
    String[] CMAPArray;
    String statusStr;
    /**
     * The last parsed '+' payload. ArrayToProps reads slots 0 to 13 in a fixed order, so the
     * payload must have at least fourteen entries.
     */
    Object[] propsArray;
    /**
     * Set only when a reply is not a '+' reply. A later successful call leaves the old text in
     * place.
     */
    String errorMsg;
    /**
     * Sent with formatDisk and resetPrinter. It is "0" until setExitServerPasswd replaces it.
     */
    String exitserverpasswd;
    int curr;

    public static String US_LETTER_PAPERSIZE_STR = "US Letter";
    public static String US_LEGAL_PAPERSIZE_STR = "US Legal";
    public static String A4_PAPERSIZE_STR = "A4";

    /**
     * printSampleFont compares its papertype with these indices. Any value other than the letter
     * or legal index gets the A4 page size.
     */
    public static int US_LETTER_PAPERSIZE_INDEX = 0;
    public static int US_LEGAL_PAPERSIZE_INDEX = 1;
    public static int A4_PAPERSIZE_INDEX = 2;

    // radix for generating sample text
    public static int DEC_RADIX = 0;
    public static int HEX_RADIX = 1;

    public static final int FTYPE_TRUETYPE    = 0;
    public static final int FTYPE_TYPE1_ASCII = 1;
    public static final int FTYPE_TYPE1_BIN   = 2;
    public static final int FTYPE_TYPE42      = 3;
    public static final int FTYPE_CID         = 4;
    public static final int FTYPE_CMAP        = 5;

    FontDownloaderMainFrame parent;

    // any time something like s# appears in code is a hint that
    // the real text is in properties
    public static final String s1 = PrinterProperties.getMessage("printerproperties.connecting_to_a_printer_dot_");
    public static final String s2 = PrinterProperties.getMessage("printerproperties.removing_from_ram:");
    public static final String s3 = PrinterProperties.getMessage("printerproperties.removing_from_the_disk:");
    public static final String s4 = PrinterProperties.getMessage("printerproperties.reading_properties_dot_");
    public static final String s5 = PrinterProperties.getMessage("printerproperties.resetting_dot_");
    public static final String s6 = PrinterProperties.getMessage("printerproperties.removing_a_cid_font:");
    public static final String s7 = PrinterProperties.getMessage("printerproperties.removing_a_cmap_file:");
    public static final String s8 = PrinterProperties.getMessage("printerproperties.updating_the_list_of_fonts_dot_");
    public static final String s9 = PrinterProperties.getMessage("printerproperties.converting_to_postscript_and_downlolading:_%s");
    public static final String s10 = PrinterProperties.getMessage("printerproperties.(file_%d_of_%d)");
    /**
     * The only s string that is a literal rather than a bundle lookup.
     */
    public static final String s11 = ".";
    public static final String s12 = PrinterProperties.getMessage("printerproperties.converting_to_cid_and_downlolading:_%s");
    public static final String s13 = PrinterProperties.getMessage("printerproperties.downloading:_%s");
    public static final String s14 = PrinterProperties.getMessage("printerproperties.downloading_cid:_%s");
    public static final String s15 = PrinterProperties.getMessage("printerproperties.downloading_cmap:_%s");
    public static final String s16 = PrinterProperties.getMessage("printerproperties.error_creating_temporary_file");
    public static final String s17 = PrinterProperties.getMessage("printerproperties.error_#_%d_occured_new_line_");
    public static final String s18 = PrinterProperties.getMessage("printerproperties.error_converting_a_truetype_font_to_postscript_dot__error_code:_%d_dot__new_line_");
    public static final String s19 = PrinterProperties.getMessage("printerproperties.using_cmap:");
    public static final String s20 = PrinterProperties.getMessage("printerproperties.system_error_(cmaperror)_'%s';_file:_'%s',_line:_%d_dot__new_line_");
    public static final String s21 = PrinterProperties.getMessage("printerproperties.error_converting_a_truetype_font_to_cid_dot__error_code:_%d_(%s)_dot__new_line_");

    public static final String s22 = PrinterProperties.getMessage("printerproperties.'name'_or_'head'_table_is_missing");
    public static final String s23 = PrinterProperties.getMessage("printerproperties.truetype_font_does_not_have_a_postscript_name_defined_in_the_'name'_table");
    public static final String s24 = PrinterProperties.getMessage("printerproperties.cmap_file_does_not_define_any_mappings");
    public static final String s25 = PrinterProperties.getMessage("printerproperties.bogus_cmap_file");
    public static final String s26 = PrinterProperties.getMessage("printerproperties.truetype_'cmap'_file_could_not_be_used");
    public static final String s27 = PrinterProperties.getMessage("printerproperties.one_of_the_truetype_tables_is_too_big");
    public static final String s28 = PrinterProperties.getMessage("printerproperties.unknown_error");
    public static final String s29 = PrinterProperties.getMessage("printerproperties.no_error");

    /**
     * Starts with password "0" and numdisks -1. No printer data is read until getAllProperties or
     * CheckAndParse runs.
     */
    public PrinterProperties(String printername, FontDownloaderMainFrame p) {
	printerName = printername;
	exitserverpasswd = "0";
	numdisks = -1;
	parent = p;
    }

    //verify the whole array
    String[] ArrayCheckAndAssign(Object obj) {
	// Returns the elements as a String array, or null if obj is not an array or if any element is
	// not a String. One bad element therefore discards the whole list.
	Object val1;
	if(obj.getClass().isArray()) {
	    int n = ((Object[]) obj).length, i;
	    String[] ret = new String[n];
            for (i = 0; i < n; i++) {
		val1 = ((Object[]) obj)[i];
		if (!(val1 instanceof String))
		    return null;
		ret[i] = (String)val1;
            }
            return ret;
        }
	return null;
    }

    /**
     * Copies propsArray slots 0 to 13 into fields: versions and flags as strings, the RAM, disk
     * count and disk sizes as ints, then the font, CID font and CMap lists. Integer.parseInt
     * throws NumberFormatException when a numeric slot is missing or not a String, because
     * StringCheckAndAssign then yields null.
     */
    void ArrayToProps() {
	psversion = StringCheckAndAssign(propsArray[0]);
	productinfo = StringCheckAndAssign(propsArray[1]);
	pslanglvl = StringCheckAndAssign(propsArray[2]);
	truetype = StringCheckAndAssign(propsArray[3]);
	type11Fonts = StringCheckAndAssign(propsArray[4]);
	totalram = Integer.parseInt(StringCheckAndAssign(propsArray[5]));
	freeram = StringCheckAndAssign(propsArray[6]);
	numdisks = Integer.parseInt(StringCheckAndAssign(propsArray[7]));
	disksize = Integer.parseInt(StringCheckAndAssign(propsArray[8]));
	freedisk = Integer.parseInt(StringCheckAndAssign(propsArray[9]));
	totalpages = StringCheckAndAssign(propsArray[10]);
	allFonts = FontInfoCheckAndAssign(propsArray[11]);
	CIDFontArray = ArrayCheckAndAssign(propsArray[12]);
	CMAPArray = ArrayCheckAndAssign(propsArray[13]);

	// Sorting first puts duplicate names next to each other, so the filter below keeps the entry
	// that sorts first for each of the two names.
	Arrays.sort(allFonts, new FontInfoComparator());

	// LaserWriter 8500: keep only the first Symbol and ZapfDingbats entries
	if (productinfo.compareTo("LaserWriter 8500") == 0) {
	    boolean zapfDingbatsSeen = false;
	    boolean symbolSeen = false;
	    int n = allFonts.length;
	    Vector<Object> v = new Vector<Object>(n);
	    for (int i = 0; i < n; i++) {
		if (allFonts[i].name.compareTo("Symbol") == 0) {
		    if (!symbolSeen)
			v.add(allFonts[i]);
		    symbolSeen = true;
		} else if (allFonts[i].name.compareTo("ZapfDingbats") == 0) {
		    if (!zapfDingbatsSeen)
			v.add(allFonts[i]);
		    zapfDingbatsSeen = true;
		} else
		    v.add(allFonts[i]);
	    }
	    // Vector.toArray returns Object[], so each element is cast back into a new FontInfo array.
	    Object[] kept = v.toArray();
	    allFonts = new FontInfo[kept.length];
	    for (int i = 0; i < kept.length; i++)
		allFonts[i] = (FontInfo)kept[i];
	}
    }

    /**
     * Shared reply parser for calls such as formatDisk. A null or empty reply is treated as "-8",
     * so it becomes error number 8, the internal-error message. A reply of "-3" gives number 3,
     * the connection message. Returns 0 on success and -1 on error.
     */
    int CheckAndParse(String s) {
	if (s == null || s.length() == 0) {
	    s = "-8";
	}
	if (s.charAt(0) == '+') {
	    // It's not an error
	    propsArray = StringParser.parseString(s.substring(1));
	    ArrayToProps();
	    return 0;
	} else {
	    // Error
	    errorMsg = getMessage("printerproperties.tcp/ip_printer_driver_error:") + getErrorMessage(new Integer(s.substring(1)).intValue());
	    return -1;
	}
    }

    /**
     * Downloads fonts to a PostScript printer.
     *
     * @param progressObj A ProgressMonitorDialog object.
     */
    native String Download(String printer, String passwd, DownloadProperties[] downloads, String path, ProgressMonitorDialog progressObj);

    /**
     * Read through getDownloadProgress.
     */
    native int DownloadProgress();

    /**
     * Each entry must be a three-element array of Strings. The second and third are parsed as ints
     * for the FontInfo constructor. A malformed entry returns null for the whole list, and a
     * non-array obj also prints a message to stderr.
     */
    FontInfo[] FontInfoCheckAndAssign(Object obj) {
	Object entry, val1, val2, val3;
	if(obj.getClass().isArray()) {
	    int n = ((Object[]) obj).length, i;
	    FontInfo[] ret = new FontInfo[n];
	    for (i = 0; i < n; i++) {
		entry = ((Object[]) obj)[i];
		if (!entry.getClass().isArray()) {
		    return null;
		}
		if (((Object[]) entry).length != 3)
		    return null;
		val1 = ((Object[]) entry)[0];
		val2 = ((Object[]) entry)[1];
		val3 = ((Object[]) entry)[2];
		
		if (!(val1 instanceof String) || !(val2 instanceof String)
		    || !(val3 instanceof String))
		    return null;
		ret[i] = new FontInfo((String)val1, Integer.parseInt((String)val2),
				      Integer.parseInt((String)val3));
            }
            return ret;
        }
	System.err.println(getMessage("printerproperties.***_invalid_font_list_(4)"));
	return null;
    }


    native String FormatDisk(String printer, String pass);

    /**
     * Never returns null or empty: a missing reply becomes "-8". This lets getAllProperties read
     * charAt(0) without a check.
     */
    String GetAllPropertiesPrim() {
	String resp;
	resp = queryPrinterProps(printerName, parent.statusPanel);
	if (resp == null || resp.length() == 0)
	    return "-8";
	else
	    return resp;
    }

    native static int GetFileType(String path);    //returns the file type


    native String PrintFontList(String printer);
    native String PrintSample(String printer, String fontname, int radix,
			      int pageWidth, int pageHeight);

    native String queryPrinterProps(String printer, StatusBarPanel statusPanel);


    native String RemoveCIDFiles(String printer, String passwd, String[] files, ProgressMonitorDialog progressObj);

    native String RemoveCMapFiles(String printer, String passwd, String[] files, ProgressMonitorDialog progressObj);

    native String RemoveFonts(String printer, String passwd, FontInfo[] fonts, ProgressMonitorDialog progressObj);

    native String ResetPrinter(String printer, String passwd, StatusBarPanel statusPanel);

    /**
     * Keeps the value only if it is a String, and gives null for anything else, including null.
     */
    String StringCheckAndAssign(Object obj) {
	if(obj instanceof String)
	    return (String)obj;
	else
	    return null;
    }

    public void close() {}

    /**
     * Formats a disk
     */
    public int formatDisk() {
	String resp;
	resp = FormatDisk(printerName, exitserverpasswd);
	return CheckAndParse(resp);
    }

    /**
     * Gets the printer properties for the printer
     * selected in the main window.
     */
    public int getAllProperties() {
	String resp;
	resp = GetAllPropertiesPrim();
	if (resp.charAt(0) == '+') {
	    // It's not an error
	    propsArray = StringParser.parseString(resp.substring(1));
	    ArrayToProps();
	    return 0;
	} else {
	    // Error
	    errorMsg = getMessage("printerproperties.tcp/ip_printer_driver_error:") + getErrorMessage(new Integer(resp.substring(1)).intValue());
	    return -1;
	}
    }

    /**
     * Parses the string passed to it for printer properties
     */
    public int getAllProperties(String resp) {
	// resp must be non-empty, because charAt(0) throws on an empty string. A null or empty reply
	// is not mapped to "-8" here.
	if (resp.charAt(0) == '+') {
	    // It's not an error
	    propsArray = StringParser.parseString(resp.substring(1));
	    ArrayToProps();
	    return 0;
	} else {
	    // Error
	    errorMsg = getMessage("printerproperties.tcp/ip_printer_driver_error:") + getErrorMessage(new Integer(resp.substring(1)).intValue());
	    return -1;
	}
    }


    public String getDiskSize() {
	// Integer division by 1024 with the bundle's mb suffix. For example, 204800 gives "200" plus
	// the suffix, and anything below 1024 shows as 0.
	return (disksize / 1024) + getMessage("printerproperties.mb");
    }

    /**
     * Returns download progress
     */
    public int getDownloadProgress() {
	return DownloadProgress();
    }

    /**
     * Gets the error message for a query error.
     * @param   messageID the error number of the message to get.
     * @return  the corresponding error message or "Unknown error" 
     *          if messageID is unknown.
     */
    private static String getErrorMessage(int messageID) {
        // Error numbers 1 to 8 come after the non-'+' first character of a reply. Any other number
        // gives the unknown-error text.
        switch(messageID) {
        case 1: return getMessage("printerproperties.printer_not_found");
        case 2: return getMessage("printerproperties.invalid_printer_name");
        case 3: return getMessage("printerproperties.could_not_connect_to_the_printer_(connection_timed_out_or_refused)");
        case 4: return getMessage("printerproperties.socket_error");
        case 5: return getMessage("printerproperties.error_writing_to_the_socket");
        case 6: return getMessage("printerproperties.attempt_to_write_more_data_after_eof_has_been_sent");
        case 7: return getMessage("printerproperties.error_reading_from_the_socket");
        case 8: return getMessage("printerproperties.internal_error");
	default: return getMessage("printerproperties.unknown_error");
      }
    }

    public String getExitServerPasswd() {
	return exitserverpasswd;
    }

    /**
     * A static method that returns a file type as defined
     * by the FTYPE_xxxx constants defined in this class
     *
     * @param fontpath a file path for which to return 
     * detected file type
     */
    public static int getFileType(String fontpath) {
	return GetFileType(fontpath);
    }

    public String getFreeDisk() {
	// Same scaling as getDiskSize, applied to freedisk.
	return (freedisk / 1024) + getMessage("printerproperties.mb");
    }

    public String getFreeRam() {
	return freeram;
    }

    public static String getMessage(String key) {
        // If the bundle cannot be found, the message is printed and the JVM exits with status 0.
        // Because the s fields call this during class initialization, loading this class needs the
        // bundle.
        if (bundle == null) 
	{
            try {
                bundle = ResourceBundle.getBundle("ResourceStrings");
            }
	    catch (MissingResourceException e) {
                System.out.println("Could not load Resources");
		System.exit(0);
            }
        }
        // A missing key is reported on stdout, and the empty default is returned instead of
        // throwing.
        String value = "";
        try {
            value = (String) bundle.getObject(key);
        }
	catch (MissingResourceException e) {
            System.out.println("Could not find " + key);
        }
	return value;
    }

    public int getNumDisks() {
	return this.numdisks;
    }

    public String getPSLangLevel() {
	return pslanglvl;
    }

    public String getPSVersion() {
	return psversion;
    }

    public String getPrinterName() {
	return printerName;
    }

    public String getProductInfo() {
	return productinfo;
    }

    /**
     * Returns an empty status message.
     */
    public String getStatusMessage() {
	return new String();
    }

    public String getTotalPages() {
	return totalpages;
    }

    public String getTotalRam() {
	// Divides by 1024, and divides again if the result exceeds 1024. For example, 33554432 gives r
	// = 32768 and so "32" plus mb, while 524288 gives r = 512 and so "512" plus kb.
	int r = totalram / 1024;
	if (r > 1024) {
	    return (r / 1024) + getMessage("printerproperties.mb");
	} else {
	    return r + getMessage("printerproperties.kb");
	}
    }

    public String isTrueType() {
	return truetype;
    }

    public String isType11Fonts() {
	return type11Fonts;
    }

    /**
     * Prints the list of fonts on the printer.
     */
    public void printFontList() {
	PrintFontList(printerName);
    }

    /**
     * Sends a print sample request to the printer,
     * sized for the given paper type.
     */
    public void printSampleFont(String printer, String fontname, int radix, int papertype) {
	// Page sizes are PostScript points at 72 per inch: 612x792 is 8.5x11 inches, 612x1008 is
	// 8.5x14 inches, and 595x841 is A4. The printer argument is used instead of printerName, and
	// the reply of PrintSample is not used.
	int width, height;
	if (papertype == US_LETTER_PAPERSIZE_INDEX) {
	    width = 612;
	    height = 792;
	}
	else if (papertype == US_LEGAL_PAPERSIZE_INDEX) {
	    width = 612;
	    height = 1008;
	}
	else {
	    width = 595;
	    height = 841;
	}
	PrintSample(printer, fontname, radix, width, height);
    }

    /**
     * Perform printer reset.
     */
    public String resetPrinter() {
	String resp;
	// Unlike formatDisk, the reply is returned raw, with only null or empty replaced by "-8". The
	// caller must check the '+' prefix itself.
	resp = ResetPrinter(printerName, exitserverpasswd, parent.statusPanel);
	if (resp == null || resp.length() == 0)
	    return "-8";
	else
	    return resp;
    }

    /* Sets all of the properties required for downloading.
     */
    public void setDownloadProperties(DownloadProperties downloadProps) {
	this.downloadProps = downloadProps;
    }

    /**
     * Sets the Exit Server password for the currently
     * selected printer.
     */
    public void setExitServerPasswd(String exitserverpasswd) {
	this.exitserverpasswd = exitserverpasswd;
    }
}
