package Audio;

import Audio.Models.File;

/**
 * Audio MIME type strings, and a mapping from parsed file classes to them.
 */
public class MIME
{
    /**
     * The audio format is AAC.
     */
    public static final String MIMETYPE_AUDIO_AAC = "audio/mp4a-latm";

    /**
     * The audio format is AAC in ADTS framing.
     *
     * ADTS(Audio Data Transport Stream) is a file-based streaming
     * format.  It is typically used with AAC.
     */
    public static final String MIMETYPE_AUDIO_AAC_ADTS = "audio/aac-adts";

    public static final String MIMETYPE_AUDIO_AC3 = "audio/ac3";

    /**
     * AMR narrowband is reported with the "audio/3gpp" type string, not an amr-nb name.
     */
    public static final String MIMETYPE_AUDIO_AMR_NB = "audio/3gpp";

    public static final String MIMETYPE_AUDIO_AMR_WB = "audio/amr-wb";

    /**
     * The audio format is APE.
     *
     * MonkeyAudio is a lossless audio compression format.
     */
    public static final String MIMETYPE_AUDIO_APE = "audio/ape";

    /**
     * The audio format is DSDIFF.
     *
     * DSDIFF(DSD Interchange File Format) is a file format
     * for storing DSD audio.
     */
    public static final String MIMETYPE_AUDIO_DSDIFF = "audio/x-dsdiff";

    /**
     * The audio format is DSF.
     *
     * DSF is a file format for storing DSD audio.
     */
    public static final String MIMETYPE_AUDIO_DSF = "audio/x-dsf";

    public static final String MIMETYPE_AUDIO_EAC3 = "audio/eac3";

    /**
     * The audio format is FLAC.
     *
     * FLAC(Free Lossless Audio Codec) is an audio codec that compresses
     * audio data without losing audio quality.
     */
    public static final String MIMETYPE_AUDIO_FLAC = "audio/flac";

    public static final String MIMETYPE_AUDIO_G711_ALAW = "audio/g711-alaw";

    public static final String MIMETYPE_AUDIO_G711_MLAW = "audio/g711-mlaw";

    public static final String MIMETYPE_AUDIO_MIDI = "audio/midi";

    public static final String MIMETYPE_AUDIO_MPEG = "audio/mpeg";

    public static final String MIMETYPE_AUDIO_MPEG_LAYER_I = "audio/mpeg-L1";

    public static final String MIMETYPE_AUDIO_MPEG_LAYER_II = "audio/mpeg-L2";

    public static final String MIMETYPE_AUDIO_MSGSM = "audio/gsm";

    public static final String MIMETYPE_AUDIO_OGG = "audio/ogg";

    /**
     * The audio format is OPUS.
     *
     * OPUS is a low-latency audio codec.
     */
    public static final String MIMETYPE_AUDIO_OPUS = "audio/opus";

    public static final String MIMETYPE_AUDIO_QCELP = "audio/qcelp";

    /**
     * The audio format is raw PCM, as stored in WAVE and AIFF files.
     */
    public static final String MIMETYPE_AUDIO_RAW = "audio/raw";

    public static final String MIMETYPE_AUDIO_SCRAMBLED = "audio/scrambled";

    /**
     * The audio format is SPEEX.
     *
     * SPEEX is a codec designed to be used in VoIP.
     */
    public static final String MIMETYPE_AUDIO_SPEEX = "audio/x-speex";

    /**
     * The audio format is VORBIS.
     *
     * VORBIS is usually stored inside an OGG container.
     */
    public static final String MIMETYPE_AUDIO_VORBIS = "audio/vorbis";

    /**
     * Container type for OGG. It is separate from MIMETYPE_AUDIO_OGG.
     */
    public static final String MIMETYPE_CONTAINER_OGG = "application/ogg";

    /**
     * Returns null for a null file and for any file class not listed below.
     */
    public static String detectByFile(File F)
    {
        if (F == null)
        {
            return null;
        }

        // The first instanceof match wins. If one of these file classes ever extends another, the
        // subclass test must come first.
        if (F instanceof Audio.Files.MPEG.File)
        {
            return MIMETYPE_AUDIO_MPEG;
        }
        else if (F instanceof Audio.Files.FLAC.File)
        {
            return MIMETYPE_AUDIO_FLAC;
        }
        else if (F instanceof Audio.Files.MP4.File)
        {
            // MP4 files are always reported as AAC. The codec inside the container is not
            // inspected.
            return MIMETYPE_AUDIO_AAC;
        }
        else if (F instanceof Audio.Files.RIFF.AIFF.File)
        {
            // AIFF and WAV both map to raw PCM, so the type string alone cannot tell them apart.
            return MIMETYPE_AUDIO_RAW;
        }
        else if (F instanceof Audio.Files.RIFF.WAV.File)
        {
            return MIMETYPE_AUDIO_RAW;
        }
        else if (F instanceof Audio.Files.APE.File)
        {
            return MIMETYPE_AUDIO_APE;
        }
        else if (F instanceof Audio.Files.DSF.File)
        {
            return MIMETYPE_AUDIO_DSF;
        }
        else if (F instanceof Audio.Files.DSDIFF.File)
        {
            return MIMETYPE_AUDIO_DSDIFF;
        }

        return null;
    }
}
