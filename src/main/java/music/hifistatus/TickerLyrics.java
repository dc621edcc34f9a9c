/*
 * Keeps static, process-wide state for showing lyrics as a notification ticker and applies that
 * state to Notification objects. Init reads three enable switches from Settings, and
 * SetCurrentLyrics and ClearCurrentLyrics maintain the line that the two-argument SetTickerLyrics
 * uses. When IsFlymeTickerLyrics is set, the setter also writes ticker extras, sets custom flag
 * bits and refreshes when, and ClearTickerLyrics removes those bits again. Otherwise only
 * tickerText is written or cleared.
 */
package music.hifistatus;

import App.Application;
import App.Ui.Settings;

import android.app.Notification;

public class TickerLyrics {

    public static boolean EnableTickerLyrics = false;
    public static boolean EnableTickerLyricsWithSubText = false;
    public static boolean EnableTickerLyricsOnlySubText = false;

    /**
     * This stays null until it is set, and in that case the two-argument SetTickerLyrics writes a
     * null tickerText.
     */
    public static String CurrentLyrics;
    public static boolean IsFlymeTickerLyrics = false;
    public static final String NOTIFICATION_CHANNEL_LRC = "lrc";
    public static final String ChannelName = "Ticker 歌词显示服务";
    public static final int NOTIFICATION_ID_LRC = 1;

    /**
     * These bits are ORed into notification.flags or cleared from it only on the branch where
     * IsFlymeTickerLyrics is true.
     */
    public static final int FLAG_ALWAYS_SHOW_TICKER = 0x01000000;
    public static final int FLAG_ONLY_UPDATE_TICKER = 0x02000000;


    public static void CheckFlymeTicker() {
        IsFlymeTickerLyrics = ModelTools.IsFlyme();
        IsFlymeTickerLyrics = true;
    }

    public static void ClearCurrentLyrics() {
        CurrentLyrics = null;
    }

    public static void SetCurrentLyrics(final String Lyrics) {
        CurrentLyrics = Lyrics;
    }

    public static void Init() {
        EnableTickerLyrics = Settings.IsEnableTickerLyrics(
                Application.context);
        EnableTickerLyricsWithSubText = Settings.IsEnableTickerLyricsWithSubText(
                Application.context);
        EnableTickerLyricsOnlySubText = Settings.IsEnableTickerLyricsOnlySubText(
                Application.context);
    }

    public static void SetTickerLyrics(Notification notification,
                                       boolean OnlyUpdateLyrics) {
        SetTickerLyrics(notification,
                CurrentLyrics,
                OnlyUpdateLyrics);
    }


    /**
     * notification must not be null. Each bit test only skips a write that would change nothing:
     * for example, flags 0x01000005 already contain FLAG_ALWAYS_SHOW_TICKER and are left as they
     * are. when is reset to the current time on every call on this branch.
     */
    public static void SetTickerLyrics(Notification notification, String Lyrics,
                                       boolean OnlyUpdateLyrics) {
        if (IsFlymeTickerLyrics) {
            if (notification.extras != null) {
                notification.extras.putLong("ticker_icon", 2131034119L);
                notification.extras.putBoolean("ticker_icon_switch", false);
            }

            if ((notification.flags & FLAG_ALWAYS_SHOW_TICKER)
                    != FLAG_ALWAYS_SHOW_TICKER) {
                notification.flags |= FLAG_ALWAYS_SHOW_TICKER;
            }

            // The FLAG_ONLY_UPDATE_TICKER bit follows the latest call: for example, flags
            // 0x03000000 with OnlyUpdateLyrics false become 0x01000000.
            if (OnlyUpdateLyrics) {
                if ((notification.flags & FLAG_ONLY_UPDATE_TICKER)
                        != FLAG_ONLY_UPDATE_TICKER) {
                    notification.flags |= FLAG_ONLY_UPDATE_TICKER;
                }
            } else {
                if ((notification.flags & FLAG_ONLY_UPDATE_TICKER)
                        == FLAG_ONLY_UPDATE_TICKER) {
                    notification.flags &= ~FLAG_ONLY_UPDATE_TICKER;
                }
            }

            notification.tickerText = Lyrics;
            notification.when = System.currentTimeMillis();

        } else {
            notification.tickerText = Lyrics;
        }
    }

    public static void ClearTickerLyrics(Notification notification) {
        if (IsFlymeTickerLyrics) {
            if ((notification.flags & FLAG_ALWAYS_SHOW_TICKER)
                    == FLAG_ALWAYS_SHOW_TICKER) {
                notification.flags &= ~FLAG_ALWAYS_SHOW_TICKER;
            }

            if ((notification.flags & FLAG_ONLY_UPDATE_TICKER)
                    == FLAG_ONLY_UPDATE_TICKER) {
                notification.flags &= ~FLAG_ONLY_UPDATE_TICKER;
            }

            notification.tickerText = null;
            notification.when = System.currentTimeMillis();

        } else {
            notification.tickerText = null;
        }
    }

    /**
     * Turns off only the main switch; the two subtext switches and CurrentLyrics keep their
     * values.
     */
    public static void Stop() {
        EnableTickerLyrics = false;
    }
}
