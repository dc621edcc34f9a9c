/*
 * Builds small MP3 files byte by byte in a temporary folder and checks what three readers get from
 * them: the library scan (MusicLibraryScanHelper.scanMusic), AudioFile with its tag helper and
 * audio properties, and the player's AudioFileReader, plus the cover lookup through PictureTag.
 * Each test composes a file from a head (an ID3v2 tag or nothing), a run of identical CBR audio
 * frames and an optional tail (APE and/or ID3v1), using the static builders at the end. The
 * builders share FRAME_LENGTH and COVER, so every APIC frame carries the same picture and each
 * cover read is compared against COVER.
 */
package Audio.Files.MPEG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Audio.AudioFile;
import Audio.AudioFileReader;
import Audio.Metadata.ID3Tag;
import Audio.Metadata.PictureTag;
import Audio.Metadata.TagHelper;
import Audio.Metadata.MPEG.ID3V2.Frames.UserTextIdentificationFrame;
import Library.Music;
import Library.MusicLibraryScanHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MP3 files written here byte by byte, read the way the library scan, the list covers and the
 * player read them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTest {
    /**
     * A fresh folder for each test, removed by JUnit afterwards, so the fixed file names never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // MPEG-1 Layer III, 128 kbit/s, 44100 Hz, stereo: 417 bytes per frame.
    private static final int FRAME_LENGTH = 417;
    /**
     * Picture payload of every apic() frame; the tests expect these exact 300 bytes back.
     */
    private static final byte[] COVER = new byte[300];

    static {
        // A repeating non-zero pattern, so a picture read from the wrong offset or cut short does
        // not compare equal.
        for (int i = 0; i < COVER.length; i++)
            COVER[i] = (byte) (i * 7);
        // The first two bytes become the JPEG start-of-image marker, matching the image/jpeg MIME
        // type that apic() declares.
        COVER[0] = (byte) 0xFF;
        COVER[1] = (byte) 0xD8;
    }

    @Test
    public void scanReadsId3v23TagsCoverAndCbrLength() throws Exception {
        // TIT2 uses encoding 1 (UTF-16 with byte order mark) for the accented title; TDAT "1705"
        // is day then month; TXXX holds a description, a zero byte, then the value; USLT is
        // encoding 3, language "eng", an empty descriptor ending in zero, then the lyrics.
        java.io.File file = write("v23.mp3", id3v2(3,
                frame(3, "TIT2", text(1, "Título")),
                frame(3, "TPE1", text(0, "Artist")),
                frame(3, "TALB", text(0, "Album")),
                frame(3, "TPE2", text(0, "Band")),
                frame(3, "TYER", text(0, "2003")),
                frame(3, "TDAT", text(0, "1705")),
                frame(3, "TRCK", text(0, "3/12")),
                frame(3, "TPOS", text(0, "1/2")),
                frame(3, "TXXX", text(0, "REPLAYGAIN_TRACK_GAIN\0-6.50 dB")),
                frame(3, "USLT", concat(new byte[] { 3 }, ascii("eng"), new byte[] { 0 }, utf8("la la"))),
                frame(3, "APIC", apic())), frames(100, null), null);

        // Duration is compared as milliseconds times 1000 from the CBR byte count: 100 × 417 bytes
        // × 8 = 333600 bits at 128 kbit/s is 2606.25 ms, rounded to 2606, giving 2606000.
        Music music = MusicLibraryScanHelper.scanMusic(file);
        assertEquals("Título", music.Title);
        assertEquals("Artist", music.Artist);
        assertEquals("Album", music.Album);
        assertEquals("Band", music.AlbumArtist);
        assertEquals(2003, music.Date);
        // TRCK "3/12" and TPOS "1/2" must yield only the number before the slash.
        assertEquals(3, music.Track);
        assertEquals(1, music.Disc);
        // 100 frames of 417 bytes at 128 kbit/s.
        assertEquals(1000L * Math.round(100 * FRAME_LENGTH * 8 / 128.0), music.Duration);

        AudioFile audioFile = new AudioFile(file);
        TagHelper helper = audioFile.createTagHelper();
        // TYER 2003 combined with TDAT 1705 (17 May) must give the full ISO date, while the scan's
        // Date above keeps just the year.
        assertEquals("2003-05-17", helper.date());
        assertEquals("la la", helper.lyrics());
        // The cast to this package's File reaches the ID3v2 tag itself, so the TXXX frame can be
        // looked up by its description.
        Audio.Metadata.MPEG.ID3V2.Tag id3 = ((File) audioFile.file()).ID3v2Tag();
        assertEquals("-6.50 dB", UserTextIdentificationFrame.find(id3, "REPLAYGAIN_TRACK_GAIN").fieldList().toString());
        assertEquals(44100, audioFile.audioProperties().sampleRate());
        assertEquals(128, audioFile.audioProperties().bitrate());
        audioFile.destroy();

        PictureTag cover = PictureTag.getPicture(new AudioFile(file, false), 3);
        assertArrayEquals(COVER, cover.data);
    }

    @Test
    public void scanReadsId3v24WithSynchSafeSizesAndXingLengthPastIntRange() throws Exception {
        // 100000 frames of 1152 samples at 44100 Hz: 43.5 minutes.
        java.io.File file = write("v24.mp3", id3v2(4,
                frame(4, "TIT2", text(3, "Titel")),
                frame(4, "TPE1", text(3, "A\0B")),
                frame(4, "TDRC", text(3, "2004-05-17")),
                frame(4, "APIC", apic()),
                frame(4, "TALB", text(3, "After the picture"))), frames(10, 100000), null);

        // Only 10 frames are written but the Xing header claims 100000: 100000 × 1152 samples /
        // 44100 Hz = 2612.2449 s, rounded to 2612245 ms; times 1000 that is 2612245000, above
        // Integer.MAX_VALUE (2147483647), so int arithmetic anywhere on the way would fail this
        // assertion.
        Music music = MusicLibraryScanHelper.scanMusic(file);
        assertEquals("Titel", music.Title);
        // In v2.4 a text frame may hold several values split by zero bytes; "A" and "B" must come
        // back joined as "A / B".
        assertEquals("A / B", music.Artist);
        // TALB follows the 319-byte APIC frame, whose v2.4 synch-safe size bytes (0,0,2,63) differ
        // from the plain ones (0,0,1,63); reading the size the v2.3 way would misplace every later
        // frame and lose this album.
        assertEquals("After the picture", music.Album);
        assertEquals(2004, music.Date);
        assertEquals(2612245L * 1000L, music.Duration);

        PictureTag cover = PictureTag.getPicture(new AudioFile(file, false), 3);
        assertArrayEquals(COVER, cover.data);
    }

    @Test
    public void scanFallsBackToId3v1AndApeTags() throws Exception {
        // No ID3v2 head: the 128-byte ID3v1 tail is the only tag, and the length still comes from
        // the 50 CBR frames (20850 bytes, 1303.125 ms).
        java.io.File v1 = write("v1.mp3", new byte[0], frames(50, null), id3v1("Old Title", "Old Artist", "Old Album"));
        Music music = MusicLibraryScanHelper.scanMusic(v1);
        assertEquals("Old Title", music.Title);
        assertEquals("Old Artist", music.Artist);
        assertEquals("Old Album", music.Album);
        assertEquals(1000L * Math.round(50 * FRAME_LENGTH * 8 / 128.0), music.Duration);

        // The APE tag sits before the ID3v1 tag and comes first in the union.
        java.io.File ape = write("ape.mp3", new byte[0], frames(50, null),
                concat(apeTag(), id3v1("Old Title", "Old Artist", "Old Album")));
        AudioFile audioFile = new AudioFile(ape);
        File mpeg = (File) audioFile.file();
        assertTrue(mpeg.hasAPETag());
        assertTrue(mpeg.hasID3v1Tag());
        // Title, artist and track come from the APE tag, the track "7/9" read as 7; the album
        // falls through to ID3v1 because the APE tag has no album item.
        assertEquals("Ape Title", audioFile.tag().title());
        assertEquals("Ape Artist", audioFile.tag().artist());
        assertEquals(7, audioFile.tag().track());
        assertEquals("Old Album", audioFile.tag().album());
        // The tags after the frames leave the length unchanged: 1303 ms, as in the ID3v1-only
        // file.
        assertEquals(Math.round(50 * FRAME_LENGTH * 8 / 128.0), audioFile.audioProperties().lengthInMilliseconds());
        audioFile.destroy();
    }

    @Test
    public void truncatedFileFailsWithoutTags() throws Exception {
        // The header announces the whole body, but only the first 200 bytes are written and no
        // audio follows, so the file ends inside the APIC frame.
        byte[] tag = id3v2(3, frame(3, "TIT2", text(0, "Never read")), frame(3, "APIC", apic()));
        byte[] cut = new byte[200];
        System.arraycopy(tag, 0, cut, 0, cut.length);
        java.io.File file = write("Singer - Song.mp3", cut, new byte[0], null);

        AudioFile audioFile = new AudioFile(file);
        // AudioFile must flag the file as unreadable rather than expose the TIT2 frame that lies
        // within those 200 bytes.
        assertTrue(audioFile.isNull());
        audioFile.destroy();

        // With no readable tag the scan falls back to the file name, taking the part after " - "
        // in "Singer - Song" as title, with a duration of 0.
        Music music = MusicLibraryScanHelper.scanMusic(file);
        assertEquals("Song", music.Title);
        assertEquals(0L, music.Duration);
    }

    @Test
    public void playerReadsId3v2ThroughAudioFileReader() throws Exception {
        java.io.File file = write("player.mp3", id3v2(3,
                frame(3, "TIT2", text(0, "Played")),
                frame(3, "TYER", text(0, "2001")),
                frame(3, "TRCK", text(0, "5")),
                frame(3, "USLT", concat(new byte[] { 0 }, ascii("eng"), new byte[] { 0 }, ascii("words"))),
                frame(3, "APIC", apic())), frames(20, null), null);

        AudioFileReader reader = new AudioFileReader(file);
        assertTrue(reader.IsReadAudioSuccessful());
        ID3Tag tag = reader.getID3Tag();
        assertNotNull(tag);
        // The major version byte written by id3v2(3, ...).
        assertEquals(3, tag.ID3V2Version);
        assertEquals("Played", tag.TIT2);
        assertEquals("2001", tag.TYER);
        assertEquals("5", tag.TRCK);
        assertEquals("words", tag.USLT);
        assertArrayEquals(COVER, reader.GetAudioPictureBytes());
        // Format reading is expected to report failure for this file even though tags and cover
        // were read.
        assertFalse(reader.IsReadAudioFormatSuccessful());
    }

    // ---- file building ----

    private java.io.File write(String name, byte[] head, byte[] audio, byte[] tail) throws Exception {
        // Head, audio and tail are written in that order; only the tail may be null, so callers
        // pass empty arrays for a missing head or audio.
        java.io.File file = new java.io.File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head);
            out.write(audio);
            if (tail != null)
                out.write(tail);
        }
        return file;
    }

    /**
     * count frames; with xingFrames the first one carries a Xing header with that frame count.
     */
    private static byte[] frames(int count, Integer xingFrames) {
        byte[] data = new byte[count * FRAME_LENGTH];
        for (int i = 0; i < count; i++) {
            int at = i * FRAME_LENGTH;
            // Header FF FB 90 00 marks MPEG-1 Layer III, 128 kbit/s, 44100 Hz, no padding:
            // floor(144 × 128000 / 44100) = floor(417.96) = 417 bytes, so frames sit back to back
            // at multiples of FRAME_LENGTH; the rest of each frame stays zero.
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB;
            data[at + 2] = (byte) 0x90;
            data[at + 3] = 0x00;
        }
        if (xingFrames != null) {
            // Flags value 1 says that only the frame-count field follows the "Xing" marker.
            byte[] xing = concat(ascii("Xing"), int32(1), int32(xingFrames));
            // Offset 36 is the 4 header bytes plus the 32 bytes of side information of an MPEG-1
            // stereo frame.
            System.arraycopy(xing, 0, data, 36, xing.length);
        }
        return data;
    }

    private static byte[] id3v2(int version, byte[]... frames) {
        // 64 zero bytes of padding follow the frames; readers must stop at the first zero frame ID
        // instead of parsing it as a frame.
        byte[] body = concat(concat(frames), new byte[64]);
        // "ID3", major version, revision 0, flags 0, then the body size without the 10-byte
        // header, synch-safe in both v2.3 and v2.4.
        return concat(ascii("ID3"), new byte[] { (byte) version, 0, 0 }, synchSafe(body.length), body);
    }

    private static byte[] frame(int version, String id, byte[] body) {
        // Frame sizes are synch-safe only in v2.4; v2.3 stores a plain big-endian int, and the two
        // differ once a body exceeds 127 bytes. Two zero flag bytes follow.
        byte[] size = version == 4 ? synchSafe(body.length) : int32(body.length);
        return concat(ascii(id), size, new byte[2], body);
    }

    private static byte[] text(int encoding, String value) {
        // Encoding 1 is UTF-16, whose Java encoder writes a big-endian byte order mark; 3 is
        // UTF-8; any other value falls to 0, ISO-8859-1. No terminator is added.
        if (encoding == 1)
            return concat(new byte[] { 1 }, value.getBytes(StandardCharsets.UTF_16));
        if (encoding == 3)
            return concat(new byte[] { 3 }, utf8(value));
        return concat(new byte[] { 0 }, value.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static byte[] apic() {
        // Encoding 0, MIME type ending in a zero byte, picture type 3, description "cover" ending
        // in a zero byte, then the image bytes.
        return concat(new byte[] { 0 }, ascii("image/jpeg"), new byte[] { 0, 3 }, ascii("cover"), new byte[] { 0 }, COVER);
    }

    private static byte[] id3v1(String title, String artist, String album) {
        // A fixed 128-byte block: "TAG", 30-byte title, artist and album fields at 3, 33 and 63, a
        // 4-byte year at 93, the genre byte at 127; unused bytes stay zero, and strings must fit
        // their fields because put() copies them whole.
        byte[] tag = new byte[128];
        put(tag, 0, "TAG");
        put(tag, 3, title);
        put(tag, 33, artist);
        put(tag, 63, album);
        put(tag, 93, "1999");
        tag[127] = 17;
        return tag;
    }

    /**
     * An APEv2 tag with header and footer, holding Title, Artist and Track.
     */
    private static byte[] apeTag() {
        byte[] items = concat(apeItem("Title", "Ape Title"), apeItem("Artist", "Ape Artist"), apeItem("Track", "7/9"));
        // The APEv2 size counts the items plus the 32-byte footer, not the header.
        int size = items.length + 32;
        return concat(apeHeader(size, 3, true), items, apeHeader(size, 3, false));
    }

    private static byte[] apeItem(String key, String value) {
        byte[] v = utf8(value);
        // Value length and item flags as little-endian ints, then the key, a zero byte and the
        // UTF-8 value without terminator.
        return concat(int32LE(v.length), int32LE(0), ascii(key), new byte[] { 0 }, v);
    }

    private static byte[] apeHeader(int size, int count, boolean isHeader) {
        // Bit 31 says the tag has a header; bit 29 is set only on the header copy, telling the two
        // identical-looking blocks apart.
        int flags = 0x80000000 | (isHeader ? 0x20000000 : 0);
        // "APETAGEX", version 2000, size, item count, flags and 8 reserved zero bytes: 32 bytes in
        // all.
        return concat(ascii("APETAGEX"), int32LE(2000), int32LE(size), int32LE(count), int32LE(flags), new byte[8]);
    }

    private static void put(byte[] target, int at, String s) {
        byte[] b = ascii(s);
        System.arraycopy(b, 0, target, at, b.length);
    }

    private static byte[] synchSafe(int v) {
        // Seven bits per byte with the high bit clear, so only the low 28 bits survive; 319
        // becomes 0,0,2,63.
        return new byte[] { (byte) ((v >> 21) & 0x7F), (byte) ((v >> 14) & 0x7F), (byte) ((v >> 7) & 0x7F), (byte) (v & 0x7F) };
    }

    private static byte[] int32(int v) {
        return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }

    private static byte[] int32LE(int v) {
        return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[]... parts) {
        // Joins the arrays in argument order into a new array; no arguments give an empty one.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
