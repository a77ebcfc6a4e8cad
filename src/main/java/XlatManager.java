import java.util.Arrays;
import java.util.Comparator;

public class XlatManager {
  /**
   * Static, so the latest path set by any instance is shared by all of them.
   */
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
  /**
   * Each entry of the native string is six strings: source and destination numbers, then short and
   * long names for each.
   */
  Translation[] getType42Translations()
  {
      String XStr = getXStr();
      Object[] s = (Object[])(StringParser1.parseString(XStr)[0]);
      Translation[] res = new Translation[s.length];
      
      for (int i = 0; i < s.length; i++) {
        int s0 = Integer.parseInt((String)(((Object[])s[i])[0]));
        int d0 = Integer.parseInt((String)(((Object[])s[i])[1])); 
        String s1 = (String)(((Object[])s[i])[2]); 
        String d1 = (String)(((Object[])s[i])[3]);
        String s2 = (String)(((Object[])s[i])[4]); 
        String d2 = (String)(((Object[])s[i])[5]);
        res[i] = new Translation(s0, d0, s1, d1, s2, d2); 
      }
      // Source 1100 comes first, then the rest by short source name.
      Arrays.sort(res, new TranslationComparator());
      return res;

  }

  static native void setpath(String path); 
  static native String getXStr(); 

  /* orders translations with source 1100 first, the rest by short source name */
  class TranslationComparator implements Comparator{
  public int compare(Object l, Object r)
  {
    if (((Translation)l).src == 1100) {
      // Two entries with source 1100 compare equal, so their relative order is left to the sort.
      if (((Translation)r).src == 1100) return 0;
      else return -1;
    } else if (((Translation)r).src == 1100) return 1;
    else
      return ((Translation)l).srcNameShort.compareTo(((Translation)r).srcNameShort);  
  } 
}
}
