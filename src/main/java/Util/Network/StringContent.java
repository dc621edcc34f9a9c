/*
 * Declares StringContent, whose constructor takes content, an Encoding and a content type, with an
 * empty body.
 */
package Util.Network;

public class StringContent
{
	public StringContent(Object content, Encoding encoding, String contentType)
	{
	}

}
