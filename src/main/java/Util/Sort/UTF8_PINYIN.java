/*
 * Holds PinYinTable, a public, static, reassignable char array created with zero elements.
 */
package Util.Sort;

public class UTF8_PINYIN
{
	public static char[] PinYinTable = new char[]{};

}
