/*
 * Holds a path shared by all instances in the static curPath, passing each new path on to the
 * native setpath; both constructors and SetPath do this. getType42Translations takes the string
 * from native getXStr, parses it with StringParser1.parseString and reads the first result as an
 * array of entries. Each entry is six strings: the source and destination numbers, the short
 * names, then the long names. These become Translation records sorted by TranslationComparator.
 */
import java.util.Arrays;
import java.util.Comparator;

public class XlatManager {
  static String curPath;

  public XlatManager()
  {
    curPath = "";
    setpath("");
  }
  public XlatManager(String path)
  { 
    curPath = path;
    setpath(path);
  }
  public void SetPath(String path)
  {
    curPath = path;
    System.out.println("setpath : `"+path+"`");
    setpath(path);
  }
  public static String GetPath()
  {
    return curPath;
  }
  public static native String GetPlatformDefaultPath();
  /**
   * A source and destination number with the short and long names of each.
   */
  public class Translation{
    public Translation(int s, int d, String sns, String dns, String snl, String dnl)
    {
      src = s; dst = d; srcNameShort = sns; dstNameShort = dns; srcNameLong = snl; dstNameLong = dnl;
    }
    public Translation()
    {
    }
    public int src;
    public int dst;
    public String srcNameShort;
    public String dstNameShort;
    public String srcNameLong;
    public String dstNameLong;
  }
  Translation[] getType42Translations()
  {
      String XStr = getXStr();
      Object[] entries = (Object[])(StringParser1.parseString(XStr)[0]);
      Translation[] res = new Translation[entries.length];
      
      for (int i = 0; i < entries.length; i++) {
        // Integer.parseInt throws NumberFormatException if an entry's number is not numeric.
        int src = Integer.parseInt((String)(((Object[])entries[i])[0]));
        int dst = Integer.parseInt((String)(((Object[])entries[i])[1])); 
        String srcShort = (String)(((Object[])entries[i])[2]); 
        String dstShort = (String)(((Object[])entries[i])[3]);
        String srcLong = (String)(((Object[])entries[i])[4]); 
        String dstLong = (String)(((Object[])entries[i])[5]);
        res[i] = new Translation(src, dst, srcShort, dstShort, srcLong, dstLong); 
      }
      Arrays.sort(res, new TranslationComparator());
      return res;

  }

  static native void setpath(String path); 
  static native String getXStr(); 

  /* orders translations with source 1100 first, the rest by short source name */
  class TranslationComparator implements Comparator{
  public int compare(Object l, Object r)
  {
    // Two entries with source 1100 compare equal; Arrays.sort on objects is stable, so they keep
    // their parsed order.
    if (((Translation)l).src == 1100) {
      if (((Translation)r).src == 1100) return 0;
      else return -1;
    } else if (((Translation)r).src == 1100) return 1;
    else
      return ((Translation)l).srcNameShort.compareTo(((Translation)r).srcNameShort);  
  } 
}
}
