package Audio.Files.MPEG;

import Audio.Models.AudioProperties;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * Length, bitrate, sample rate and channels of an MPEG audio stream. A Xing ("Xing" or "Info")
 * or VBRI header in the first frame gives the frame count of a VBR stream; without one the
 * stream is taken as constant bitrate and its length comes from the first and last frames.
 */
public class Properties extends AudioProperties {
    private static final String TAG = "Audio.Files.MPEG.Properties";

    private int length = 0;
    private int bitrate = 0;
    private int sampleRate = 0;
    private int channels = 0;

    public Properties(File file, ReadStyle style) throws Exception {
        super(style);
        read(file);
    }

    @Override
    public int lengthInMilliseconds() {
        return length;
    }

    @Override
    public int bitrate() {
        return bitrate;
    }

    @Override
    public int sampleRate() {
        return sampleRate;
    }

    @Override
    public int channels() {
        return channels;
    }

    private void read(File file) throws Exception {
        long firstFrameOffset = file.firstFrameOffset();
        if (firstFrameOffset < 0) {
            Debug.debug(TAG, "read() -- no MPEG frame found");
            return;
        }

        Header firstHeader = new Header(file, firstFrameOffset, false);

        file.seek(firstFrameOffset);
        ByteVector firstFrame = file.readBlock(firstHeader.frameLength());
        long[] vbr = readVBRHeader(firstFrame, firstHeader);

        if (vbr != null && firstHeader.sampleRate() > 0) {
            double timePerFrame = firstHeader.samplesPerFrame() * 1000.0 / firstHeader.sampleRate();
            double lengthValue = timePerFrame * vbr[0];
            length = (int) (lengthValue + 0.5);
            if (lengthValue > 0 && vbr[1] > 0)
                bitrate = (int) (vbr[1] * 8.0 / lengthValue + 0.5);
        } else if (firstHeader.bitrate() > 0) {
            bitrate = firstHeader.bitrate();

            long lastFrameOffset = file.lastFrameOffset();
            if (lastFrameOffset < 0) {
                Debug.debug(TAG, "read() -- no last MPEG frame found");
                return;
            }

            // lastFrameOffset is the start of the last frame: the search returns the end of the
            // last frame that is followed by another, which is where the final one begins.
            Header lastHeader = new Header(file, lastFrameOffset, false);
            long streamLength = lastFrameOffset - firstFrameOffset + lastHeader.frameLength();
            if (streamLength > 0)
                length = (int) (streamLength * 8.0 / bitrate + 0.5);
        }

        sampleRate = firstHeader.sampleRate();
        channels = firstHeader.channelMode() == Header.ChannelMode.SingleChannel ? 1 : 2;
    }

    /**
     * {frames, bytes} from a Xing/Info or VBRI header in the first frame, or null when there is
     * none. A count the header leaves out is 0.
     */
    private static long[] readVBRHeader(ByteVector frame, Header header) {
        int xing = frame.find("Xing");
        if (xing < 0)
            xing = frame.find("Info");

        if (xing >= 0) {
            if (frame.size() < xing + 8)
                return null;
            int flags = frame.toInt(xing + 4, true);
            int position = xing + 8;
            long frames = 0;
            long bytes = 0;
            if ((flags & 0x01) != 0) {
                frames = frame.toUInt(position, true);
                position += 4;
            }
            if ((flags & 0x02) != 0)
                bytes = frame.toUInt(position, true);
            if (frames == 0)
                return null;
            return new long[] { frames, bytes };
        }

        // The VBRI header sits 32 bytes after the frame header.
        if (frame.containsAt("VBRI", 36) && frame.size() >= 36 + 18) {
            long bytes = frame.toUInt(36 + 10, true);
            long frames = frame.toUInt(36 + 14, true);
            if (frames == 0)
                return null;
            return new long[] { frames, bytes };
        }

        return null;
    }
}
