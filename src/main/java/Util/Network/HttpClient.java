/*
 * Declares the class HttpClient in Util.Network with no members.
 */
package Util.Network;

public class HttpClient
{

}
