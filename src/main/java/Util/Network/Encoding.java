/*
 * Enumerates text encodings, each with an integer code and a Java charset name. toString returns
 * the charset name, so a constant can go wherever a charset name string is expected.
 */
package Util.Network;

public enum Encoding
{
	Latin1(0),

	UTF16(1),

	UTF16BE(2),

	/**
	 * <para/> remarks:
	 * <para/> (Unicode Transformation Format, 8-bit)<para/>
	 */
	UTF8(3),

	UTF16LE(4);

	public int type;
	public String charsetName;

	Encoding(int type)
	{
		this.type = type;
		// The code passed by each constant picks its charset name here. For example, UTF16BE
		// passes 2 and gets "UTF-16BE".
		switch (type)
		{
			case 0:
				charsetName = "ISO-8859-1";
				break;
			case 1:
				charsetName = "UTF-16";
				break;
			case 2:
				charsetName = "UTF-16BE";
				break;
			case 3:
				charsetName = "UTF-8";
				break;
			case 4:
				charsetName = "UTF-16LE";
				break;
			default:
				charsetName = "UTF-8";
		}
	}

	/**
	 * Codes other than 0, 1, 2 and 4 return UTF8.
	 */
	public static Encoding createFromInt(int type)
	{
		switch (type)
		{
			case 0:
				return Latin1;
			case 1:
				return UTF16;
			case 2:
				return UTF16BE;
			case 4:
				return UTF16LE;
			default:
				return UTF8;
		}
	}

	@Override
	public String toString()
	{
		return charsetName;
	}
}
