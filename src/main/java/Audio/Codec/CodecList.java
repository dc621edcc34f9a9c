package Audio.Codec;

import Audio.FormatDescription;

import java.util.ArrayList;

/**
 * Process-wide codec registry. Lookups return the first match in registration order.
 */
public class CodecList
{
    /**
     * The class name for use in log messages.
     */
    public static final String TAG = "Audio.Codecs.CodecList";

    /**
     * Guards access to CodecInfos.
     */
    private static final Object lock = new Object();

    /**
     * Registered codec information.
     */
    private static ArrayList<CodecInfo> CodecInfos = new ArrayList<CodecInfo>();

    /**
     * The default entry is registered at class load, before any method here can run.
     */
    static
    {
        CodecInfos.add(
                new CodecInfo("Audio.RIFF.WAVE",
                        "Audio.RIFF.WAVE",
                        4,
                        null)
                );
    }

    /**
     * Returns the number of known codecs.
     */
    public final static int getCodecCount()
    {
        synchronized (lock)
        {
            return CodecInfos.size();
        }
    }

    /**
     * Add new information of codec.
     *
     * @param CodecInfo
     *     The codec information to add.
     *
     * @note
     *     Null will not be added.
     */
    public final static void addNewCodecInfo(CodecInfo CodecInfo)
    {
        // A null entry is ignored, so lookups never dereference a null element. Duplicates are not
        // rejected.
        if (CodecInfo == null)
        {
            return;
        }

        synchronized (lock)
        {
            CodecInfos.add(CodecInfo);
        }
    }

    /**
     * Find the information from the given codec name.
     *
     * @param Codec
     *     Support for decoding or encoding codecs.
     *
     * @return
     *     Returns the target information, and will return null if it is not found.
     */
    public static CodecInfo findCodecByName(String Codec)
    {
        synchronized (lock)
        {
            // Entries are only appended, never removed, so every index below Count stays valid.
            int Count = CodecInfos.size();

            for (int Index = 0; Index < Count; Index += 1)
            {
                CodecInfo CodecInfo = CodecInfos.get(Index);

                if (CodecInfo.getName().equals(Codec))
                {
                    return CodecInfo;
                }
            }
        }

        return null;
    }

    /**
     * Find a decoder supporting the given format.
     *
     * @param Format
     *     The format to match; null is returned if no decoder supports it.
     */
    public final static String findDecoderForFormat(final FormatDescription Format)
    {
        // Returns the name of the first matching decoder, or null.
        return findCodecForFormat(false /* Encoder */, Format);
    }

    /**
     * Find an encoder supporting the given format.
     *
     * @param Format
     *     The format to match; null is returned if no encoder supports it.
     */
    public final static String findEncoderForFormat(final FormatDescription Format)
    {
        return findCodecForFormat(true /* Encoder */, Format);
    }

    private final static String findCodecForFormat(boolean IsEncoder, final FormatDescription Format)
    {
        // Format must not be null. Its "mime" value selects the capabilities.
        String Mime = Format.getString("mime");
        int NumberOfCodecs = getCodecCount();

        for (int Index = 0; Index < NumberOfCodecs; Index += 1)
        {
            CodecInfo Info;

            synchronized (lock)
            {
                Info = CodecInfos.get(Index);
            }

            // Skips codecs whose encoder/decoder direction differs from the one requested.
            if (Info.isEncoder() != IsEncoder)
            {
                continue;
            }

            try
            {
                // A codec may reject the type by returning null or by throwing
                // IllegalArgumentException. Either way, the search moves to the next codec.
                CodecInfo.CodecCapabilities Caps = Info.getCapabilitiesForType(Mime);
                if (Caps == null)
                {
                    continue;
                }

                if (Caps.isFormatSupported(Format) == true)
                {
                    // The first supporting codec in registration order wins.
                    return Info.getName();
                }
            }
            catch (IllegalArgumentException e)
            {
                // type is not supported
                continue;
            }
        }

        return null;
    }
}
