/*
 * Parses text made of parenthesized strings and bracketed arrays into Java objects. parseString
 * reads top-level items through getObject until input ends. getString collects text up to the
 * matching close parenthesis, keeping nested pairs. getArray gathers strings and nested arrays
 * into an Object[]. All three advance the shared position in pData, so each call resumes where the
 * last one stopped. Errors are printed using ResourceStrings messages and yield null.
 */
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

class StringParser {
    static ResourceBundle bundle;

    static Object[] getArray(pData p) {
	Vector v = new Vector();

	while (true) {
	    char Ch;
	    if (p.pos >= p.len) {
		System.err.println(getMessage("printerproperties.error_-_unterminated_array"));
		return null;
	    }
	    switch (Ch = p.chars[p.pos++]) {
	    case '(':
		v.add(getString(p));
		continue;
	    case '[':
		v.add(getArray(p));
		continue;
	    case ']':
		return v.toArray();
	    default:
		// Characters with codes up to 32, such as spaces, tabs and newlines, separate array
		// elements.
		if (Ch <= 32)
		    continue;		// skip whitespace
		else {
		    System.err.println(getMessage("printerproperties.error_-_unexpected_character_in_array:_'")+Ch+"'");
		    return null;
		}
	    }
	}
    }
    public static String getMessage(String key) {

	if (bundle == null) {
	    try {
		bundle = ResourceBundle.getBundle("ResourceStrings");
	    } catch (MissingResourceException e) {
		System.out.println("Could not load Resources");
		System.exit(0);
	    }
	}

	String value = "";
	try {
	    value = (String) bundle.getObject(key);
	} catch (MissingResourceException e) {
	    System.out.println("Could not find " + key);
	}
	return value;
    }
    
    static Object getObject(pData p) {
	char Ch;

	while (true) {
	    // Characters other than ( and [ at the top level are skipped. A null return at the end of
	    // input ends parseString's loop.
	    if (p.pos >= p.len)
		return null;
	    switch (Ch = p.chars[p.pos++]) {
	    case '(':
		return getString(p);
	    case '[':
		return getArray(p);
	    }
	}
    }

    static String getString(pData p) {
	// level counts unclosed inner open parentheses, so only a close at level 0 ends the string.
	// For example, (b(c)) yields b(c).
	int level = 0;
	StringBuffer str = new StringBuffer();

	while (true) {
	    char Ch;
	    if (p.pos >= p.len) {
		System.err.println(getMessage("printerproperties.error_-_unterminated_string"));
		return null;
	    }
	    switch (Ch = p.chars[p.pos++]) {
	    case '(':
		str.append(Ch);
		level++;
		break;
	    case ')':
		if (level == 0)
		    return str.toString();
		else {
		    str.append(Ch);
		    level--;
		}
		break;
	    default:
		str.append(Ch);
		break;
	    }
	}
    }

    /**
     * Example: [(a) (b)] (c) yields two items, an Object[] of "a" and "b", then the string "c". A
     * null from an unterminated or malformed array stops the loop at that point.
     */
    public static Object[] parseString(String s) {
	Vector res = new Vector();
	pData p = new pData(s);
	Object next;

	while ((next = getObject(p)) != null)
	    res.add(next);
	return res.toArray();
    }
}
