/*
 * Conversion constants: nanoseconds per millisecond, and seconds per minute, hour (3600) and day
 * (86400).
 */
package Util;

/**
 * Time utilities.
 */
public class TimeUtils {
    public static final long NANOS_PER_MS = 1000000;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = 60*60;
    public static final int SECONDS_PER_DAY = 24*60*60;
}
