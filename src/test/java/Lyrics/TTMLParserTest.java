/*
 * Checks that lyrics files become timed rows. A word-timed TTML document goes through
 * TTMLParser.parse and then LyricsHelper.parseLyrics. An LRC text is recognised as not TTML and
 * goes through LyricsHelper.ParseLyrics instead. Malformed or wrongly rooted markup parses to
 * null. Each file test writes its input to a temporary file first, so the parsers read real files
 * from disk.
 */
package Lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import Util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class TTMLParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The time forms are mixed: clock values (00:01.000, 1:00.000), seconds (2.5s, 5s) and
     * milliseconds (2800ms). The translation is tied to its line by itunes:key L1, and the
     * background vocal is the span with ttm:role x-bg.
     */
    private static final String TTML_TEXT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:ttm=\"http://www.w3.org/ns/ttml#metadata\""
            + " xmlns:itunes=\"http://music.apple.com/lyric-ttml-internal\" itunes:timing=\"Word\" xml:lang=\"en\">"
            + "<head><metadata><ttm:agent type=\"person\" xml:id=\"v1\"/>"
            + "<iTunesMetadata><translations><translation type=\"subtitle\" xml:lang=\"zh-Hans\">"
            + "<text for=\"L1\">你好世界</text></translation></translations></iTunesMetadata></metadata></head>"
            + "<body dur=\"1:00.000\"><div begin=\"00:01.000\" end=\"00:09.000\" itunes:songPart=\"Verse\">"
            + "<p begin=\"00:01.000\" end=\"00:03.000\" itunes:key=\"L1\" ttm:agent=\"v1\">"
            + "<span begin=\"00:01.000\" end=\"00:01.600\">Hello</span> <span begin=\"00:01.600\" end=\"00:03.000\">world</span>"
            + "<span ttm:role=\"x-bg\"><span begin=\"2.5s\" end=\"2800ms\">(ooh)</span></span></p>"
            + "<p begin=\"5s\" end=\"9s\">Plain line</p>"
            + "</div></body></tt>";

    /** A word-timed TTML file becomes rows with the times, words, translation and background line. */
    @Test
    public void ttmlFileBecomesTimedRows() throws Exception {
        File file = folder.newFile("song.ttml");
        Files.write(file.toPath(), TTML_TEXT.getBytes(StandardCharsets.UTF_8));

        TTML ttml = new TTMLParser().parse(file);
        assertNotNull(ttml);
        assertEquals("en", ttml.language);
        // The body dur of 1:00.000 is one minute, which is 60000 ms.
        assertEquals(60000, ttml.body.duration);
        Rows[] rows = new LyricsHelper().parseLyrics(ttml);

        assertEquals(2, rows.length);
        Rows first = rows[0];
        assertEquals(1000, first.Time);
        assertEquals(3000, first.EndTime);
        assertTrue(first.IsDynamicLyrics);
        assertEquals("Hello world", first.LyricsRows[0].LyricsText);
        // Index 2 holds the second word's timing: its begin of 00:01.600 is 1600 ms, and end minus
        // begin is 3000 - 1600 = 1400 ms.
        assertEquals(1600, first.LyricsRows[0].DynamicLyrics[2].StartTime);
        assertEquals(1400, first.LyricsRows[0].DynamicLyrics[2].Duration);
        assertEquals("你好世界", first.LyricsRows[1].LyricsText);
        // The background line is expected as ooh, without the parentheses that the markup puts
        // around it.
        assertEquals("ooh", first.OtherRows[0].LyricsRows[0].LyricsText);
        assertEquals(2500, first.OtherRows[0].Time);
        assertEquals(2800, first.OtherRows[0].EndTime);

        // The second line has no spans and no key, so it becomes a plain row timed only by its own
        // 5s and 9s.
        assertEquals(5000, rows[1].Time);
        assertEquals(9000, rows[1].EndTime);
        assertEquals("Plain line", rows[1].LyricsRows[0].LyricsText);
    }

    /** LRC text is not TTML, so it goes to the LRC parser, as LyricsView.SetLyrics does. */
    @Test
    public void lrcFileBecomesTimedRows() throws Exception {
        File file = folder.newFile("song.lrc");
        // The [ti:Song] tag carries no time, so only the two timed lines are expected as rows.
        Files.write(file.toPath(), "[ti:Song]\n[00:01.50]First line\n[01:02.25]Second line\n".getBytes(StandardCharsets.UTF_8));
        String text = FileHelper.readText(file);

        assertFalse(TTMLParser.isTTML(text));
        Rows[] rows = new LyricsHelper().ParseLyrics(text);
        assertEquals(2, rows.length);
        assertEquals(1500, rows[0].Time);
        assertEquals("First line", rows[0].LyricsRows[0].LyricsText);
        // 01:02.25 is 62 s plus 250 ms, which gives 62250 ms.
        assertEquals(62250, rows[1].Time);
        assertEquals("Second line", rows[1].LyricsRows[0].LyricsText);
    }

    @Test
    public void brokenOrForeignMarkupGivesNull() {
        assertTrue(TTMLParser.isTTML(TTML_TEXT));
        // The p element is never closed, so this markup is not well formed.
        assertNull(new TTMLParser().parse("<tt><body><div><p begin=\"1s\">unclosed</div></body></tt>"));
        // This markup is well formed, but its root element is html rather than tt.
        assertNull(new TTMLParser().parse("<html><tt>x</tt></html>"));
    }
}
