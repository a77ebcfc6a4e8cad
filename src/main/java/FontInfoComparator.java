import java.util.Comparator;

/**
 * Orders FontInfo objects by name.
 */
class FontInfoComparator
    implements Comparator
{
   public int compare (Object l, Object r)
   {
		// A null name throws NullPointerException.
		String fl = ((FontInfo) l).name;
		String fr = ((FontInfo) r).name;

		// Ensure this ordering is the same as strcmp.
		return fl.compareTo (fr);
  }
}
