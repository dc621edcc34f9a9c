/*
 * Integer ids for list items; MainActivity's item click handler compares About (0) with the tapped
 * item's Id.
 */
package music.hifistatus;

public final class Id
{
    public static final int About = 0;
    public static final int SupportDtsX = 1;
    public static final int SupportBoomBox = 2;
    public static final int UsersRoot = 3;

    public static final int Notification = 4;
    public static final int Alert = 5;
}
