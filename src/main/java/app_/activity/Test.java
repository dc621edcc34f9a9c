/*
 * Declares the class Test in app_.activity with no members.
 */
package app_.activity;

public class Test
{
}
