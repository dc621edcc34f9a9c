package UI.Util;

/**
 * A class containing constants useful for time/date conversion.
 */
public class TimeUtils {
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = 3600;
    /**
     * 86400 = 24 * 3600. NANOS_PER_MS is a long, so nanosecond products stay in long range.
     */
    public static final int SECONDS_PER_DAY = 86400;
    public static final long NANOS_PER_MS = 1000000L;
}
