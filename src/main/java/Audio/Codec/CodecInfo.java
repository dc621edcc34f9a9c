package Audio.Codec;

import Audio.FormatDescription;

/**
 * One entry of CodecList: a codec's name and what it can handle.
 */
public final class CodecInfo {
    /**
     * Flag bit set for encoders; decoders leave it clear.
     */
    public static final int FLAG_IS_ENCODER = 1;

    private final String name;
    private final String canonicalName;
    private final int flags;
    private final CodecCapabilities[] capabilities;

    /**
     * capabilities may be null for a codec that declares no media types.
     */
    public CodecInfo(String name, String canonicalName, int flags, CodecCapabilities[] capabilities) {
        this.name = name;
        this.canonicalName = canonicalName;
        this.flags = flags;
        this.capabilities = capabilities;
    }

    public String getName() {
        return name;
    }

    public boolean isEncoder() {
        return (flags & FLAG_IS_ENCODER) != 0;
    }

    /**
     * Throws IllegalArgumentException when the codec does not handle the media type.
     */
    public CodecCapabilities getCapabilitiesForType(String type) {
        if (capabilities != null && type != null) {
            for (CodecCapabilities caps : capabilities) {
                if (caps.mimeType.equalsIgnoreCase(type)) {
                    return caps;
                }
            }
        }
        throw new IllegalArgumentException("unsupported type: " + type + " (" + canonicalName + ")");
    }

    /**
     * What a codec handles for one media type.
     */
    public static final class CodecCapabilities {
        private final String mimeType;

        public CodecCapabilities(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * A format is supported when its "mime" is this media type.
         */
        public boolean isFormatSupported(FormatDescription format) {
            String mime = format.getString("mime");
            return mime != null && mime.equalsIgnoreCase(mimeType);
        }
    }
}
