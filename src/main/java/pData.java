/**
 * Parsing state over a string's characters. pos starts at 0 and len equals chars.length.
 */
class pData{
	public int pos;  /* parsing offset of the string */
	public int len;
	public char[] chars;
	pData(String s)
	{
		chars = s.toCharArray();
		pos = 0;
		len = s.length();
}
}
