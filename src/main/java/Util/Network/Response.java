/*
 * Declares Response, whose EnsureSuccessStatusCode method has an empty body.
 */
package Util.Network;

public class Response
{
	public void EnsureSuccessStatusCode()
	{
	}
}
