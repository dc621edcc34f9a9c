/*
 * Builds small files of each container in memory from byte helpers: big- and little-endian
 * integers, RIFF, IFF and DSDIFF chunks, MP4 atoms, Ogg pages, and ID3 and Vorbis comment blocks.
 * It writes them to a temporary folder and reads them back through the library scan, AudioFile,
 * PictureTag, AudioFileReader and the playback track. Each format builder uses the same tags and a
 * two-second length, so the checks compare against fixed values. Some tests then change one byte
 * or one chunk of a builder's output to reach a broken header, an odd sample rate, a fractional
 * length or an extra chunk. Unused fields and Ogg CRCs are left as zeros.
 */
package Audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Audio.Metadata.PictureTag;
import Library.Music;
import Library.MusicLibraryScanHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Small files of every format beside MPEG, written here byte by byte and read the way the library
 * scan (AudioFile + TagHelper), the covers (PictureTag) and the player (AudioFileReader) read them.
 * Every file holds title "Song", artist "Singer", album "Record", track 3 of 12 and 2 s of audio.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFileFormatsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The cover bytes stored in the M4A covr atom, the FLAC PICTURE block and the Vorbis picture
     * field; they must come back byte for byte with the MIME type "image/jpeg".
     */
    private static final byte[] COVER = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5 };

    @Test
    public void scanReadsTagsLengthAndRateOfEveryFormat() throws Exception {
        // Expected rates: 44100 for M4A and Vorbis; 48000 for Opus, even though its header records
        // 44100 as the input rate; 2822400 for the DSD files; and 8000 for the others. APE is the
        // only case whose track number is read from the tag rather than from the scan.
        assertScan(write("a.m4a", m4a()), 44100, true);
        assertScan(write("a.ogg", vorbis()), 44100, true);
        assertScan(write("a.opus", opus()), 48000, true);
        assertScan(write("a.spx", speex()), 8000, true);
        assertScan(write("a.oga", oggFlac()), 8000, true);
        assertScan(write("a.flac", flac()), 8000, true);
        assertScan(write("a.wav", wav()), 8000, true);
        assertScan(write("a.aiff", aiff()), 8000, true);
        assertScan(write("a.ape", ape()), 8000, false);
        assertScan(write("a.dsf", dsf()), 2822400, true);
        assertScan(write("a.dff", dff()), 2822400, true);
    }

    @Test
    public void contentDecidesTheFormatWhenTheExtensionIsUnknown() throws Exception {
        // Ogg FLAC holds "fLaC" too; FLAC must not take it, or the content probe ends there.
        assertScan(write("oggflac.bin", oggFlac()), 8000, true);
        assertScan(write("flac.bin", flac()), 8000, true);
        assertScan(write("opus.bin", opus()), 48000, true);
        assertScan(write("dff.bin", dff()), 2822400, true);
        assertScan(write("m4a.bin", m4a()), 44100, true);
    }

    @Test
    public void coversComeFromCovrPictureBlockAndVorbisPictureField() throws Exception {
        // One file for each place a cover can be kept: an M4A covr atom, a FLAC PICTURE block and
        // a Vorbis METADATA_BLOCK_PICTURE field. Each file holds exactly one picture.
        for (String name : new String[] { "c.m4a", "c.flac", "c.ogg" }) {
            byte[] data = name.endsWith("m4a") ? m4a() : name.endsWith("flac") ? flac() : vorbis();
            AudioFile audioFile = new AudioFile(write(name, data));
            List<PictureTag> pictures = PictureTag.getPictures(audioFile);
            assertNotNull(name, pictures);
            assertEquals(name, 1, pictures.size());
            assertArrayEquals(name, COVER, pictures.get(0).data);
            assertEquals(name, "image/jpeg", pictures.get(0).mime);
            // Released inside the loop, once for each file that was opened.
            audioFile.destroy();
        }
    }

    @Test
    public void brokenFilesStayNull() throws Exception {
        byte[] flac = flac();
        flac[4] = 4; // STREAMINFO is no longer the first block
        assertTrue(new AudioFile(write("bad.flac", flac)).isNull());
        byte[] wav = wav();
        wav[8] = 'X'; // not WAVE
        assertTrue(new AudioFile(write("bad.wav", wav)).isNull());
        // "OggS" followed by 40 zero bytes is a page whose segment count, at byte 26, is zero, so
        // the file has no OpusHead packet.
        assertTrue(new AudioFile(write("bad.opus", concat(ascii("OggS"), new byte[40]))).isNull());
        // When neither the extension nor the content matches any format, AudioFile reports no MIME
        // type at all.
        assertNull(new AudioFile(write("unknown.xyz", new byte[40])).MIME());
    }

    @Test
    public void playerReaderReadsWavAiffFlacDsfAndDff() throws Exception {
        // The expected track strings differ: ID3-tagged files give the TRCK text "3/12" as
        // written, while FLAC's TRACKNUMBER field holds only "3".
        Object[][] cases = {
                { "p.wav", wav(), 8000, "3/12" }, { "p.aiff", aiff(), 8000, "3/12" }, { "p.flac", flac(), 8000, "3" },
                { "p.dsf", dsf(), 2822400, "3/12" }, { "p.dff", dff(), 2822400, "3/12" } };
        for (Object[] c : cases) {
            String name = (String) c[0];
            AudioFileReader reader = new AudioFileReader(write(name, (byte[]) c[1]));
            assertTrue(name, reader.IsReadAudioSuccessful());
            assertEquals(name, "Song", reader.GetAudioMetadataTitleTag());
            assertEquals(name, "Singer", reader.GetAudioMetadataArtistTag());
            assertEquals(name, "Record", reader.GetAudioMetadataAlbumTag());
            assertEquals(name, c[3], reader.GetAudioMetadataTrackNumberTag());
            assertEquals(name, (int) c[2], reader.getAudioFormat().SampleRate);
            assertEquals(name, 2000000L, reader.getAudioFormat().DurationUs);
        }
    }

    @Test
    public void playerReaderReadsTheBinaryTrackAndDiscNumbersOfM4a() throws Exception {
        // M4A's trkn and disk atoms hold 16-bit binary numbers rather than text; the reader
        // returns them as the decimal strings "3" and "1".
        AudioFileReader reader = new AudioFileReader(write("p.m4a", m4a()));
        assertEquals("3", reader.GetAudioMetadataTrackNumberTag());
        assertEquals("1", reader.GetAudioMetadataDiscNumberTag());
    }

    @Test
    public void aFileWithoutATagGetsNoReplayGainFromTheFileBefore() throws Exception {
        Player.AudioPlaybackTrack track = new Player.AudioPlaybackTrack(
                Player.AudioPlayer.GetAudioPlayer(org.robolectric.RuntimeEnvironment.getApplication()));
        // This FLAC's Vorbis comment carries REPLAYGAIN_TRACK_GAIN=-6 dB, so the track's gain is
        // the normalized gain for -6.
        track.InitAudioFileReader(write("g.flac", flac()).getPath());
        assertEquals(Player.DigitalSignalProcessing.CalculateNormalizedGain(-6), track.ReplayGain, 1e-6);
        // This WAV has only fmt and data chunks and no tag. Loading it into the same track must
        // reset ReplayGain to 1 rather than keep the -6 dB from the FLAC.
        byte[] untagged = concat(ascii("WAVE"), chunkLE("fmt ", concat(le16(1), le16(1), le32(8000), le32(16000),
                le16(2), le16(16))), chunkLE("data", new byte[32000]));
        track.InitAudioFileReader(write("untagged.wav", concat(ascii("RIFF"), le32(untagged.length), untagged)).getPath());
        assertEquals(1f, track.ReplayGain, 0f);
    }

    @Test
    public void playerReaderDecodesMulawAndAlawWav() throws Exception {
        // G.711 codes: mu-law 0xFF is silence (0) and 0x80 the loudest positive (32124); A-law
        // 0xD5 is +8 and 0x55 is -8. The reader expands them when the header states 16 bits.
        short[] mulaw = decodeG711Wav("mulaw.wav", 7, new byte[] { (byte) 0xFF, (byte) 0x80 });
        assertEquals(0, mulaw[0]);
        assertEquals(32124, mulaw[1], 1);
        short[] alaw = decodeG711Wav("alaw.wav", 6, new byte[] { (byte) 0xD5, 0x55 });
        assertEquals(8, alaw[0], 1);
        assertEquals(-8, alaw[1], 1);
    }

    @Test
    public void readersReadAiffAtTheClassicMacRate() throws Exception {
        // 22254.5454... Hz (old Macintosh sound files): its 80-bit mantissa fills more than two bytes.
        long mantissa = (long) (22254.545454545454 * (1L << 48)) << 1;
        byte[] comm = concat(be16(1), be32(16000), be16(16), be16(16383 + 14), be32((int) (mantissa >>> 32)),
                be32((int) mantissa));
        byte[] body = concat(ascii("AIFF"), chunkBE("COMM", comm), chunkBE("SSND", new byte[8 + 32000]));
        java.io.File file = write("mac.aiff", concat(ascii("FORM"), be32(body.length), body));
        AudioFileReader reader = new AudioFileReader(file);
        assertTrue(reader.IsReadAudioSuccessful());
        // The player's reader rounds 22254.545 up to 22255, while AudioFile truncates it to 22254;
        // the test pins both results.
        assertEquals(22255, reader.getAudioFormat().SampleRate);
        // The library's reader too.
        AudioFile audioFile = new AudioFile(file);
        assertEquals(22254, audioFile.audioProperties().sampleRate());
        audioFile.destroy();
    }

    @Test
    public void playerReaderKeepsTheFractionOfAFlacLength() throws Exception {
        byte[] flac = flac();
        // 20000 samples at 8000 Hz: the low word of STREAMINFO's sample count (file offset 22).
        System.arraycopy(be32(20000), 0, flac, 22, 4);
        // STREAMINFO starts at byte 8, and its packed 64-bit field starts 10 bytes into it, at 18.
        // Its low word, which holds the whole sample count when the count fits in 32 bits, is
        // therefore at 22.
        AudioFileReader reader = new AudioFileReader(write("half.flac", flac));
        assertTrue(reader.IsReadAudioSuccessful());
        // 20000 / 8000 = 2.5 s, which is 2,500,000 µs; dividing in whole seconds would give
        // 2,000,000.
        assertEquals(2500000L, reader.getAudioFormat().DurationUs);
    }

    @Test
    public void playerReaderReadsDffWithMarkerAndOddArtistChunkBeforeTheAudio() throws Exception {
        byte[] dff = dff();
        // DIIN with a marker and the artist "Bob" (7 bytes, so a pad byte follows), before "DSD ".
        byte[] diin = chunk64("DIIN", concat(chunk64("MARK", new byte[22]), chunk64("DIAR", concat(be32(3), ascii("Bob")))));
        int dsd = 16 + 16 + 12 + 4 + 16 + 22 + 32; // FRM8 header, FVER, PROP: "SND ", FS, CHNL, CMPR
        byte[] withDiin = concat(java.util.Arrays.copyOfRange(dff, 0, dsd), diin,
                java.util.Arrays.copyOfRange(dff, dsd, dff.length));
        // FRM8's size field at byte 4 counts everything after its 12-byte header, so it is
        // rewritten for the longer file.
        System.arraycopy(be64(withDiin.length - 12), 0, withDiin, 4, 8);
        AudioFileReader reader = new AudioFileReader(write("marked.dff", withDiin));
        assertTrue(reader.IsReadAudioSuccessful());
        assertEquals("Song", reader.GetAudioMetadataTitleTag());
        assertEquals(2000000L, reader.getAudioFormat().DurationUs);
        // The DSD chunk now starts at dsd + diin.length, and the audio pointer lies past that
        // chunk's own 12-byte header.
        assertEquals(dsd + diin.length + 12, reader.getAudioFormat().PointerToAudioDataChunk);
    }

    // ---- checks ----

    private void assertScan(java.io.File file, int sampleRate, boolean trackThroughTagHelper) throws Exception {
        String name = file.getName();
        Music music = MusicLibraryScanHelper.scanMusic(file);
        assertEquals(name, "Song", music.Title);
        assertEquals(name, "Singer", music.Artist);
        assertEquals(name, "Record", music.Album);
        assertEquals(name, 2000L * 1000, music.Duration);
        AudioFile audioFile = new AudioFile(file);
        assertFalse(name, audioFile.isNull());
        assertEquals(name, sampleRate, audioFile.audioProperties().sampleRate());
        if (trackThroughTagHelper) {
            assertEquals(name, 3, music.Track);
        } else {
            // TagHelper takes no track from APE tags; the tag has it.
            assertEquals(name, 3, audioFile.tag().track());
        }
        audioFile.destroy();
    }

    /** Mono 8000 Hz WAV of the given G.711 format tag, read as the player reads it, as 16-bit PCM. */
    private short[] decodeG711Wav(String name, int format, byte[] samples) throws Exception {
        byte[] fmt = concat(le16(format), le16(1), le32(8000), le32(8000), le16(1), le16(16));
        byte[] body = concat(ascii("WAVE"), chunkLE("fmt ", fmt), chunkLE("data", samples));
        AudioFileReader reader = new AudioFileReader(write(name, concat(ascii("RIFF"), le32(body.length), body)));
        assertTrue(name, reader.StartDecodeAudioData());
        // ReadSampleData returns the number of bytes read: the whole data chunk, one byte per
        // G.711 code.
        assertEquals(name, samples.length, reader.ReadSampleData(0));
        byte[] pcm = reader.DecodeSampleDataToBytePCM();
        short[] out = new short[pcm.length / 2];
        for (int i = 0; i < out.length; i++)
            out[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
        return out;
    }

    // ---- formats ----

    private static byte[] m4a() {
        // mdhd: version and flags, creation and modification times, timescale 44100, duration
        // 88200 (2 s at 44100), and the language word.
        byte[] mdhd = concat(be32(0), be32(0), be32(0), be32(44100), be32(88200), be32(0));
        byte[] hdlr = concat(be32(0), be32(0), ascii("soun"), new byte[12], new byte[1]);
        // mp4a sample entry: 6 reserved bytes, data reference index 1, 8 reserved bytes, 2
        // channels, 16 bits, two zero words, and the rate in 16.16 fixed point, hence the shift by
        // 16.
        byte[] mp4a = concat(new byte[6], be16(1), new byte[8], be16(2), be16(16), be16(0), be16(0),
                be32(44100 << 16));
        byte[] stsd = concat(be32(0), be32(1), atom("mp4a", mp4a));
        // Nests trak, mdia, then mdhd, hdlr "soun" and minf, stbl, stsd; mdhdAndRest builds the
        // body of mdia.
        byte[] trak = atom("trak", atom("mdia", mdhdAndRest(mdhd, hdlr, stsd)));
        byte[] ilst = atom("ilst", concat(
                atom("\u00a9nam", data(1, utf8("Song"))),
                atom("\u00a9ART", data(1, utf8("Singer"))),
                atom("\u00a9alb", data(1, utf8("Record"))),
                atom("trkn", data(0, concat(be16(0), be16(3), be16(12), be16(0)))),
                atom("disk", data(0, concat(be16(0), be16(1), be16(2)))),
                atom("covr", data(13, COVER))));
        // meta is a full atom, so its body starts with a 4-byte version and flags word before its
        // hdlr and ilst children.
        byte[] meta = atom("meta", concat(be32(0),
                atom("hdlr", concat(be32(0), be32(0), ascii("mdir"), ascii("appl"), new byte[9])), ilst));
        byte[] moov = atom("moov", concat(atom("mvhd", new byte[100]), trak, atom("udta", meta)));
        // ftyp names the M4A brand; mdat holds 64 zero bytes.
        return concat(atom("ftyp", concat(ascii("M4A "), be32(0), ascii("isom"))), moov, atom("mdat", new byte[64]));
    }

    private static byte[] mdhdAndRest(byte[] mdhd, byte[] hdlr, byte[] stsd) {
        return concat(atom("mdhd", mdhd), atom("hdlr", hdlr), atom("minf", atom("stbl", atom("stsd", stsd))));
    }

    private static byte[] data(int type, byte[] payload) {
        // Body of a data atom: type word, locale word 0, then the payload.
        return atom("data", concat(be32(type), be32(0), payload));
    }

    private static byte[] atom(String name, byte[] body) {
        // An atom's size counts its own 8-byte header. Names are encoded as Latin-1 so that the ©
        // in "©nam" is a single byte.
        return concat(be32(body.length + 8), latin1(name), body);
    }

    private static byte[] vorbis() {
        // Identification header: packet type 1, "vorbis", version 0, 2 channels, 44100 Hz,
        // bitrates 0, 128000 and 0, one blocksize byte, and the framing flag.
        byte[] id = concat(new byte[] { 1 }, ascii("vorbis"), le32(0), new byte[] { 2 }, le32(44100),
                le32(0), le32(128000), le32(0), new byte[] { (byte) 0xB8, 1 });
        byte[] comment = concat(new byte[] { 3 }, ascii("vorbis"), xiph(true), new byte[] { 1 });
        byte[] setup = concat(new byte[] { 5 }, ascii("vorbis"), new byte[20]);
        // Flag 2 marks the first page and flag 4 the last. A granule of 88200 at 44100 Hz gives 2
        // s. The comment and setup packets share the second page.
        return concat(page(2, 0, 0, id), page(0, 0, 1, comment, setup), page(4, 88200, 2, new byte[300]));
    }

    private static byte[] opus() {
        // OpusHead: version 1, 2 channels, pre-skip 312, input rate 44100, output gain 0, mapping
        // family 0.
        byte[] head = concat(ascii("OpusHead"), new byte[] { 1, 2 }, le16(312), le32(44100), le16(0), new byte[1]);
        byte[] tags = concat(ascii("OpusTags"), xiph(false));
        // Opus granules count 48 kHz samples including the pre-skip, so 312 + 96000 gives 96000 /
        // 48000 = 2 s.
        return concat(page(2, 0, 0, head), page(0, 0, 1, tags), page(4, 312 + 96000, 2, new byte[300]));
    }

    private static byte[] speex() {
        // Speex header: an 8-byte magic and a 20-byte version string, then version 1, header size
        // 80, 8000 Hz, mode 0, mode version 4, 1 channel, bitrate 8000, frame size 160, no VBR, 1
        // frame per packet, no extra headers.
        byte[] head = concat(ascii("Speex   "), new byte[20], le32(1), le32(80), le32(8000), le32(0), le32(4),
                le32(1), le32(8000), le32(160), le32(0), le32(1), le32(0), new byte[8]);
        // A granule of 16000 at 8000 Hz is 2 s.
        return concat(page(2, 0, 0, head), page(0, 0, 1, xiph(false)), page(4, 16000, 2, new byte[300]));
    }

    private static byte[] oggFlac() {
        // First Ogg FLAC packet: 0x7F "FLAC", mapping version 1.0, one header packet to follow,
        // then the native "fLaC" and a STREAMINFO block header (type 0, length 34).
        byte[] first = concat(new byte[] { 0x7F }, ascii("FLAC"), new byte[] { 1, 0 }, be16(1), ascii("fLaC"),
                new byte[] { 0, 0, 0, 34 }, streamInfo());
        byte[] comment = xiph(false);
        // 0x84 is the last-block flag 0x80 plus type 4, VORBIS_COMMENT, followed by a 24-bit
        // length.
        byte[] second = concat(new byte[] { (byte) 0x84 }, be24(comment.length), comment);
        return concat(page(2, 0, 0, first), page(0, 0, 1, second), page(4, 16000, 2, new byte[300]));
    }

    private static byte[] flac() {
        byte[] comment = xiph(false);
        // PICTURE body: type 3, a MIME type of length 10, an empty description, width 1, height 1,
        // depth 24, 0 colours, then the data length and the cover bytes.
        byte[] picture = concat(be32(3), be32(10), ascii("image/jpeg"), be32(0), be32(1), be32(1), be32(24),
                be32(0), be32(COVER.length), COVER);
        // Header byte 4 is a VORBIS_COMMENT block that is not the last one; 0x86 is the last
        // block, of type 6, PICTURE. 200 zero bytes stand in for the frames.
        return concat(ascii("fLaC"), new byte[] { 0, 0, 0, 34 }, streamInfo(),
                new byte[] { 4 }, be24(comment.length), comment,
                new byte[] { (byte) 0x86 }, be24(picture.length), picture, new byte[200]);
    }

    /** 8000 Hz, mono, 16 bit, 16000 samples. */
    private static byte[] streamInfo() {
        // From the top down: 20 bits of rate, 3 bits of channels minus 1 (0 means mono), 5 bits of
        // bits-per-sample minus 1 (15 means 16), and 36 bits of sample count; 16000 / 8000 = 2 s.
        long packed = (8000L << 44) | (0L << 41) | (15L << 36) | 16000L;
        // Minimum and maximum block size 4096, a zero 6-byte pair of frame sizes, the packed word,
        // then a zero MD5 of 16 bytes.
        return concat(be16(4096), be16(4096), new byte[6], be32((int) (packed >>> 32)), be32((int) packed),
                new byte[16]);
    }

    private static byte[] wav() {
        // PCM format 1, mono, 8000 Hz, 16000 bytes/s, block align 2, 16 bits; 32000 data bytes
        // make 2 s.
        byte[] fmt = concat(le16(1), le16(1), le32(8000), le32(16000), le16(2), le16(16));
        byte[] body = concat(ascii("WAVE"), chunkLE("fmt ", fmt), chunkLE("data", new byte[32000]),
                chunkLE("id3 ", id3()));
        return concat(ascii("RIFF"), le32(body.length), body);
    }

    private static byte[] chunkLE(String id, byte[] data) {
        // Chunks are padded to an even length, and the size field does not count the pad byte.
        return concat(ascii(id), le32(data.length), data, new byte[data.length & 1]);
    }

    private static byte[] aiff() {
        // 8000 as an 80-bit extended float: exponent 16383 + 12, mantissa 8000 << 51.
        byte[] comm = concat(be16(1), be32(16000), be16(16), be16(16383 + 12), be32((int) ((8000L << 51) >>> 32)),
                be32(0));
        // SSND starts with 8 bytes of offset and block size before the 32000 sample bytes.
        byte[] body = concat(ascii("AIFF"), chunkBE("COMM", comm), chunkBE("SSND", new byte[8 + 32000]),
                chunkBE("ID3 ", id3()));
        return concat(ascii("FORM"), be32(body.length), body);
    }

    private static byte[] chunkBE(String id, byte[] data) {
        return concat(ascii(id), be32(data.length), data, new byte[data.length & 1]);
    }

    private static byte[] ape() {
        // Descriptor: "MAC ", version 3990, a descriptor of 52 bytes and a header of 24, no seek
        // table or WAV header, 100 bytes of frame data, then a zero MD5.
        byte[] descriptor = concat(ascii("MAC "), le16(3990), le16(0), le32(52), le32(24), le32(0), le32(0),
                le32(100), le32(0), le32(0), new byte[16]);
        // Header: compression 2000, one frame holding 16000 final-frame blocks, 16 bits, mono,
        // 8000 Hz, so 16000 / 8000 = 2 s.
        byte[] header = concat(le16(2000), le16(0), le32(73728 * 4), le32(16000), le32(1), le16(16), le16(1),
                le32(8000));
        byte[] items = concat(apeItem("Title", "Song"), apeItem("Artist", "Singer"), apeItem("Album", "Record"),
                apeItem("Track", "3/12"));
        // Footer: "APETAGEX", version 2000, a size that counts the items plus this 32-byte footer,
        // 4 items, flags 0. There is no tag header, so the tag is found from the end of the file.
        byte[] footer = concat(ascii("APETAGEX"), le32(2000), le32(items.length + 32), le32(4), le32(0), new byte[8]);
        return concat(descriptor, header, new byte[100], items, footer);
    }

    private static byte[] apeItem(String key, String value) {
        byte[] v = utf8(value);
        // Item: value length, flags, the key with a zero terminator, then the value without one.
        return concat(le32(v.length), le32(0), ascii(key), new byte[1], v);
    }

    private static byte[] dsf() {
        byte[] id3 = id3();
        // fmt: size 52, version 1, format 0, channel type 2 with 2 channels, 2822400 Hz, 1 bit per
        // sample, 5644800 samples per channel (2 s), block size 4096 and a reserved word.
        byte[] fmt = concat(ascii("fmt "), le64(52), le32(1), le32(0), le32(2), le32(2), le32(2822400), le32(1),
                le64(5644800), le32(4096), le32(0));
        // 2 s of stereo DSD64; the size counts the 12-byte chunk header.
        byte[] data = concat(ascii("data"), le64(12 + 1411200), new byte[1411200]);
        long total = 28 + fmt.length + data.length + id3.length;
        // The DSD chunk header holds its own size of 28, the total file size, and the offset of
        // the ID3 tag, which follows fmt and data.
        return concat(ascii("DSD "), le64(28), le64(total), le64(28 + fmt.length + data.length), fmt, data, id3);
    }

    private static byte[] dff() {
        // CHNL lists 2 channel IDs. CMPR holds a count byte of 14 and the 14-character name, 15
        // bytes in all, so chunk64 adds a pad byte.
        byte[] prop = concat(ascii("SND "), chunk64("FS  ", be32(2822400)),
                chunk64("CHNL", concat(be16(2), ascii("SLFT"), ascii("SRGT"))),
                chunk64("CMPR", concat(ascii("DSD "), new byte[] { 14 }, ascii("not compressed"), new byte[1])));
        // 2 s of stereo DSD64: 2822400 * 2 * 2 / 8 bytes.
        byte[] body = concat(ascii("DSD "), chunk64("FVER", be32(0x01050000)), chunk64("PROP", prop),
                chunk64("DSD ", new byte[1411200]), chunk64("ID3 ", id3()));
        // FRM8's size counts the body after its 12-byte header.
        return concat(ascii("FRM8"), be64(body.length), body);
    }

    private static byte[] chunk64(String id, byte[] data) {
        // Chunk layout: a 4-byte ID, an 8-byte big-endian size and the data, padded to an even
        // length that the size does not count.
        return concat(ascii(id), be64(data.length), data, new byte[data.length & 1]);
    }

    /** ID3v2.3 with Latin-1 text frames. */
    private static byte[] id3() {
        byte[] frames = concat(id3Frame("TIT2", "Song"), id3Frame("TPE1", "Singer"), id3Frame("TALB", "Record"),
                id3Frame("TRCK", "3/12"));
        int n = frames.length;
        // Version 3.0, no flags, then the tag size as four 7-bit bytes with each top bit clear.
        // For example, n = 200 gives 0, 0, 1, 72.
        return concat(ascii("ID3"), new byte[] { 3, 0, 0, (byte) ((n >> 21) & 0x7F), (byte) ((n >> 14) & 0x7F),
                (byte) ((n >> 7) & 0x7F), (byte) (n & 0x7F) }, frames);
    }

    private static byte[] id3Frame(String id, String text) {
        byte[] body = concat(new byte[1], latin1(text));
        // Frame: ID, a plain 32-bit size (not synchsafe in v2.3), 2 flag bytes, then an encoding
        // byte of 0 for Latin-1 before the text.
        return concat(ascii(id), be32(body.length), new byte[2], body);
    }

    /**
     * Vorbis comment. The Vorbis one also carries the cover as METADATA_BLOCK_PICTURE and a
     * lower-case key, which Xiph comments accept (the player's own FLAC reader matches keys as
     * written, so the FLAC file keeps them upper-case).
     */
    private static byte[] xiph(boolean withPicture) {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        // TRACKTOTAL carries the 12 separately from TRACKNUMBER, and the replay gain field feeds
        // the ReplayGain test.
        String[] values = { "TITLE=Song", "ARTIST=Singer", (withPicture ? "album" : "ALBUM") + "=Record",
                "TRACKNUMBER=3", "TRACKTOTAL=12", "REPLAYGAIN_TRACK_GAIN=-6 dB" };
        for (String value : values) {
            fields.writeBytes(le32(utf8(value).length));
            fields.writeBytes(utf8(value));
        }
        int count = values.length;
        if (withPicture) {
            // Same PICTURE layout as in FLAC, but with zero width, height, depth and colours,
            // base64-encoded into the field.
            byte[] picture = concat(be32(3), be32(10), ascii("image/jpeg"), be32(0), be32(0), be32(0), be32(0),
                    be32(0), be32(COVER.length), COVER);
            byte[] field = utf8("METADATA_BLOCK_PICTURE=" + java.util.Base64.getEncoder().encodeToString(picture));
            fields.writeBytes(le32(field.length));
            fields.writeBytes(field);
            count++;
        }
        // A vendor string of length 4, then the field count, which includes the picture when there
        // is one.
        return concat(le32(4), ascii("test"), le32(count), fields.toByteArray());
    }

    /** One Ogg page (CRC left 0; the reader does not check it). */
    private static byte[] page(int flags, long granule, int sequence, byte[]... packets) {
        ByteArrayOutputStream lacing = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] packet : packets) {
            // Lacing writes one 255 for each full segment and then the remainder, so 300 bytes
            // become 255 and 45, and a length that is a multiple of 255 ends with a 0.
            for (int i = 0; i < packet.length / 255; i++)
                lacing.write(255);
            lacing.write(packet.length % 255);
            body.writeBytes(packet);
        }
        // Header: "OggS", version 0, flags, granule, serial 1, sequence, CRC 0, segment count, the
        // lacing table, then the packet bytes.
        return concat(ascii("OggS"), new byte[] { 0, (byte) flags }, le64(granule), le32(1), le32(sequence), le32(0),
                new byte[] { (byte) lacing.size() }, lacing.toByteArray(), body.toByteArray());
    }

    // ---- bytes ----

    private java.io.File write(String name, byte[] data) throws Exception {
        // newFile throws if the name already exists, so each test writes each name only once.
        java.io.File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.writeBytes(part);
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] latin1(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The be helpers write the low bits of the value, most significant byte first; casting to byte
     * keeps only the low 8 bits of each shifted value.
     */
    private static byte[] be16(int v) {
        return new byte[] { (byte) (v >> 8), (byte) v };
    }

    private static byte[] be24(int v) {
        return new byte[] { (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }

    private static byte[] be32(int v) {
        return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }

    private static byte[] be64(long v) {
        return concat(be32((int) (v >>> 32)), be32((int) v));
    }

    /**
     * The le helpers write the same bytes least significant first; le64 writes the low word before
     * the high one.
     */
    private static byte[] le16(int v) {
        return new byte[] { (byte) v, (byte) (v >> 8) };
    }

    private static byte[] le32(int v) {
        return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
    }

    private static byte[] le64(long v) {
        return concat(le32((int) v), le32((int) (v >>> 32)));
    }
}
