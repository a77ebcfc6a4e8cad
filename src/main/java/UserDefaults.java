/*
 * A Hashtable of string-keyed settings whose values are kept to a few types: Long for whole
 * numbers, Double for fractions, String for text and booleans, Object[] for lists and nested
 * UserDefaults or Dictionary for maps. It saves and loads either by Java serialization or as text
 * of `key = value;` entries, with lists written as `(a, b)` and maps as `{ ... }`.
 * readFromTextFile sets up a StreamTokenizer, then parseDictionary and getValue recurse through
 * the text. saveToTextFile writes through writeDict and writeObject, which share the indent and
 * ExtraLine fields to lay out nesting. The typed getters return null when a key is absent or holds
 * another type, and error texts come from the ResourceStrings bundle through getMessage.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class UserDefaults extends Hashtable {
	/**
	 * Loaded on the first getMessage call and shared by every instance.
	 */
	static ResourceBundle bundle = null;
	/**
	 * Output column in spaces; writeDict and writeObject raise and lower it by 4 per nesting
	 * level, and it is printed as one tab per full 8 plus the remaining spaces.
	 */
	private int indent = 0;
	/**
	 * Set when a map inside a list was moved to its own line, so the closing brace and the list's
	 * closing parenthesis also start new lines; each list resets it.
	 */
	private boolean ExtraLine = false;  
	/**
	 * Booleans are stored as the strings "true" or "false", so they come back through
	 * stringForKey, as the text parser also returns bare words as strings.
	 */
	public void add(String key, Boolean b) {
		String value = b.toString();
		put(key,value);
	}
	/**
	 * Byte, Short and Integer all widen to Long so that longForKey finds them, matching the Long
	 * the text parser makes for whole numbers.
	 */
	public void add(String key, Byte b) {
		Long value = new Long(b.byteValue());
		put(key,value);
	}
	public void add(String key, Float f) {
		Double value = new Double(f.doubleValue());
		put(key,value);
	}
	public void add(String key, Integer i) {
		Long value = new Long(i.longValue());
		put(key,value);
	}
	public void add(String key, Object value) {
		put(key,value);
	}
	public void add(String key, Short s) {
		Long value = new Long(s.longValue());
		put(key,value);
	}
	/**
	 * The caller's array is converted in place and that same array object is stored.
	 */
	public void add(String key, Object[] o) {
		convertArray(o);
		put(key,o);
	}
	public Object[] arrayForKey(String key) {
		Object o = get(key);
		if (o!=null && o.getClass().isArray()) {
			return (Object[])o;
		} else {
			return null;
		}
	}

	/**
	 * Applies the add widening to each element and recurses into nested arrays; nested arrays must
	 * be Object[] for the cast to succeed, and a null element throws NullPointerException at
	 * getClass.
	 */
	private static void convertArray(Object[] o) {
		int l = o.length;
		if (l == 0) {
			return;
		} else {
			for (int i=0; i<l; i++) {
				if (o[i] instanceof Float) {
					Double n = new Double(((Float)o[i]).doubleValue());
					o[i] = n;
				} 
				if (o[i] instanceof Integer) {
					Long n = new Long(((Integer)o[i]).longValue());
					o[i] = n;
				} 
				if (o[i] instanceof Byte) {
					Long n = new Long(((Byte)o[i]).longValue());
					o[i] = n;
				} 
				if (o[i] instanceof Short) {
					Long n = new Long(((Short)o[i]).longValue());
					o[i] = n;
				} 
				if (o[i] instanceof Boolean) {
					String n = new String(((Boolean)o[i]).toString());
					o[i] = n;
				} 
				// Tested after the conversions, which never produce arrays, so only elements that
				// were arrays to begin with recurse.
				if (o[i].getClass().isArray()) {
					convertArray((Object[])o[i]);
				}
			}
		} 
	}
	public Dictionary dictForKey(String key) {
		Object o = get(key);
		if (o!=null && o instanceof Dictionary) {
			return (Dictionary)o;
		} else {
			return null;
		}
	}
	public Double doubleForKey(String key) {
		Object o = get(key);
		if (o!=null && o instanceof Double) {
			return (Double)o;
		} else {
			return null;
		}
	}
	/**
	 * On the first call a missing bundle prints a notice and ends the process with exit status 0;
	 * a missing key prints a notice and returns the empty string.
	 */
	public static String getMessage(String key) {
		if (bundle==null) {
			try {
				bundle = ResourceBundle.getBundle("ResourceStrings");
			} catch (MissingResourceException mre) {
				System.out.println("Could not load Resources");
				System.exit(0);
			}
		}
		String s = "";
		try {
			s = (String)bundle.getObject(key);
		} catch (MissingResourceException mre) {
			System.out.println("Could not find "+key);
		}
		return s;
	}
	/**
	 * Reads one value starting at the next token and returns a Long, Double, String, Object[] or
	 * UserDefaults, or null on error and on a ')' that closes a list.
	 */
	private static Object getValue(StreamTokenizer scanner, String filename) {
		Object ret = null;
		try {
			switch (scanner.nextToken()) {
				case StreamTokenizer.TT_NUMBER:
					/* whole numbers are stored as integers */
					if (Math.round(scanner.nval) == scanner.nval) {
						Long longVal =
                                                     new Long(Math.round(scanner.nval));
						ret = longVal;
					} else {
						// floating point number
						Double dblVal = new Double(scanner.nval);
						ret = dblVal;
					}
					break;
				case StreamTokenizer.TT_WORD:
				case '\"':
					String sval = scanner.sval;
					ret = sval;
					break;
				// Example: "(1, a)" reads Long 1, then ',', then String "a", then ')', giving
				// Object[]{1L, "a"}.
				case '(':
					/* parse array */
					Vector vector = new Vector();
					do {
						Object obj = getValue(scanner, filename);
						// A null element here comes from the ')' case below, so "()" gives an
						// empty array and a trailing comma as in "(1,)" is accepted. Any other
						// null is an error in the element.
						if (obj != null) vector.addElement(obj);
						else if (scanner.ttype != ')') return null;
						int token = scanner.nextToken();
						if (token == ')') {
							Object[] arrVal = new Object[vector.size()];
							vector.copyInto(arrVal);
							ret = arrVal;
							break;
						}
						// anything other than a separator is an error
						else if (token != ',') {
							System.err.println(filename+": "+
								scanner.lineno()+
								" Error: "+
								"')' or ',' expected. Got: "+
								token+".");
							return null;
						}
					} while(true);
					break;
				case '{':
					/* parse dictionary */
					scanner.pushBack();
					UserDefaults dictValue =
						parseDictionary(scanner, filename);
					if (dictValue==null) return null;
					else {
						ret = dictValue;
					}
					break;
				// The ')' is left in the stream so the enclosing list loop reads it as its closing
				// token.
				case ')':
					scanner.pushBack();
					ret = null;
					break;
				default:
					System.err.println(filename+": "+
						scanner.lineno()+
						" Error: unrecognized token."+
						" Got: "+scanner.ttype+".");
					ret = null;		 	
			}
		} catch (IOException e) {
			System.err.println(filename+": Error reading file.");
			ret = null;
		}
		return ret;
	}
	public Long longForKey(String key) {
		Object o = get(key);
		if (o!=null && o instanceof Long) {
			return (Long)o;
		} else {
			return null;
		}
	}
	/**
	 * Example: an indent of 12 prints one tab and four spaces after the line break.
	 */
	private void nextLineAndIndent(PrintWriter out) {
		out.println("");
		for (int j=0; j<(indent/8); j++) out.print("\t");
		for (int j=0; j<indent-(indent/8)*8; j++) out.print(" ");
	}
	public Object objectForKey(String key) {
		return get(key);
	}
	/**
	 * Reads `key = value;` entries up to a '}' if the text opened with '{', else up to end of
	 * file. A key is a word or a quoted string; a repeated key keeps its last value. Any error
	 * returns null and drops the entries already read.
	 */
	private static UserDefaults parseDictionary(StreamTokenizer scanner, String filename) {
		int token;
		UserDefaults dict = new UserDefaults();
		boolean braces = false;
		try {
			token = scanner.nextToken();
			if (token=='{') {
				braces = true;
			} else {
				scanner.pushBack();
			}
			while ((token = scanner.nextToken())!=StreamTokenizer.TT_EOF) {
				switch (token) {
					case StreamTokenizer.TT_NUMBER:
						System.err.println(
							filename+": "+scanner.lineno()+
							getMessage("userdefaults.error:_string_expected_dot__got")+token+".");
						return null;
					// A '}' closes only a braced map; at top level it is an error.
					case '}':
						if (!braces) {
							System.err.println(
								filename+": "+scanner.lineno()+
								getMessage("userdefaults.error:_'}'_unexpected_dot_"));
								return null;
							} else {
									return dict;
							}
					case StreamTokenizer.TT_WORD:
					case '\"':
						String key = scanner.sval;
						token = scanner.nextToken();
						if (token!='=') { 
							System.err.println(
								filename+": "+scanner.lineno()+
								getMessage("userdefaults.error:_'_equals_'_expected_dot_"));
							return null;
						}
						/* get the value */
						Object value;
						if ((value = getValue(scanner, filename))==null) return null;
						token = scanner.nextToken();
						if (token!=';') {
							System.err.println(
								filename+": "+scanner.lineno()+
								getMessage("userdefaults.error:_';'_expected_dot__got:")+token+".");
							return null;
						}
						// A value is stored only after its ';' is read, so an entry that lacks one
						// adds nothing.
						dict.put(key,value);
						break;
					default:
						System.err.println(
							filename+": "+scanner.lineno()+
							getMessage("userdefaults.error:_string_expected_dot__got")+token+".");
						return null;
				}
			}
			// The loop only ends without returning at end of file, so this rejects a braced map
			// that never closed.
			if (braces && token==StreamTokenizer.TT_EOF) {
				System.err.println(
					filename+": "+scanner.lineno()+
					getMessage("userdefaults.error:_'}'_expected_dot_"));
				return null;
			}
		} catch (IOException e) {
			System.err.println(filename+getMessage("userdefaults.:_error_reading_file_dot_"));
			return null;
		}
	return dict;
	}
	/**
	 * Sorts the String elements from l to r inclusive in place around the middle element, using
	 * String.compareTo, so uppercase sorts before lowercase; a non-String element throws
	 * ClassCastException.
	 */
	private static void quickSort(Vector v, int l, int r) {
		int i, j;
		String x, y;
		i = l; j = r;
		x = (String)(v.elementAt((l + r) >> 1));
		do {
			while (x.compareTo((String)(v.elementAt(i)))>0) i++;
			while (x.compareTo((String)(v.elementAt(j)))<0) j--;
			if (i <= j) {
				y = (String)(v.elementAt(i));
				v.setElementAt(v.elementAt(j),i++);
				v.setElementAt(y,j--);
			}
		} while (i <= j) ;
		if (l < j) quickSort(v,l,j);
		if (i < r) quickSort(v,i,r);
	}
	/**
	 * A string may be written bare only if it reads back as one word token: letters, '_' and '/',
	 * with digits allowed after the first character. Example: "abc" stays bare, while "1abc", "a
	 * b" and "" get quotes.
	 */
	private static boolean quotesNeeded(String str) {
		/* empty strings always need quotes */
		if (str.length()==0) return true;
		for (int i=0; i<str.length(); i++) {
			char Ch = str.charAt(i);
			if (!((Ch>='a' && Ch<='z') ||
				(Ch>='A' && Ch<='Z') ||
				(i>0 && Ch>='0' && Ch<='9') ||
				Ch == '_' || Ch == '/')) return true;
		}
	return false;
	}
	/**
	 * Returns null if the file is missing, cannot be read or names an unknown class.
	 */
	static UserDefaults readFromBinaryFile(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			/* Open file for reading, SHOULD DO LOCKING HERE */
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				UserDefaults userdefs = (UserDefaults)in.readObject();
				return userdefs;
			} catch (IOException e) {
				System.err.println(getMessage("userdefaults.error_reading_from_'")+file.toString()+"'.");
			} catch (ClassNotFoundException cnfe) {
				System.err.println(getMessage("userdefaults.file_is_corrupted:_'")+file.toString()+"'");
			}
		}
		return null;
	}
	/**
	 * Returns null if the file is missing, cannot be opened or fails to parse.
	 */
	static UserDefaults readFromTextFile(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				StreamTokenizer scanner = new StreamTokenizer(reader);
				// Everything is cleared first so that only the rules below apply: ', # and ! start
				// comments to line end, codes 0 to 32 are whitespace, and digits, '.' and '-'
				// begin numbers.
				scanner.resetSyntax();
				scanner.commentChar('\'');
				scanner.commentChar('#');
				scanner.commentChar('!');
				scanner.parseNumbers();
				scanner.wordChars('A','Z');
				scanner.wordChars('_','_');
				scanner.wordChars('a','z');
				scanner.wordChars('/','/');
				scanner.whitespaceChars(0,32);
				scanner.quoteChar('\"');
				scanner.ordinaryChar('(');
				scanner.ordinaryChar(')');
				scanner.ordinaryChar('{');
				scanner.ordinaryChar('}');
				scanner.ordinaryChar(';');
				scanner.ordinaryChar('=');
				return parseDictionary(scanner, filename);
			} catch (IOException e) {
				System.err.println("Error opening file '"+filename+"'.");
			}
		}
		return null;
	}
	public void remove(String key) {
		super.remove(key);
	}
	/**
	 * An existing file is first renamed to filename.bak or deleted, before the new stream opens.
	 */
	public void saveToBinaryFile(String filename,boolean backup) {
		File file = new File(filename);
		if (file.exists()) {
			if (backup) {
				File bakFile = new File(filename+".bak");
				file.renameTo(bakFile);
			} else {
				file.delete();
			}
		}
		/* Open file for writing, SHOULD DO LOCKING HERE */
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(this);
			out.flush();
		} catch (IOException e) {
			System.err.println(getMessage("userdefaults.error_writing_to_file_'")+file.toString()+"'.");
		}
	}
	public void saveToTextFile(String filename, boolean backup) {
		File file = new File(filename);
		if (file.exists()) {
			if (backup) {
				File bakFile = new File(filename+".bak");
				file.renameTo(bakFile);
			} else {
				file.delete();
			}
		}
		/* Open file for printing, SHOULD DO LOCKING HERE */
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
			writeDict(out, this);
		} catch (IOException e) {
			System.err.println(getMessage("userdefaults.error_writing_to_file_'")+file.toString()+"'.");
		}
	}
	public boolean searchForKey(String key) {
		return containsKey(key);
	}
	/**
	 * Keys come back in compareTo order, so the text file lists entries in the same order on each
	 * save.
	 */
	private static Vector sortKeys(Enumeration e) {
		Vector keys = new Vector();
		while (e.hasMoreElements()) {
			keys.addElement(e.nextElement());
		}
		if (keys.size() > 0) quickSort(keys,0,keys.size()-1);
		return keys;
	}
	public String stringForKey(String key) {
		Object o = get(key);
		if (o!=null && o instanceof String) {
			return (String)o;
		} else {
			return null;
		}
	}
	/**
	 * Escapes newline, backslash and double quote, and writes other control characters and codes
	 * 127 to 255 as a backslash with an octal code padded to three digits. Tab (9) becomes \011.
	 * Codes from 256 on, which the tokenizer cannot read as octal, stay as they are (the file is
	 * UTF-8).
	 */
	private static String toPrintable(String str) {
		StringBuffer tmp = new StringBuffer(str.length());
		for (int i=0; i<str.length(); i++) {
			char Ch = str.charAt(i);
			if (Ch == '\n') {
				tmp.append("\\n");
			} else if (Ch == '\\') {
				tmp.append("\\\\");
			} else if (Ch == '\"') {
				tmp.append("\\\"");
			} else if (Ch < 32 || (Ch >= 127 && Ch < 256)) {
				String oct = Integer.toOctalString(Ch);
					tmp.append("\\");
					for (int j=0; j<3-oct.length(); j++) tmp.append("0");
					tmp.append(oct);
			} else {
				tmp.append(Ch);
			}
		}
		return tmp.toString();	
	}
	/**
	 * Gives the value's full class name, such as java.lang.Long, or null when the key is absent.
	 */
	public String typeOfKey(String key) {
		Object v;
		if ((v=get(key))!=null) 
			return v.getClass().getName();
		else
			return null;
	}
	/**
	 * Writes one line per entry in sorted key order, each indented to the current column, escaped,
	 * quoted if needed and ended with ';'.
	 */
	private void writeDict(PrintWriter out, Dictionary dict) {
		Vector sortedKeys = sortKeys(dict.keys());
		for (int i=0; i<sortedKeys.size(); i++) {
			String key = toPrintable((String)sortedKeys.elementAt(i));
			Object value = dict.get(sortedKeys.elementAt(i));
			if (quotesNeeded(key)) key = "\""+key+"\"";
			for (int j=0; j<indent/8; j++) out.print("\t");
			for (int j=0; j<indent-(indent/8)*8; j++) out.print(" ");
			out.print(key+" = ");
			writeObject(out,value,false);
			out.println(";");
		}
	}
	private void writeObject(PrintWriter out, Object value, boolean arrayElement) {
		if (value instanceof Dictionary) {
			boolean empty = ((Dictionary)value).isEmpty();
			// A non-empty map inside a list starts on a new line; only the first such element
			// raises indent by 4, and later ones reuse it while ExtraLine stays set. An empty map
			// prints "{}" inline.
			if (arrayElement & !empty) {
				if (!ExtraLine) 
					indent += 4;
				nextLineAndIndent(out);
				ExtraLine = true;
			}                
			out.print("{");
			if (!empty) {
				out.println("");
				indent+=4;
				writeDict(out, (Dictionary)value);
				indent-=4;
			}
			if (ExtraLine) nextLineAndIndent(out);
			out.print("}");
		} else if (value.getClass().isArray()) {
			boolean firstTime = true;
			out.print("(");
			Object[] arrValue = (Object[])value;
			// Cleared so that this list's closing parenthesis moves to a new line only if one of
			// its own elements did.
			ExtraLine = false;
			for (int i=0; i<arrValue.length; i++) {
				if (!firstTime) out.print(", ");
					else firstTime = false;
				writeObject(out, arrValue[i], true);
			}
			if (ExtraLine) {
				// Takes back the 4 added by the first map element that moved to a new line.
				indent-=4;
				nextLineAndIndent(out);
			}
			out.print(")");
		} else if (value instanceof Double) {
			// plain digits, as the tokenizer reads no exponent
			out.print(java.math.BigDecimal.valueOf(((Double)value).doubleValue()).toPlainString());
		} else if (value instanceof Long) {
			out.print(((Long)value).longValue());
		} else if (value instanceof String) {
			String str = toPrintable((String)value);
			if (quotesNeeded(str)) str = "\""+str+"\"";
			out.print(str);
		} else if (value instanceof DownloadProperties) {
			DownloadProperties dp = (DownloadProperties) value;
			// Printed through its toString.
			out.print(dp);			
		} else {
			// Other types print a notice to stderr and write no value, so the line reads "key =
			// ;".
			System.err.println(
				getMessage("userdefaults.unrecognized_data_type:_`")+
				value.getClass().getName()+"`");
		}
	}
}
