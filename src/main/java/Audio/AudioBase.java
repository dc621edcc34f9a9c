/*
 * Holds integer and string constants for audio sample encodings, sample formats, channel masks,
 * output devices and output flags, and converts between them with static switch lookups. An
 * Android encoding value goes into encodingToAudioFormat, which returns an AUDIO_FORMAT value.
 * That value can be passed to audioFormatToString, and names read from text come back through the
 * stringTo* methods. Each converter matches one exact value or name and falls back to a fixed
 * default. Several of those defaults equal a real result. No state is kept, so the calls may be
 * made in any order.
 */
package Audio;

/**
 * All members are static, so the constants and converters are used through the class name without
 * creating an instance.
 */
public class AudioBase {
  /*
   * Common audio output and input parameter values and functions
   */
  public static final int OUT_CHANNEL_COUNT_MAX = 8;

  /* Encoding used to represent a sample, as defined in
   * <a href="https://developer.android.com/reference/android/media/AudioFormat.html">android.media.AudioFormat</a>. */
  public static final int
      ENCODING_INVALID = 0,
      ENCODING_DEFAULT = 1,
      ENCODING_PCM_16BIT = 2,
      ENCODING_PCM_8BIT = 3,
      ENCODING_PCM_FLOAT = 4,
      ENCODING_AC3 = 5,
      ENCODING_E_AC3 = 6,
      ENCODING_DTS = 7,
      ENCODING_DTS_HD = 8,
      ENCODING_MP3 = 9,
      ENCODING_AAC_LC = 10,
      ENCODING_AAC_HE_V1 = 11,
      ENCODING_AAC_HE_V2 = 12,
      ENCODING_IEC61937 = 13,
      ENCODING_DOLBY_TRUEHD = 14,
      ENCODING_DSD = 31,
      ENCODING_PCM_24BIT_PACKED = 21, // see AUDIO_FORMAT_PCM_24_BIT_PACKED
      ENCODING_PCM_32BIT = 22; // see AUDIO_FORMAT_PCM_32_BIT

  /**
   * Possible output audio sample formats.
   */
  public static final int
      AUDIO_FORMAT_DEFAULT = 0,
      AUDIO_FORMAT_PCM = 0,
      AUDIO_FORMAT_PCM_16_BIT = 1, // SIGNED 16-bit
      AUDIO_FORMAT_PCM_8_BIT = 2, // unsigned 8-bit
      AUDIO_FORMAT_PCM_32_BIT = 3, // SIGNED .31
      AUDIO_FORMAT_PCM_8_24_BIT = 4, // unused 8 bits SIGNED .23
      AUDIO_FORMAT_PCM_FLOAT = 5, // 32-bit float
      AUDIO_FORMAT_PCM_24_BIT_PACKED = 6, // 24-bit in 3 byte packed SIGNED .23
      AUDIO_FORMAT_DSD = 0x1A000000;
  /**
   * Declared long because 0xFFFFFFFF, 4294967295, exceeds the int range; encodingToAudioFormat
   * returns long so it can return this value. Cast to int it becomes -1, which no format constant
   * equals.
   */
  public static final long AUDIO_FORMAT_INVALID = 0xFFFFFFFFL;

  /**
   * Names for the format constants. stringToAudioFormat matches the same spellings as its own
   * literals rather than through these fields, so a spelling change must be made in both places.
   */
  public static final String
      String_AUDIO_FORMAT_PCM = "AUDIO_FORMAT_PCM",
      String_AUDIO_FORMAT_PCM_16_BIT = "AUDIO_FORMAT_PCM_16_BIT",
      String_AUDIO_FORMAT_PCM_8_BIT = "AUDIO_FORMAT_PCM_8_BIT",
      String_AUDIO_FORMAT_PCM_32_BIT = "AUDIO_FORMAT_PCM_32_BIT",
      String_AUDIO_FORMAT_PCM_8_24_BIT = "AUDIO_FORMAT_PCM_8_24_BIT",
      String_AUDIO_FORMAT_PCM_FLOAT = "AUDIO_FORMAT_PCM_FLOAT",
      String_AUDIO_FORMAT_PCM_24_BIT_PACKED = "AUDIO_FORMAT_PCM_24_BIT_PACKED",
      String_AUDIO_FORMAT_DSD = "AUDIO_FORMAT_DSD",
      // DSD subformat names
      String_AUDIO_FORMAT_DSD64 = "AUDIO_FORMAT_DSD64",
      String_AUDIO_FORMAT_DSD128 = "AUDIO_FORMAT_DSD128",
      String_AUDIO_FORMAT_DSD256 = "AUDIO_FORMAT_DSD256";

  /**
   * Channel masks are compared as whole values by stringToAudioChannelMask. A mask is returned
   * only for an exact name and is never assembled from separate parts.
   */
  public static final int
      AUDIO_CHANNEL_NONE = 0x0,
      AUDIO_CHANNEL_OUT_MONO = 1,
      AUDIO_CHANNEL_OUT_STEREO = 3,
      AUDIO_CHANNEL_OUT_SURROUND = 263,
      AUDIO_CHANNEL_OUT_2POINT1 = 11,
      AUDIO_CHANNEL_OUT_QUAD = 51,
      AUDIO_CHANNEL_OUT_PENTA = 55,
      AUDIO_CHANNEL_OUT_5POINT1 = 63,
      AUDIO_CHANNEL_OUT_6POINT1 = 319,
      AUDIO_CHANNEL_OUT_7POINT1 = 1599;

  /**
   * Names matching the channel constants. stringToAudioChannelMask uses its own literals with the
   * same text, and no method here converts a mask back to a name.
   */
  public static final String
      String_AUDIO_CHANNEL_NONE = "AUDIO_CHANNEL_NONE",
      String_AUDIO_CHANNEL_OUT_MONO = "AUDIO_CHANNEL_OUT_MONO",
      String_AUDIO_CHANNEL_OUT_STEREO = "AUDIO_CHANNEL_OUT_STEREO",
      String_AUDIO_CHANNEL_OUT_SURROUND = "AUDIO_CHANNEL_OUT_SURROUND",
      String_AUDIO_CHANNEL_OUT_2POINT1 = "AUDIO_CHANNEL_OUT_2POINT1",
      String_AUDIO_CHANNEL_OUT_QUAD = "AUDIO_CHANNEL_OUT_QUAD",
      String_AUDIO_CHANNEL_OUT_PENTA = "AUDIO_CHANNEL_OUT_PENTA",
      String_AUDIO_CHANNEL_OUT_5POINT1 = "AUDIO_CHANNEL_OUT_5POINT1",
      String_AUDIO_CHANNEL_OUT_6POINT1 = "AUDIO_CHANNEL_OUT_6POINT1",
      String_AUDIO_CHANNEL_OUT_7POINT1 = "AUDIO_CHANNEL_OUT_7POINT1";

  /**
   * Kept as a long because 0x80000000 written as an int literal would be negative,
   * Integer.MIN_VALUE. The L suffix keeps it positive, 2147483648, which is why
   * stringToAudioDevice returns long.
   */
  public static final long
      AUDIO_DEVICE_BIT_IN = 0x80000000L;
  /**
   * 1 << 30 is 0x40000000, 1073741824, the highest bit that still fits a positive int.
   * AUDIO_DEVICE_OUT_DEFAULT reuses it, so AUDIO_DEVICE_OUT_ALL works out to 0x47FFFFFF: bits 0x1
   * through 0x4000000 give 0x7FFFFFF, and the default bit adds 0x40000000. The A2DP, SCO and USB
   * groups are 0x380, 0x70 and 0x4006000.
   */
  public static final int	AUDIO_DEVICE_BIT_DEFAULT = 1 << 30;


  /*output devices */
  public static final int
      AUDIO_DEVICE_NONE = 0x0,
      AUDIO_DEVICE_OUT_EARPIECE = 0x1,
      AUDIO_DEVICE_OUT_SPEAKER = 0x2,
      AUDIO_DEVICE_OUT_WIRED_HEADSET = 0x4,
      AUDIO_DEVICE_OUT_WIRED_HEADPHONE = 0x8,
      AUDIO_DEVICE_OUT_BLUETOOTH_SCO	 = 0x10,
      AUDIO_DEVICE_OUT_BLUETOOTH_SCO_HEADSET	= 0x20,
      AUDIO_DEVICE_OUT_BLUETOOTH_SCO_CARKIT	= 0x40,
      AUDIO_DEVICE_OUT_BLUETOOTH_A2DP	= 0x80,
      AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES	= 0x100,
      AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER	= 0x200,
      AUDIO_DEVICE_OUT_AUX_DIGITAL	= 0x400,
      AUDIO_DEVICE_OUT_HDMI = AUDIO_DEVICE_OUT_AUX_DIGITAL,
      AUDIO_DEVICE_OUT_ANLG_DOCK_HEADSET	= 0x800,
      AUDIO_DEVICE_OUT_DGTL_DOCK_HEADSET	= 0x1000,
      AUDIO_DEVICE_OUT_USB_ACCESSORY	= 0x2000,
      AUDIO_DEVICE_OUT_USB_DEVICE	= 0x4000,
      AUDIO_DEVICE_OUT_REMOTE_SUBMIX	= 0x8000,
      AUDIO_DEVICE_OUT_TELEPHONY_TX	= 0x10000,
      AUDIO_DEVICE_OUT_LINE	= 0x20000,
      AUDIO_DEVICE_OUT_HDMI_ARC	= 0x40000,
      AUDIO_DEVICE_OUT_SPDIF = 0x80000,
      AUDIO_DEVICE_OUT_FM = 0x100000,
      AUDIO_DEVICE_OUT_AUX_LINE	= 0x200000,
      AUDIO_DEVICE_OUT_SPEAKER_SAFE	= 0x400000,
      AUDIO_DEVICE_OUT_IP = 0x800000,
      AUDIO_DEVICE_OUT_BUS = 0x1000000,
      AUDIO_DEVICE_OUT_PROXY = 0x2000000,
      AUDIO_DEVICE_OUT_USB_HEADSET = 0x4000000,
      AUDIO_DEVICE_OUT_DEFAULT = AUDIO_DEVICE_BIT_DEFAULT,
      AUDIO_DEVICE_OUT_ALL = (AUDIO_DEVICE_OUT_EARPIECE |
			    AUDIO_DEVICE_OUT_SPEAKER |
			    AUDIO_DEVICE_OUT_WIRED_HEADSET |
			    AUDIO_DEVICE_OUT_WIRED_HEADPHONE |
			    AUDIO_DEVICE_OUT_BLUETOOTH_SCO |
			    AUDIO_DEVICE_OUT_BLUETOOTH_SCO_HEADSET |
			    AUDIO_DEVICE_OUT_BLUETOOTH_SCO_CARKIT |
			    AUDIO_DEVICE_OUT_BLUETOOTH_A2DP |
			    AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES |
			    AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER |
			    AUDIO_DEVICE_OUT_AUX_DIGITAL |
			    AUDIO_DEVICE_OUT_ANLG_DOCK_HEADSET |
			    AUDIO_DEVICE_OUT_DGTL_DOCK_HEADSET |
			    AUDIO_DEVICE_OUT_USB_ACCESSORY |
			    AUDIO_DEVICE_OUT_USB_DEVICE |
			    AUDIO_DEVICE_OUT_REMOTE_SUBMIX |
			    AUDIO_DEVICE_OUT_TELEPHONY_TX |
			    AUDIO_DEVICE_OUT_LINE |
			    AUDIO_DEVICE_OUT_HDMI_ARC |
			    AUDIO_DEVICE_OUT_SPDIF |
			    AUDIO_DEVICE_OUT_FM |
			    AUDIO_DEVICE_OUT_AUX_LINE |
			    AUDIO_DEVICE_OUT_SPEAKER_SAFE |
			    AUDIO_DEVICE_OUT_IP |
			    AUDIO_DEVICE_OUT_BUS |
			    AUDIO_DEVICE_OUT_PROXY |
			    AUDIO_DEVICE_OUT_USB_HEADSET |
			    AUDIO_DEVICE_OUT_DEFAULT),
      AUDIO_DEVICE_OUT_ALL_A2DP = (AUDIO_DEVICE_OUT_BLUETOOTH_A2DP |
				 AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES |
				 AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER),
      AUDIO_DEVICE_OUT_ALL_SCO = (AUDIO_DEVICE_OUT_BLUETOOTH_SCO |
				  AUDIO_DEVICE_OUT_BLUETOOTH_SCO_HEADSET |
				  AUDIO_DEVICE_OUT_BLUETOOTH_SCO_CARKIT),
      AUDIO_DEVICE_OUT_ALL_USB = (AUDIO_DEVICE_OUT_USB_ACCESSORY |
				  AUDIO_DEVICE_OUT_USB_DEVICE |
				  AUDIO_DEVICE_OUT_USB_HEADSET);

  /**
   * Device names used directly as case labels in stringToAudioDevice. Java allows this because
   * each is a static final String initialised with a literal, which is a compile-time constant.
   * Changing a value changes what text the lookup accepts, and two entries holding equal text
   * would fail to compile as duplicate labels.
   */
  public static final String
      String_AUDIO_DEVICE_OUT_EARPIECE = "AUDIO_DEVICE_OUT_EARPIECE",
      String_AUDIO_DEVICE_OUT_SPEAKER = "AUDIO_DEVICE_OUT_SPEAKER",
      String_AUDIO_DEVICE_OUT_WIRED_HEADSET = "AUDIO_DEVICE_OUT_WIRED_HEADSET",
      String_AUDIO_DEVICE_OUT_WIRED_HEADPHONE = "AUDIO_DEVICE_OUT_WIRED_HEADPHONE",
      String_AUDIO_DEVICE_OUT_BLUETOOTH_SCO = "AUDIO_DEVICE_OUT_BLUETOOTH_SCO",
      String_AUDIO_DEVICE_OUT_BLUETOOTH_SCO_HEADSET = "AUDIO_DEVICE_OUT_BLUETOOTH_SCO_HEADSET",
      String_AUDIO_DEVICE_OUT_BLUETOOTH_SCO_CARKIT = "AUDIO_DEVICE_OUT_BLUETOOTH_SCO_CARKIT",
      String_AUDIO_DEVICE_OUT_BLUETOOTH_A2DP = "AUDIO_DEVICE_OUT_BLUETOOTH_A2DP",
      String_AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES = "AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES",
      String_AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER = "AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER",
      String_AUDIO_DEVICE_OUT_AUX_DIGITAL = "AUDIO_DEVICE_OUT_AUX_DIGITAL",
      String_AUDIO_DEVICE_OUT_HDMI = "AUDIO_DEVICE_OUT_HDMI",
      String_AUDIO_DEVICE_OUT_ANLG_DOCK_HEADSET = "AUDIO_DEVICE_OUT_ANLG_DOCK_HEADSET",
      String_AUDIO_DEVICE_OUT_DGTL_DOCK_HEADSET = "AUDIO_DEVICE_OUT_DGTL_DOCK_HEADSET",
      String_AUDIO_DEVICE_OUT_USB_ACCESSORY = "AUDIO_DEVICE_OUT_USB_ACCESSORY",
      String_AUDIO_DEVICE_OUT_USB_DEVICE = "AUDIO_DEVICE_OUT_USB_DEVICE",
      String_AUDIO_DEVICE_OUT_REMOTE_SUBMIX = "AUDIO_DEVICE_OUT_REMOTE_SUBMIX",
      String_AUDIO_DEVICE_OUT_TELEPHONY_TX = "AUDIO_DEVICE_OUT_TELEPHONY_TX",
      String_AUDIO_DEVICE_OUT_LINE = "AUDIO_DEVICE_OUT_LINE",
      String_AUDIO_DEVICE_OUT_HDMI_ARC = "AUDIO_DEVICE_OUT_HDMI_ARC",
      String_AUDIO_DEVICE_OUT_SPDIF = "AUDIO_DEVICE_OUT_SPDIF",
      String_AUDIO_DEVICE_OUT_FM = "AUDIO_DEVICE_OUT_FM",
      String_AUDIO_DEVICE_OUT_AUX_LINE = "AUDIO_DEVICE_OUT_AUX_LINE",
      String_AUDIO_DEVICE_OUT_SPEAKER_SAFE = "AUDIO_DEVICE_OUT_SPEAKER_SAFE",
      String_AUDIO_DEVICE_OUT_IP = "AUDIO_DEVICE_OUT_IP",
      String_AUDIO_DEVICE_OUT_BUS = "AUDIO_DEVICE_OUT_BUS",
      String_AUDIO_DEVICE_OUT_PROXY = "AUDIO_DEVICE_OUT_PROXY",
      String_AUDIO_DEVICE_OUT_USB_HEADSET = "AUDIO_DEVICE_OUT_USB_HEADSET",
      String_AUDIO_DEVICE_OUT_DEFAULT = "AUDIO_DEVICE_OUT_DEFAULT",
      String_AUDIO_DEVICE_OUT_ALL = "AUDIO_DEVICE_OUT_ALL",
      String_AUDIO_DEVICE_OUT_ALL_A2DP = "AUDIO_DEVICE_OUT_ALL_A2DP",
      String_AUDIO_DEVICE_OUT_ALL_SCO = "AUDIO_DEVICE_OUT_ALL_SCO",
      String_AUDIO_DEVICE_OUT_ALL_USB = "AUDIO_DEVICE_OUT_ALL_USB",
      String_AUDIO_DEVICE_BIT_IN = "AUDIO_DEVICE_BIT_IN",
      String_AUDIO_DEVICE_BIT_DEFAULT = "AUDIO_DEVICE_BIT_DEFAULT",
      String_AUDIO_DEVICE_NONE = "AUDIO_DEVICE_NONE";

  /**
   * Each flag is a single bit, so callers may OR several together, but audioOutputFlagToString and
   * stringToAudioOutputFlag handle only one flag value at a time.
   */
  public static final int
      AUDIO_OUTPUT_FLAG_NONE =            0x0,   // no attributes
      AUDIO_OUTPUT_FLAG_DIRECT =          0x1,   // this output directly connects a device
      AUDIO_OUTPUT_FLAG_PRIMARY =         0x2,   // the primary output
      AUDIO_OUTPUT_FLAG_FAST =            0x4,   // low-latency output
      AUDIO_OUTPUT_FLAG_DEEP_BUFFER =     0x8,   // deep buffer output
      AUDIO_OUTPUT_FLAG_COMPRESS_OFFLOAD = 0x10,  // offload playback of compressed streams
      AUDIO_OUTPUT_FLAG_NON_BLOCKING =    0x20,  // use non-blocking write
      AUDIO_OUTPUT_FLAG_HW_AV_SYNC =      0x40,  // use hardware A/V synchronization
      AUDIO_OUTPUT_FLAG_TTS =             0x80,
      AUDIO_OUTPUT_FLAG_RAW =            0x100,
      AUDIO_OUTPUT_FLAG_SYNC =           0x200,
      AUDIO_OUTPUT_FLAG_IEC958_NONAUDIO = 0x400,
      AUDIO_OUTPUT_FLAG_DIRECT_PCM =	0x2000,
      AUDIO_OUTPUT_FLAG_MMAP_NOIRQ =	0x4000,
      AUDIO_OUTPUT_FLAG_VOIP_RX =	0x8000, // preferred output for VoIP calls
      AUDIO_OUTPUT_FLAG_DOP =	0x200000;

  /**
   * Names for the flag constants. They serve as case labels in stringToAudioOutputFlag and as
   * results of audioOutputFlagToString, so both directions share one spelling.
   */
  public static final String
      String_AUDIO_OUTPUT_FLAG_NONE = "AUDIO_OUTPUT_FLAG_NONE",
      String_AUDIO_OUTPUT_FLAG_DIRECT = "AUDIO_OUTPUT_FLAG_DIRECT",
      String_AUDIO_OUTPUT_FLAG_PRIMARY = "AUDIO_OUTPUT_FLAG_PRIMARY",
      String_AUDIO_OUTPUT_FLAG_FAST = "AUDIO_OUTPUT_FLAG_FAST",
      String_AUDIO_OUTPUT_FLAG_DEEP_BUFFER = "AUDIO_OUTPUT_FLAG_DEEP_BUFFER",
      String_AUDIO_OUTPUT_FLAG_COMPRESS_OFFLOAD = "AUDIO_OUTPUT_FLAG_COMPRESS_OFFLOAD",
      String_AUDIO_OUTPUT_FLAG_NON_BLOCKING = "AUDIO_OUTPUT_FLAG_NON_BLOCKING",
      String_AUDIO_OUTPUT_FLAG_HW_AV_SYNC = "AUDIO_OUTPUT_FLAG_HW_AV_SYNC",
      String_AUDIO_OUTPUT_FLAG_TTS = "AUDIO_OUTPUT_FLAG_TTS",
      String_AUDIO_OUTPUT_FLAG_RAW = "AUDIO_OUTPUT_FLAG_RAW",
      String_AUDIO_OUTPUT_FLAG_SYNC = "AUDIO_OUTPUT_FLAG_SYNC",
      String_AUDIO_OUTPUT_FLAG_IEC958_NONAUDIO = "AUDIO_OUTPUT_FLAG_IEC958_NONAUDIO",
      String_AUDIO_OUTPUT_FLAG_DIRECT_PCM = "AUDIO_OUTPUT_FLAG_DIRECT_PCM",
      String_AUDIO_OUTPUT_FLAG_MMAP_NOIRQ = "AUDIO_OUTPUT_FLAG_MMAP_NOIRQ",
      String_AUDIO_OUTPUT_FLAG_VOIP_RX = "AUDIO_OUTPUT_FLAG_VOIP_RX",
      String_AUDIO_OUTPUT_FLAG_HIGH_RES_AUDIO = "AUDIO_OUTPUT_FLAG_HIGH_RES_AUDIO";


  /**
   * Convert ENCODING_XXXX to AUDIO_FORMAT_XXXX.
   * @param format encoding
   * @return audio format
   */
  public static long encodingToAudioFormat(final int format) {

    // ENCODING and AUDIO_FORMAT values overlap numerically with different meanings; for example, 4
    // is ENCODING_PCM_FLOAT but also AUDIO_FORMAT_PCM_8_24_BIT. The argument must therefore be an
    // encoding, because an AUDIO_FORMAT value passed here is translated as if it were one.
    switch (format) {
      case ENCODING_PCM_16BIT:
        return AUDIO_FORMAT_PCM_16_BIT;

      // Example: ENCODING_PCM_24BIT_PACKED, 21, gives AUDIO_FORMAT_PCM_24_BIT_PACKED, 6.
      case ENCODING_PCM_24BIT_PACKED:
        return AUDIO_FORMAT_PCM_24_BIT_PACKED;

      case ENCODING_PCM_32BIT:
        return AUDIO_FORMAT_PCM_32_BIT;

      // ENCODING_DEFAULT maps to 0, which is also AUDIO_FORMAT_PCM, so a default request and plain
      // PCM give the same result.
      case ENCODING_DEFAULT:
        return AUDIO_FORMAT_DEFAULT;

      case ENCODING_PCM_8BIT:
        return AUDIO_FORMAT_PCM_8_BIT;

      case ENCODING_PCM_FLOAT:
        return AUDIO_FORMAT_PCM_FLOAT;

      // Both the encoding value 31 and the format value 0x1A000000 give AUDIO_FORMAT_DSD, so a DSD
      // format passed in again comes back unchanged. The two labels are distinct constants, so the
      // switch compiles.
      case ENCODING_DSD:
      case AUDIO_FORMAT_DSD:
        return AUDIO_FORMAT_DSD;

      // Every other encoding, such as ENCODING_AC3 or ENCODING_INVALID, gives
      // AUDIO_FORMAT_INVALID, which lies above the int range that holds every valid result.
      default:
        return AUDIO_FORMAT_INVALID;
    }
  }


  /**
   * Convert AUDIO_FORMAT_XXXX to string representation.
   * @param audioFormat audio format
   * @return string representation
   */
  public static String audioFormatToString(final int audioFormat) {

    // The argument is an int, so a long from encodingToAudioFormat must be cast first.
    // AUDIO_FORMAT_INVALID then arrives as -1 and reaches the default branch.
    switch (audioFormat) {

      // The labels are not in numeric order, and the result does not depend on label order. A new
      // format can go anywhere, as long as its value is not already listed.
      case AUDIO_FORMAT_PCM_16_BIT:
        return "AUDIO_FORMAT_PCM_16_BIT";

      // AUDIO_FORMAT_PCM and AUDIO_FORMAT_DEFAULT are both 0, and a switch may list a value only
      // once. This single label covers both and returns the DEFAULT name.
      case AUDIO_FORMAT_PCM:
        return "AUDIO_FORMAT_DEFAULT";

      case AUDIO_FORMAT_PCM_8_BIT:
        return "AUDIO_FORMAT_PCM_8_BIT";

      case AUDIO_FORMAT_PCM_FLOAT:
        return "AUDIO_FORMAT_PCM_FLOAT";

      case AUDIO_FORMAT_PCM_24_BIT_PACKED:
        return "AUDIO_FORMAT_PCM_24_BIT_PACKED";

      case AUDIO_FORMAT_PCM_32_BIT:
        return "AUDIO_FORMAT_PCM_32_BIT";

      case AUDIO_FORMAT_PCM_8_24_BIT:
        return "AUDIO_FORMAT_PCM_8_24_BIT";

      // Only the exact value 0x1A000000 matches; a value that differs in any bit falls to the
      // default.
      case AUDIO_FORMAT_DSD:
        return "AUDIO_FORMAT_DSD";

      // Any value without a label, including -1, yields the INVALID name.
      default:
        return "AUDIO_FORMAT_INVALID";
    }
  }


  /**
   * Convert string representation to AUDIO_FORMAT_XXXX.
   * @param audioFormat string representation
   * @return audio format
   */
  public static int stringToAudioFormat(final String audioFormat) {

    // A null argument throws NullPointerException, as with every String switch. Unlisted names,
    // including "AUDIO_FORMAT_DEFAULT", return AUDIO_FORMAT_PCM (0), the
    // same as a real PCM match.
    switch (audioFormat) {

      // Matching is by exact, case-sensitive text, so lower-case or padded names go to the default
      // branch.
      case "AUDIO_FORMAT_PCM_16_BIT":
        return AUDIO_FORMAT_PCM_16_BIT;

      case "AUDIO_FORMAT_PCM":
        return AUDIO_FORMAT_PCM;

      case "AUDIO_FORMAT_PCM_8_BIT":
        return AUDIO_FORMAT_PCM_8_BIT;

      case "AUDIO_FORMAT_PCM_FLOAT":
        return AUDIO_FORMAT_PCM_FLOAT;

      case "AUDIO_FORMAT_PCM_24_BIT_PACKED":
        return AUDIO_FORMAT_PCM_24_BIT_PACKED;

      case "AUDIO_FORMAT_PCM_32_BIT":
        return AUDIO_FORMAT_PCM_32_BIT;

      case "AUDIO_FORMAT_PCM_8_24_BIT":
        return  AUDIO_FORMAT_PCM_8_24_BIT;

      // The DSD64, DSD128 and DSD256 names declared above have no label here, so they reach the
      // default branch rather than AUDIO_FORMAT_DSD.
      case "AUDIO_FORMAT_DSD":
        return AUDIO_FORMAT_DSD;

      default:
        return AUDIO_FORMAT_PCM;
    }
  }


  /**
   * Convert string representation to AUDIO_CHANNEL_XXXX.
   * @param channelMask string representation
   * @return AUDIO_CHANNEL_XXXX
   */
  public static int stringToAudioChannelMask(final String channelMask) {

    // A null name throws NullPointerException. Matching is exact and case-sensitive.
    switch (channelMask) {

      // Example: "AUDIO_CHANNEL_OUT_7POINT1" returns 1599, the constant as written. Label order
      // has no effect because each name is distinct.
      case "AUDIO_CHANNEL_OUT_7POINT1":
        return AUDIO_CHANNEL_OUT_7POINT1;

      case "AUDIO_CHANNEL_OUT_6POINT1":
        return AUDIO_CHANNEL_OUT_6POINT1;

      case "AUDIO_CHANNEL_OUT_5POINT1":
        return AUDIO_CHANNEL_OUT_5POINT1;

      case "AUDIO_CHANNEL_OUT_STEREO":
        return AUDIO_CHANNEL_OUT_STEREO;

      case "AUDIO_CHANNEL_OUT_MONO":
        return AUDIO_CHANNEL_OUT_MONO;

      case "AUDIO_CHANNEL_OUT_QUAD":
        return AUDIO_CHANNEL_OUT_QUAD;

      case "AUDIO_CHANNEL_OUT_PENTA":
        return AUDIO_CHANNEL_OUT_PENTA;

      case "AUDIO_CHANNEL_OUT_2POINT1":
        return AUDIO_CHANNEL_OUT_2POINT1;

      case "AUDIO_CHANNEL_OUT_SURROUND":
        return AUDIO_CHANNEL_OUT_SURROUND;

      // Unknown names, and "AUDIO_CHANNEL_NONE" itself, return AUDIO_CHANNEL_NONE, 0, so a result
      // of 0 does not show whether the name was recognised.
      default:
        return AUDIO_CHANNEL_NONE;
    }
  }


  /**
   * Convert int to string.
   * @param audioOutputFlag int AUDIO_OUTPUT_FLAG_XXXX
   * @return String AUDIO_OUTPUT_FLAG_XXXX
   */
  public static String audioOutputFlagToString(final int audioOutputFlag) {

    // Only whole values match. A combination such as AUDIO_OUTPUT_FLAG_DIRECT |
    // AUDIO_OUTPUT_FLAG_PRIMARY, 0x3, equals no label and returns the NONE name, so callers
    // holding a combined mask must test and convert its bits one by one.
    switch (audioOutputFlag) {

      case AUDIO_OUTPUT_FLAG_NONE:
        return String_AUDIO_OUTPUT_FLAG_NONE;

      case AUDIO_OUTPUT_FLAG_DIRECT:
        return String_AUDIO_OUTPUT_FLAG_DIRECT;

      case AUDIO_OUTPUT_FLAG_PRIMARY:
        return String_AUDIO_OUTPUT_FLAG_PRIMARY;

      case AUDIO_OUTPUT_FLAG_FAST:
        return String_AUDIO_OUTPUT_FLAG_FAST;

      case AUDIO_OUTPUT_FLAG_DEEP_BUFFER:
        return String_AUDIO_OUTPUT_FLAG_DEEP_BUFFER;

      case AUDIO_OUTPUT_FLAG_COMPRESS_OFFLOAD:
        return String_AUDIO_OUTPUT_FLAG_COMPRESS_OFFLOAD;

      case AUDIO_OUTPUT_FLAG_NON_BLOCKING:
        return String_AUDIO_OUTPUT_FLAG_NON_BLOCKING;

      case AUDIO_OUTPUT_FLAG_HW_AV_SYNC:
        return String_AUDIO_OUTPUT_FLAG_HW_AV_SYNC;

      case AUDIO_OUTPUT_FLAG_TTS:
        return String_AUDIO_OUTPUT_FLAG_TTS;

      case AUDIO_OUTPUT_FLAG_RAW:
        return String_AUDIO_OUTPUT_FLAG_RAW;

      case AUDIO_OUTPUT_FLAG_SYNC:
        return String_AUDIO_OUTPUT_FLAG_SYNC;

      case AUDIO_OUTPUT_FLAG_IEC958_NONAUDIO:
        return String_AUDIO_OUTPUT_FLAG_IEC958_NONAUDIO;

      case AUDIO_OUTPUT_FLAG_DIRECT_PCM:
        return String_AUDIO_OUTPUT_FLAG_DIRECT_PCM;

      case AUDIO_OUTPUT_FLAG_MMAP_NOIRQ:
        return String_AUDIO_OUTPUT_FLAG_MMAP_NOIRQ;

      case AUDIO_OUTPUT_FLAG_VOIP_RX:
        return String_AUDIO_OUTPUT_FLAG_VOIP_RX;

      // The default returns the same text as the 0 label, so converting back with
      // stringToAudioOutputFlag turns any unlisted value into 0.
      default:
        return String_AUDIO_OUTPUT_FLAG_NONE;

    }

  }


  /**
   * Convert string to int.
   * @param AudioOutputFlag String AUDIO_OUTPUT_FLAG_XXXX
   * @return int AUDIO_OUTPUT_FLAG_XXXX
   */
  public static int stringToAudioOutputFlag(final String AudioOutputFlag) {

    // The case labels are the String_ constants, so this accepts exactly the text that
    // audioOutputFlagToString produces. A null argument throws NullPointerException.
    switch (AudioOutputFlag) {

      case  String_AUDIO_OUTPUT_FLAG_NONE:
        return AUDIO_OUTPUT_FLAG_NONE;

      case String_AUDIO_OUTPUT_FLAG_DIRECT:
        return AUDIO_OUTPUT_FLAG_DIRECT;

      case String_AUDIO_OUTPUT_FLAG_PRIMARY:
        return AUDIO_OUTPUT_FLAG_PRIMARY;

      case String_AUDIO_OUTPUT_FLAG_FAST:
        return AUDIO_OUTPUT_FLAG_FAST;

      case String_AUDIO_OUTPUT_FLAG_DEEP_BUFFER:
        return AUDIO_OUTPUT_FLAG_DEEP_BUFFER;

      case String_AUDIO_OUTPUT_FLAG_COMPRESS_OFFLOAD:
        return AUDIO_OUTPUT_FLAG_COMPRESS_OFFLOAD;

      case String_AUDIO_OUTPUT_FLAG_NON_BLOCKING:
        return AUDIO_OUTPUT_FLAG_NON_BLOCKING;

      case String_AUDIO_OUTPUT_FLAG_HW_AV_SYNC:
        return AUDIO_OUTPUT_FLAG_HW_AV_SYNC;

      case String_AUDIO_OUTPUT_FLAG_TTS:
        return AUDIO_OUTPUT_FLAG_TTS;

      case String_AUDIO_OUTPUT_FLAG_RAW:
        return AUDIO_OUTPUT_FLAG_RAW;

      case String_AUDIO_OUTPUT_FLAG_SYNC:
        return AUDIO_OUTPUT_FLAG_SYNC;

      case String_AUDIO_OUTPUT_FLAG_IEC958_NONAUDIO:
        return AUDIO_OUTPUT_FLAG_IEC958_NONAUDIO;

      case String_AUDIO_OUTPUT_FLAG_DIRECT_PCM:
        return AUDIO_OUTPUT_FLAG_DIRECT_PCM;

      case String_AUDIO_OUTPUT_FLAG_MMAP_NOIRQ:
        return AUDIO_OUTPUT_FLAG_MMAP_NOIRQ;

      case String_AUDIO_OUTPUT_FLAG_VOIP_RX:
        return AUDIO_OUTPUT_FLAG_VOIP_RX;

      // Unknown text gives 0, the same as the NONE name, so a flag that is not listed here is lost
      // in a round trip.
      default:
        return AUDIO_OUTPUT_FLAG_NONE;
    }

  }


  /**
   * Convert string to  AUDIO_DEVICE_XXXX int
   * @param AudioDevice string device
   * @return int device
   */
  public static long stringToAudioDevice(final String AudioDevice) {

    // Returns long so that AUDIO_DEVICE_BIT_IN, 2147483648, can be returned without turning
    // negative. The int constants in the other branches widen to long with the same value.
    switch (AudioDevice) {

      case String_AUDIO_DEVICE_OUT_EARPIECE:
        return AUDIO_DEVICE_OUT_EARPIECE;

      case String_AUDIO_DEVICE_OUT_SPEAKER:
        return AUDIO_DEVICE_OUT_SPEAKER;

      case String_AUDIO_DEVICE_OUT_WIRED_HEADSET:
        return AUDIO_DEVICE_OUT_WIRED_HEADSET;

      case String_AUDIO_DEVICE_OUT_WIRED_HEADPHONE:
        return AUDIO_DEVICE_OUT_WIRED_HEADPHONE;

      case String_AUDIO_DEVICE_OUT_BLUETOOTH_SCO:
        return AUDIO_DEVICE_OUT_BLUETOOTH_SCO;

      case String_AUDIO_DEVICE_OUT_BLUETOOTH_SCO_HEADSET:
        return AUDIO_DEVICE_OUT_BLUETOOTH_SCO_HEADSET;

      case String_AUDIO_DEVICE_OUT_BLUETOOTH_SCO_CARKIT:
        return AUDIO_DEVICE_OUT_BLUETOOTH_SCO_CARKIT;

      case String_AUDIO_DEVICE_OUT_BLUETOOTH_A2DP:
        return AUDIO_DEVICE_OUT_BLUETOOTH_A2DP;

      case String_AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES:
        return AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES;

      case String_AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER:
        return AUDIO_DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER;

      case String_AUDIO_DEVICE_OUT_AUX_DIGITAL:
        return AUDIO_DEVICE_OUT_AUX_DIGITAL;

      // HDMI is defined as AUDIO_DEVICE_OUT_AUX_DIGITAL, so this name and the AUX_DIGITAL name
      // both return 0x400.
      case String_AUDIO_DEVICE_OUT_HDMI:
        return AUDIO_DEVICE_OUT_HDMI;

      case String_AUDIO_DEVICE_OUT_ANLG_DOCK_HEADSET:
        return AUDIO_DEVICE_OUT_ANLG_DOCK_HEADSET;

      case String_AUDIO_DEVICE_OUT_DGTL_DOCK_HEADSET:
        return AUDIO_DEVICE_OUT_DGTL_DOCK_HEADSET;

      case String_AUDIO_DEVICE_OUT_USB_ACCESSORY:
        return AUDIO_DEVICE_OUT_USB_ACCESSORY;

      case String_AUDIO_DEVICE_OUT_USB_DEVICE:
        return AUDIO_DEVICE_OUT_USB_DEVICE;

      case String_AUDIO_DEVICE_OUT_REMOTE_SUBMIX:
        return AUDIO_DEVICE_OUT_REMOTE_SUBMIX;

      case String_AUDIO_DEVICE_OUT_TELEPHONY_TX:
        return AUDIO_DEVICE_OUT_TELEPHONY_TX;

      case String_AUDIO_DEVICE_OUT_LINE:
        return AUDIO_DEVICE_OUT_LINE;

      case String_AUDIO_DEVICE_OUT_HDMI_ARC:
        return AUDIO_DEVICE_OUT_HDMI_ARC;

      case String_AUDIO_DEVICE_OUT_SPDIF:
        return AUDIO_DEVICE_OUT_SPDIF;

      case String_AUDIO_DEVICE_OUT_FM:
        return AUDIO_DEVICE_OUT_FM;

      case String_AUDIO_DEVICE_OUT_AUX_LINE:
        return AUDIO_DEVICE_OUT_AUX_LINE;

      case String_AUDIO_DEVICE_OUT_SPEAKER_SAFE:
        return AUDIO_DEVICE_OUT_SPEAKER_SAFE;

      case String_AUDIO_DEVICE_OUT_IP:
        return AUDIO_DEVICE_OUT_IP;

      case String_AUDIO_DEVICE_OUT_BUS:
        return AUDIO_DEVICE_OUT_BUS;

      case String_AUDIO_DEVICE_OUT_PROXY:
        return AUDIO_DEVICE_OUT_PROXY;

      case String_AUDIO_DEVICE_OUT_USB_HEADSET:
        return AUDIO_DEVICE_OUT_USB_HEADSET;

      // AUDIO_DEVICE_OUT_DEFAULT and AUDIO_DEVICE_BIT_DEFAULT, below, both return 0x40000000.
      case String_AUDIO_DEVICE_OUT_DEFAULT:
        return AUDIO_DEVICE_OUT_DEFAULT;

      // Group names return the OR-ed masks, so one name can yield several device bits at once; for
      // example, the SCO group gives 0x70.
      case String_AUDIO_DEVICE_OUT_ALL:
        return AUDIO_DEVICE_OUT_ALL;

      case String_AUDIO_DEVICE_OUT_ALL_A2DP:
        return AUDIO_DEVICE_OUT_ALL_A2DP;

      case String_AUDIO_DEVICE_OUT_ALL_SCO:
        return AUDIO_DEVICE_OUT_ALL_SCO;

      case String_AUDIO_DEVICE_OUT_ALL_USB:
        return AUDIO_DEVICE_OUT_ALL_USB;

      case String_AUDIO_DEVICE_BIT_IN:
        return AUDIO_DEVICE_BIT_IN;

      // The explicit cast to long does what the other int branches get implicitly, and the value
      // stays 1073741824.
      case String_AUDIO_DEVICE_BIT_DEFAULT:
        return (long) AUDIO_DEVICE_BIT_DEFAULT;

      // Unlisted text returns 0, a value that no device bit shares. This includes
      // "AUDIO_DEVICE_NONE", which has no label.
      default:
        return AUDIO_DEVICE_NONE;
    }
  }

}
