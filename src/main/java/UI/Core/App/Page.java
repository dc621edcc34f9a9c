/*
 * Declares an abstract class with no members, so it only serves as a base type.
 */
package UI.Core.App;

public abstract class Page {
}
