/*
 * Holds one audio file's path, timestamps, size, duration, title, date and stream properties, with
 * each public field tagged with an Order annotation value.
 */
package Database;

import Database.Annotation.Order;

public class Music {
    @Order(0)
    public String path;

    @Order(1)
    public long addedTime;

    @Order(2)
    public long lastModified;

    @Order(3)
    public long size;

    @Order(4)
    public long duration;

    @Order(4)
    public String title;

    @Order(5)
    public String date;

    @Order(5)
    public int sampleRate;

    @Order(6)
    public int bitsPerSample;

    @Order(7)
    public int channelCount;

    @Order(8)
    public String channelLayout;

    @Order(9)
    public int bitrate;
}
