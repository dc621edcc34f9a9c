package App.AudioPlayer.Lyrics;

/**
 * One shared instance holds the flag, and status bar lyrics start enabled.
 */
public class StatusBarLyrics
{
  /**
   * Singleton object.
   */
  public static final StatusBarLyrics INSTANCE = new StatusBarLyrics();

  /**
   * Whether status bar lyrics are enabled.
   */
  public boolean hasEnable = true;

}
