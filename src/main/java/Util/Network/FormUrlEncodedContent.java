/*
 * Declares the class FormUrlEncodedContent with no fields or methods.
 */
package Util.Network;

public class FormUrlEncodedContent
{
}
