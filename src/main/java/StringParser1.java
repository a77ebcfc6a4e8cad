/*
 * Parses the same syntax of parenthesized strings and bracketed arrays as StringParser, but prints
 * no messages. Inside strings it uses backslash escapes instead of counting nested parentheses. A
 * backslash makes the next parenthesis or backslash literal; before any other character the
 * backslash itself is kept. Every failure returns null silently.
 */
import java.util.Vector;

class StringParser1 {

    static Object[] getArray(pData p) {
	Vector v = new Vector();

	while (true) {
	    char Ch;
	    if (p.pos >= p.len) {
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
		if (Ch <= 32)
		    continue;		// skip whitespace
		else {
		    return null;
		}
	    }
	}
    }

    static Object getObject(pData p) {
	char Ch;
	while (true) {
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

    /**
     * Examples: (a\)b) gives a)b, (a\\b) gives a\b, and (a\nb) keeps the backslash and n as two
     * characters.
     */
    static String getString(pData p) {
	StringBuffer str = new StringBuffer();
	boolean escaped = false;

	while (true) {
	    char Ch;
	    if (p.pos >= p.len) {
		return null;
	    }
	    switch (Ch = p.chars[p.pos++]) {
	    case '(':
		if (escaped) {
		    escaped = false;
		}
		str.append(Ch);
		break;

	    case ')':
		// Unless it is escaped, the first ) ends the string, even after an inner (.
		if (!escaped) {
		    return str.toString();
		} else {
		    escaped = false;
		    str.append(Ch);
		}
		break;

	    case '\\':
		if (escaped) {
		    escaped = false;
		    str.append(Ch);
		} else {
		    escaped = true;
		}
		break;
	    default:
		if (escaped) {
		    escaped = false;
		    str.append('\\');
		}
		str.append(Ch);
		break;
	    }
	}
    }

    public static Object[] parseString(String s) {
	Vector res = new Vector();
	pData p = new pData(s);
	Object next;

	while ((next = getObject(p)) != null)
	    res.add(next);
	return res.toArray();
    }
}
