/*
 * Reads the duration, codec, channel count, sample size, sample rate, bitrate and an encryption
 * flag from an MP4 atom tree. The constructor runs read once, and the getters return the private
 * holder's fields. read takes the first track whose handler is sound and gets its duration from
 * the media header, or from the movie header if that is zero. It then parses the first sample
 * description entry as AAC or ALAC. An early return leaves the remaining fields at their defaults.
 */
package Audio.Files.MP4;

import Audio.Codec.CodecType;
import Audio.Models.AudioProperties;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

public class Properties extends AudioProperties {
    private static final String TAG = "Audio.Files.MP4.Properties";
    private PropertiesPrivate state;

    /**
     * Sums the lengths of mdat atoms at every depth. A zero-length atom makes its own list give 0,
     * dropping that list's running sum, though the parent list keeps its other atoms.
     */
    public static long calculateMdatLength(AtomList atoms) {
        long length = 0;
        for (Atom atom : atoms) {
            long len = atom.length();
            if (len == 0) {
                return 0;
            }
            if ("mdat".equals(atom.name())) {
                length += len;
            }
            length += calculateMdatLength(atom.children());
        }
        return length;
    }

    public Properties(File file, Atoms atoms, ReadStyle readStyle) throws Exception {
        super(readStyle);
        state = new PropertiesPrivate();
        read(file, atoms);
    }

    public void destroy() throws Exception {
        if (state != null) {
            state = null;
        }
    }

    public Properties(File file, Atoms atoms) throws Exception {
        this(file, atoms, ReadStyle.Average);
    }

    public int lengthInMilliseconds() {
        return state.length;
    }

    public int bitrate() {
        return state.bitrate;
    }

    public int sampleRate() {
        return state.sampleRate;
    }

    public int channels() {
        return state.channels;
    }

    public int bitsPerSample() {
        return state.bitsPerSample;
    }

    public boolean isEncrypted() {
        return state.encrypted;
    }

    public CodecType codec() {
        return state.codec;
    }

    public long dataSize() {
        return state.dataSize;
    }

    public long dataChunkPosition() {
        return state.dataChunkPosition;
    }

    protected void read(File file, Atoms atoms) throws Exception {
        Atom moovAtom = atoms.find("moov");
        if (moovAtom == null) {
            Debug.debug(TAG, "未找到 Atom “moov”");
            return;
        }
        ByteVector data;

        Atom trackAtom = null;

        // Find the first audio track.
        AtomList trackAtoms = moovAtom.findAll("trak");
        // Every trak must have mdia.hdlr; one without it stops reading altogether, even if a later
        // track is audio.
        for (Atom trak : trackAtoms) {
            Atom hdlrAtom = trak.find("mdia", "hdlr");
            if (hdlrAtom == null) {
                Debug.debug(TAG, "未找到 Atom “trak.mdia.hdlr”");
                return;
            }
            trackAtom = trak;
            file.seek(hdlrAtom.offset());
            data = file.readBlock(readSize(file, hdlrAtom));
            // Offset 16 is the handler type, after 8 header bytes, version and flags, and a 4-byte
            // pre-defined field. trackAtom is cleared below, so it stays set only for a sound
            // track.
            if (data.containsAt("soun", 16)) {
                break;
            }
            trackAtom = null;
        }

        if (trackAtom == null) {
            Debug.debug(TAG, "没有音轨");
            return;
        }
        Atom mdhdAtom = trackAtom.find("mdia", "mdhd");
        if (mdhdAtom == null) {
            Debug.debug(TAG, "未找到 Atom “trak.mdia.mdhd”");
            return;
        }
        file.seek(mdhdAtom.offset());
        data = file.readBlock(readSize(file, mdhdAtom));
        long freq;
        long time;
        // Byte 8 is the mdhd version. Version 1 uses 64-bit times, which puts the timescale at 28
        // and a 64-bit duration at 32; version 0 puts them at 20 and 24.
        if ((data.at(8) & 0xff) == 1) {
            if (data.size() < 44) {
                Debug.debug(TAG, "Atom “trak.mdia.mdhd” 小于预期");
                return;
            }
            freq = data.toInt(28);
            time = data.toLong(32);
        }
        else {
            if (data.size() < 32) {
                Debug.debug(TAG, "Atom “trak.mdia.mdhd” 小于预期");
                return;
            }
            freq = data.toUInt(20);
            time = data.toUInt(24);
        }

        // Use the duration from movie header if no valid duration was available in the media header.
        if (time == 0) {
            Atom mvhdAtom = moovAtom.find("mvhd");
            if (mvhdAtom != null) {
                file.seek(mvhdAtom.offset());
                data = file.readBlock(readSize(file, mvhdAtom));
                if (data.size() >= 28) {
                    freq = data.toUInt(20);
                    time = data.toUInt(24);
                }
            }
        }
        if (freq > 0 && time > 0) {
            // Rounds to whole milliseconds: a duration of 441000 at timescale 44100 gives 10000.5,
            // which is cast to 10000.
            state.length = (int) ((time * 1000.0 / freq) + 0.5);
        }

        Atom infoAtom = trackAtom.find("mdia", "minf", "stbl", "stsd");
        if (infoAtom == null) {
            return;
        }

        file.seek(infoAtom.offset());
        data = file.readBlock(readSize(file, infoAtom));

        // Offsets are from the stsd atom start. The first entry's format is at 20, and its channel
        // count, sample size and rate follow.
        if (data.containsAt("mp4a", 20)) {
            state.codec = CodecType.AAC;
            state.channels = data.toShort(40);
            state.bitsPerSample = data.toShort(42);
            state.sampleRate = data.toInt(46);
            // Walks an esds box whose first descriptor tag is 0x03 to reach the decoder config's
            // average bitrate.
            if (data.containsAt("esds", 56) && (data.at(64) & 0xff) == 0x03) {
                int pos = 65;
                // Skip the optional 0x80 length padding.
                if (data.containsAt("\u0080\u0080\u0080", pos)) {
                    pos += 3;
                }
                // Skips the length byte, the 2-byte ES ID and the flags byte.
                pos += 4;
                if ((data.at(pos) & 0xff) == 0x04) {
                    pos++;
                    if (data.containsAt("\u0080\u0080\u0080", pos)) {
                        pos += 3;
                    }
                    // Skips the length byte, object type, stream type, 3-byte buffer size and
                    // 4-byte maximum bitrate.
                    pos += 10;

                    // Average bitrate from the decoder config descriptor.
                    long bitrateValue = data.toUInt(pos);
                    // Bytes times 8 over milliseconds gives kbit/s: 1,000,000 bytes over 62,500 ms
                    // gives 128.
                    if ((bitrateValue == 0) && (state.length > 0)) {
                        // Estimate the bitrate from the length and size
                        state.bitrate = (int) (calculateMdatLength(atoms.atoms()) * 8 / state.length);
                    }
                    else {
                        state.bitrate = (int) (((500 + bitrateValue) / 1000.0) + 0.5);
                    }
                }
            }
        }
        else if (data.containsAt("alac", 20) && infoAtom.length() == 88 && data.containsAt("alac", 56)) {
            state.codec = CodecType.ALAC;
            // ALACSpecificConfig
            state.bitsPerSample = data.at(69) & 0xff;
            state.channels = data.at(73) & 0xff;
            // The value at 80 is in bit/s: 705600 gives 705.6 + 0.5, which is cast to 706. Zero
            // falls back to the mdat estimate.
            state.bitrate = (int) ((data.toUInt(80) / 1000.0) + 0.5);
            state.sampleRate = data.toInt(84);
            if (state.bitrate == 0 && state.length > 0) {
                // Estimate the bitrate from the length and size
                state.bitrate = (int) (calculateMdatLength(atoms.atoms()) * 8 / state.length);
            }
        }
        // Check for encryption
        if (infoAtom.find("drms") != null) {
            state.encrypted = true;
        }
    }

    private static int readSize(File file, Atom atom) throws Exception {
        // Clamps a read to the bytes left in the file and to int range, never below zero. An atom
        // of length 200 at offset 900 in a 1000-byte file gives 100.
        long available = file.length() - atom.offset();
        long size = Math.min(atom.length(), available);
        return (int) Math.max(0, Math.min(size, Integer.MAX_VALUE));
    }

    private static class PropertiesPrivate {
        int length;
        int bitrate;
        int sampleRate;
        int channels;
        int bitsPerSample;
        boolean encrypted;
        long dataSize;
        long dataChunkPosition;
        CodecType codec = CodecType.Unknown;
    }
}
