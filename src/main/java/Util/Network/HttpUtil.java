/*
 * Declares the class HttpUtil in Util.Network with no members.
 */
package Util.Network;

public class HttpUtil
{
}
