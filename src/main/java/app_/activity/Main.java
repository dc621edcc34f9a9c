/*
 * Declares the class Main in app_.activity with no members.
 */
package app_.activity;

public class Main
{
}
