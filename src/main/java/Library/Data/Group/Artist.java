/*
 * Declares an artist type in the group package that has no members.
 */
package Library.Data.Group;

public class Artist {
}
