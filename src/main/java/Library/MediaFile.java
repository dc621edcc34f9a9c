/*
 * Classifies media paths by file extension and does small path-string edits that treat '/' as the
 * separator. An extension is upper-cased with Locale.ROOT and looked up in a static map to get an
 * integer type code, and isAudioFileType then tests that code against inclusive ranges. All
 * members are static and share only that map, which the static initializer fills once. Each path
 * helper uses lastIndexOf, so only the final '/' or '.' counts.
 */
package Library;

import java.util.HashMap;
import java.util.Locale;

public class MediaFile {
	public static final int FILE_TYPE_MP3   = 1;
	public static final int FILE_TYPE_M4A   = 2;
    public static final int FILE_TYPE_WAV   = 3;
    public static final int FILE_TYPE_AMR   = 4;
    public static final int FILE_TYPE_AWB   = 5;
    public static final int FILE_TYPE_WMA   = 6;
    public static final int FILE_TYPE_OGG   = 7;
    public static final int FILE_TYPE_AAC   = 8;
    public static final int FILE_TYPE_MKA   = 9;
    public static final int FILE_TYPE_FLAC   = 10;
    public static final int FILE_TYPE_APE   = 11;
    public static final int FILE_TYPE_DSF   = 12;
    public static final int FILE_TYPE_DFF   = 13;
    public static final int FILE_TYPE_AIFF   = 14;

    public static final int FILE_TYPE_MID   = 14;
    public static final int FILE_TYPE_VORBIS   = 15;
    public static final int FILE_TYPE_SMF   = 15;
    public static final int FILE_TYPE_OGA   = 16;
    public static final int FILE_TYPE_IMY   = 16;
    public static final int FILE_TYPE_SPX   = 17;
    public static final int FILE_TYPE_OPUS   = 18;

    public static final int FILE_TYPE_MP4  = 21;
    public static final int FILE_TYPE_M4V  = 22;
    public static final int FILE_TYPE_3GPP = 23;
    public static final int FILE_TYPE_3GPP2 = 24;
    public static final int FILE_TYPE_WMV  = 25;
    public static final int FILE_TYPE_ASF  = 26;
    public static final int FILE_TYPE_MKV  = 27;
    public static final int FILE_TYPE_MP2TS = 28;
    public static final int FILE_TYPE_AVI   = 29;
    public static final int FILE_TYPE_WEBM  = 30;
	
	/**
	 * Keys are upper-case extensions without the dot, and several keys share one code: AIF, AIFF
	 * and AIFC all map to 14. Only the codes listed below are inserted, so a lookup never yields
	 * the video codes 21 to 30.
	 */
	private static final HashMap<String, Integer> FileTypeMap = new HashMap<> ();
	
    static{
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
    	FileTypeMap.put("AIF", FILE_TYPE_AIFF);
    	FileTypeMap.put("AIFF", FILE_TYPE_AIFF);
    	FileTypeMap.put("AIFC", FILE_TYPE_AIFF);

    	FileTypeMap.put("OGA", FILE_TYPE_OGA);
    	FileTypeMap.put("SPX", FILE_TYPE_SPX);
    	FileTypeMap.put("OPUS", FILE_TYPE_OPUS);

    	FileTypeMap.put("MID", FILE_TYPE_MID);
    	FileTypeMap.put("MIDI", FILE_TYPE_MID);
    }

    /**
     * These bounds are inclusive: isAudioFileType accepts codes 1 to 18, or 14 to 16.
     */
    private static final int FIRST_AUDIO_FILE_TYPE = FILE_TYPE_MP3;
    private static final int LAST_AUDIO_FILE_TYPE  = FILE_TYPE_OPUS;
    private static final int FIRST_MIDI_FILE_TYPE = FILE_TYPE_MID;
    private static final int LAST_MIDI_FILE_TYPE  = FILE_TYPE_OGA;
    private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
    private static final int LAST_VIDEO_FILE_TYPE  = FILE_TYPE_WEBM;

    public static boolean isCUEFileType(String Path) {
        int lastDot = Path.lastIndexOf('.');
        if (lastDot < 0)
			return false;
		// The text after the last dot is compared case-insensitively, so "disc.Cue" matches, and a
		// path without a dot yields false.
		return "CUE".equalsIgnoreCase(Path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
	}

    public static boolean isAudioFileType(String Path) {
		int lastDot = Path.lastIndexOf('.');
		if (lastDot < 0)
			return false;
		// For example, "a/b.flac" gives "FLAC", which maps to code 10; 10 lies in 1..18, so the
		// result is true. An unknown suffix maps to 0 and gives false.
		return isAudioFileType(getFileTypeForFileTypeMap(Path.substring(lastDot + 1).toUpperCase(Locale.ROOT)));
	}

	public static boolean isAudioFileType(int fileType) {
    	return (fileType >= FIRST_AUDIO_FILE_TYPE && fileType <= LAST_AUDIO_FILE_TYPE)
				|| (fileType >= FIRST_MIDI_FILE_TYPE && fileType <= LAST_MIDI_FILE_TYPE);
    }

	public static int getFileTypeForFileTypeMap(String fileType) {
		Integer fileTypeInteger = FileTypeMap.get(fileType);
		// A missing key returns 0, which is below every range, so the result is never null. Keys
		// are case-sensitive, so callers pass upper-case text.
		return fileTypeInteger == null ? 0 : fileTypeInteger;
	}

	public static String toFilePath(String Path) {
		if(Path != null){
			// Only one trailing slash is removed: "music/rock/" becomes "music/rock", while
			// "music//" becomes "music/". When the last character is '/', lastIndexOf('/') finds
			// that same character.
			if(Path.charAt(Path.length() - 1) == '/')
				Path = Path.substring(0, Path.lastIndexOf('/'));
		}
		return Path;
	}

	public static String getFileName(String FileName){
		if(FileName != null) {
			int index = FileName.lastIndexOf('/');
			// Because the test is index > 0, a path whose only slash is at position 0, such as
			// "/a.mp3", comes back unchanged. For "dir/" the start index clamps to the length, so
			// the result is empty.
			if (index > 0) {
				int Length = FileName.length();
				FileName = FileName.substring(Math.min(Length, index + 1), Length);
			}
		}
		return FileName;
	}

	public static String withoutFileName(String FileName) {
		if(FileName != null) {
			int index = FileName.lastIndexOf('/');
			// "music/a.mp3" gives "music"; a path with no slash, or with only a leading one, is
			// returned as is.
			if (index > 0) {
				FileName = FileName.substring(0, index);
			}
		}
		return FileName;
	}

	public static String withoutExtensionName(String FileName) {
		if(FileName != null) {
			int index = FileName.lastIndexOf('.');
			// The name is cut at the last dot, so "a.b.mp3" gives "a.b". The test index > 0 keeps
			// a name like ".nomedia" whole.
			if (index > 0) {
				FileName = FileName.substring(0, index);
			}
		}
		return FileName;
	}

	public static String getFileType(String Path){
		int lastDot = Path.lastIndexOf('.');
		// Returns null when there is no dot; "x." yields an empty string.
		if (lastDot < 0)
			return null;
		else return Path.substring(lastDot + 1).toUpperCase(Locale.ROOT);
	}

	public static String getFileTitle(String Path){
    	int index = Path.lastIndexOf('/');
    	// The pre-increment moves index past the slash before substring runs; if the slash is the
    	// last character, the path is kept whole. For example, "/music/Song.mp3" becomes
    	// "Song.mp3", and the extension cut below gives "Song".
    	if(index >= 0 && ++ index < Path.length()) Path = Path.substring(index);
		index = Path.lastIndexOf('.');
    	return index > 0 ? Path.substring(0, index) : Path;
	}
}
