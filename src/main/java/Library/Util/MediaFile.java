/*
 * Classifies media files by the extension after the last dot, and offers string helpers that cut
 * '/'-separated paths into folder, name, title and extension. Extensions are upper-cased with the
 * root locale and looked up in a static map from audio and MIDI extensions to integer codes;
 * anything missing from the map gets 0. A code counts as audio when it falls in the audio or MIDI
 * range. Video codes exist only as constants with no map entries, so path-based checks never
 * report a video type. All helpers work on strings alone and never touch the file system.
 */
package Library.Util;

import java.util.HashMap;
import java.util.Locale;

public class MediaFile {

    public static final int FILE_TYPE_MP3      = 1;     // Audio File
    public static final int FILE_TYPE_M4A      = 2;     // Audio File
    public static final int FILE_TYPE_WAV      = 3;     // Audio File
    public static final int FILE_TYPE_AMR      = 4;     // Audio File
    public static final int FILE_TYPE_AWB      = 5;     // Audio File
    public static final int FILE_TYPE_WMA      = 6;     // Audio File
    public static final int FILE_TYPE_OGG      = 7;     // Audio File
    public static final int FILE_TYPE_AAC      = 8;     // Audio File
    public static final int FILE_TYPE_MKA      = 9;     // Audio File
    public static final int FILE_TYPE_FLAC     = 10;    // Audio File
    public static final int FILE_TYPE_APE      = 11;    // Audio File
    public static final int FILE_TYPE_DSF      = 12;    // Audio File
    public static final int FILE_TYPE_DFF      = 13;    // Audio File
    public static final int FILE_TYPE_AIFF     = 14;    // Audio File
    public static final int FILE_TYPE_VORBIS   = 15;    // Audio File
    public static final int FILE_TYPE_MID      = 14;    // MIDI
    public static final int FILE_TYPE_SMF      = 15;
    public static final int FILE_TYPE_IMY      = 16;
    public static final int FILE_TYPE_OGA      = 16;    // Audio File
    public static final int FILE_TYPE_SPX      = 17;    // Audio File
    public static final int FILE_TYPE_OPUS     = 18;    // Audio File

    public static final int FILE_TYPE_MP4      = 21;

    public static final int FILE_TYPE_M4V      = 22;
    public static final int FILE_TYPE_3GPP     = 23;
    public static final int FILE_TYPE_3GPP2    = 24;
    public static final int FILE_TYPE_WMV      = 25;
    public static final int FILE_TYPE_ASF      = 26;
    public static final int FILE_TYPE_MKV      = 27;
    public static final int FILE_TYPE_MP2TS    = 28;
    public static final int FILE_TYPE_AVI      = 29;
    public static final int FILE_TYPE_WEBM     = 30;

    /**
     * Bounds for isAudioFileType: the audio range runs from 1 to 18 and the MIDI range from 14 to
     * 16.
     */
    private static final int FIRST_AUDIO_FILE_TYPE = FILE_TYPE_MP3;
    private static final int LAST_AUDIO_FILE_TYPE = FILE_TYPE_OPUS;
    private static final int FIRST_MIDI_FILE_TYPE = FILE_TYPE_MID;
    private static final int LAST_MIDI_FILE_TYPE = FILE_TYPE_IMY;
    private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
    private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_WEBM;
    private static final HashMap<String, Integer> FileTypeMap = new HashMap();

    static {
        // Keys are upper-case, so lookups must be upper-cased first, as the path-based methods do.
        FileTypeMap.put("MP3", FILE_TYPE_MP3);
        FileTypeMap.put("M4A", FILE_TYPE_M4A);
        FileTypeMap.put("WAV", FILE_TYPE_WAV);
        FileTypeMap.put("AMR", FILE_TYPE_AMR);
        FileTypeMap.put("AWB", FILE_TYPE_AWB);
        FileTypeMap.put("WMA", FILE_TYPE_WMA);
        FileTypeMap.put("OGG", FILE_TYPE_OGG);
        FileTypeMap.put("AAC", FILE_TYPE_AAC);
        FileTypeMap.put("MKA", FILE_TYPE_MKA);
        FileTypeMap.put("FLAC", FILE_TYPE_FLAC);
        FileTypeMap.put("APE", FILE_TYPE_APE);
        FileTypeMap.put("DSF", FILE_TYPE_DSF);
        FileTypeMap.put("DFF", FILE_TYPE_DFF);
        // All three AIFF spellings share one code, as MID and MIDI do below.
        FileTypeMap.put("AIF", FILE_TYPE_AIFF);
        FileTypeMap.put("AIFF", FILE_TYPE_AIFF);
        FileTypeMap.put("AIFC", FILE_TYPE_AIFF);
        FileTypeMap.put("OGA", FILE_TYPE_OGA);
        FileTypeMap.put("SPX", FILE_TYPE_SPX);
        FileTypeMap.put("OPUS", FILE_TYPE_OPUS);
        FileTypeMap.put("MID", FILE_TYPE_MID);
        FileTypeMap.put("MIDI", FILE_TYPE_MID);
    }

    public static boolean isCUEFileType(String path) {
        // Reads the text after the last dot in the whole string, so 'Disc.cue' and 'DISC.CUE' both
        // match and a name with no dot never does.
        final int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return false;
        }
        return "CUE".equalsIgnoreCase(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }

    public static boolean isAudioFileType(String path) {
        final int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return false;
        }
        // For 'song.flac' the key is 'FLAC', which maps to 10 inside the audio range; 'clip.mp4'
        // has no entry, maps to 0 and is rejected.
        return isAudioFileType(getFileTypeForFileTypeMap(path.substring(lastDot + 1).toUpperCase(Locale.ROOT)));
    }

    public static boolean isAudioFileType(int fileType) {
        // Accepts any code from 1 to 18 or from 14 to 16, so 0 for unknown types and the video
        // codes 21 to 30 return false.
        return (fileType >= FIRST_AUDIO_FILE_TYPE && fileType <= LAST_AUDIO_FILE_TYPE)
                || (fileType >= FIRST_MIDI_FILE_TYPE && fileType <= LAST_MIDI_FILE_TYPE);
    }

    public static int getFileTypeForFileTypeMap(String fileType) {
        Integer i = FileTypeMap.get(fileType);
        // An unknown or wrongly cased key returns 0, a code outside every range.
        return (i == null ? 0 : i);
    }

    public static String toFilePath(String path) {
        // Drops one trailing slash, so '/music/' becomes '/music'. A non-null path must be
        // non-empty because its last character is read.
        return (path != null && path.charAt(path.length() - 1) == '/' ? path.substring(0,  path.lastIndexOf('/')) : path);
    }

    public static String getFileName(String path) {
        if (path != null) {
            final int index = path.lastIndexOf('/');
            // A slash at index 0 is ignored, so '/a.mp3' comes back unchanged with its slash; for
            // '/music/' the cut starts at the end and yields an empty string.
            if (index > 0) {
                final int length = path.length();
                path = path.substring(Math.min(length, index + 1), length);
            }
        }
        return path;
    }

    public static String withoutFileName(String path) {
        if (path != null) {
            final int index = path.lastIndexOf('/');
            // '/music/a.mp3' gives '/music', while '/a.mp3' and names without a slash are returned
            // unchanged.
            if (index > 0) {
                path = path.substring(0, index);
            }
        }
        return path;
    }

    public static String withoutExtensionName(String path) {
        if (path != null) {
            final int index = path.lastIndexOf('.');
            // Requiring index > 0 leaves a name that only starts with a dot, such as '.nomedia',
            // unchanged.
            if (index > 0) {
                path = path.substring(0, index);
            }
        }
        return path;
    }

    public static String getFileType(String path) {
        // Returns the upper-cased extension, e.g. 'FLAC' for '/music/a.flac', or null when there
        // is no dot; the path must not be null.
        final int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
        return path.substring(lastDot + 1).toUpperCase(Locale.ROOT);
    }

    public static String getFileTitle(String path) {
        int lastSlash = path.lastIndexOf('/');
        // The name is cut out only when something follows the last slash, so '/music/' keeps the
        // whole string.
        if (lastSlash >= 0) {
            lastSlash++;
            if (lastSlash < path.length()) {
                path = path.substring(lastSlash);
            }
        }
        final int lastDot = path.lastIndexOf('.');
        // '/music/song.flac' ends as 'song', while a leading dot, as in '.hidden', is kept.
        if (lastDot > 0) {
            path = path.substring(0, lastDot);
        }
        return path;
    }
}
