package Audio.Files.MPEG;

import Audio.Models.File;
import Audio.Utils.ByteVector;

/**
 * The 4-byte header of an MPEG audio frame: version, layer, bitrate, sample rate, padding and
 * channel mode, and from those the length of the frame in bytes.
 */
public class Header {

    public enum Version {
        Version1, Version2, Version2_5
    }

    public enum ChannelMode {
        Stereo, JointStereo, DualChannel, SingleChannel
    }

    private boolean valid = false;
    private Version version = Version.Version1;
    private int layer = 0;
    private int bitrate = 0;
    private int sampleRate = 0;
    private boolean padded = false;
    private ChannelMode channelMode = ChannelMode.Stereo;
    private int frameLength = 0;
    private int samplesPerFrame = 0;

    // kbit/s by [MPEG-2 or 2.5][layer - 1][bitrate index]
    private static final int[][][] bitrates = {
        {
            { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448, 0 },
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 0 },
            { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 }
        },
        {
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256, 0 },
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 },
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 }
        }
    };

    // Hz by [version][sample rate index]
    private static final int[][] sampleRates = {
        { 44100, 48000, 32000, 0 },
        { 22050, 24000, 16000, 0 },
        { 11025, 12000, 8000, 0 }
    };

    /**
     * Reads the header at offset. With checkLength the frame only counts as valid when another
     * frame of the same version, layer and sample rate starts right after it.
     */
    public Header(File file, long offset, boolean checkLength) throws Exception {
        file.seek(offset);
        ByteVector data = file.readBlock(4);
        if (data.size() < 4 || !MPEGUtils.isFrameSync(data, 0))
            return;

        int versionBits = (data.atUInt(1) >> 3) & 0x03;
        if (versionBits == 0)
            version = Version.Version2_5;
        else if (versionBits == 2)
            version = Version.Version2;
        else if (versionBits == 3)
            version = Version.Version1;
        else
            return;

        int layerBits = (data.atUInt(1) >> 1) & 0x03;
        if (layerBits == 0)
            return;
        layer = 4 - layerBits;

        int bitrateIndex = (data.atUInt(2) >> 4) & 0x0F;
        bitrate = bitrates[version == Version.Version1 ? 0 : 1][layer - 1][bitrateIndex];
        if (bitrate == 0)
            return;

        int sampleRateIndex = (data.atUInt(2) >> 2) & 0x03;
        sampleRate = sampleRates[version.ordinal()][sampleRateIndex];
        if (sampleRate == 0)
            return;

        padded = ((data.atUInt(2) >> 1) & 0x01) != 0;
        channelMode = ChannelMode.values()[(data.atUInt(3) >> 6) & 0x03];

        if (layer == 1)
            samplesPerFrame = 384;
        else if (layer == 2 || version == Version.Version1)
            samplesPerFrame = 1152;
        else
            samplesPerFrame = 576;

        // Layer I counts in 4-byte slots, layers II and III in bytes.
        if (layer == 1)
            frameLength = (12000 * bitrate / sampleRate + (padded ? 1 : 0)) * 4;
        else
            frameLength = samplesPerFrame / 8 * 1000 * bitrate / sampleRate + (padded ? 1 : 0);

        if (checkLength) {
            file.seek(offset + frameLength);
            ByteVector next = file.readBlock(4);
            if (next.size() < 4)
                return;
            // Sync, version, layer and sample rate must match.
            final long mask = 0xFFFE0C00L;
            if ((data.toUInt() & mask) != (next.toUInt() & mask))
                return;
        }

        valid = true;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * kbit/s.
     */
    public int bitrate() {
        return bitrate;
    }

    public int sampleRate() {
        return sampleRate;
    }

    public ChannelMode channelMode() {
        return channelMode;
    }

    /**
     * Bytes of the whole frame, header included.
     */
    public int frameLength() {
        return frameLength;
    }

    public int samplesPerFrame() {
        return samplesPerFrame;
    }
}
