/*
 * Declares the class Splash in app_.activity with no members.
 */
package app_.activity;

public class Splash
{
}
