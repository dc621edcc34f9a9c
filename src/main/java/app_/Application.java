/*
 * Declares app_.Application as a subclass of App.Application that adds no members.
 */
package app_;

public class Application extends App.Application
{
}
