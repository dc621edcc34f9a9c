/*
 * Holds integer codes for Audio 2.0 descriptors, requests, control selectors, terminal types,
 * format types and channel bits, as static fields of the outer class and of nested classes, and
 * turns some of them into display strings. The name methods are plain switches over these
 * constants. GetNameForChannelConfig splits a channel bitmask and calls GetNameForChannel once per
 * set bit. GetNameForTerminalName picks a prefix from the high byte and then calls
 * GetNameForTerminalType. Every field is a static final constant, so no state is shared and the
 * methods can be called in any order.
 */
package USB.Audio;

/**
 * Class that defines constant values from Device Class Definition for Audio Devices Release 2.0
 */
public class AudioClass20 {
    /**
     * AUDIO_CONTROL, AUDIO_STREAMING and MIDI_STREAMING share the values 1 to 3 with other groups
     * here (AUDIO, HEADER, CUR), so a code only has meaning next to the descriptor field it was
     * read from.
     */
    public static final int AUDIO_CONTROL = 1;
    public static final int AUDIO_STREAMING = 2;
    public static final int MIDI_STREAMING = 3;
    /**
     * 0x20 is the bInterfaceProtocol byte of an Audio 2.0 interface, while a 1.0 interface carries
     * 0 there, so this byte tells the two versions apart.
     */
    public static final int IPROTOCOL_VERSION_02_00 = 0x20;

    /* Audio Interface Subclass Codes */
    public static final int AUDIO = 1;

    /* Audio Class-Specific Descriptor Types */
    public class CSDescriptorTypes {
        /**
         * The class is a non-static inner class, but its compile-time constants are read as
         * AudioClass20.CSDescriptorTypes.CS_INTERFACE without any instance; CS_INTERFACE and
         * CS_ENDPOINT are the bDescriptorType of class-specific interface and endpoint
         * descriptors.
         */
        public static final int CS_UNDEFINED = 0x20;
        public static final int CS_DEVICE = 0x21;
        public static final int CS_CONFIGURATION = 0x22;
        public static final int CS_STRING = 0x23;
        public static final int CS_INTERFACE = 0x24;
        public static final int CS_ENDPOINT = 0x25;
    }

    /* Audio Class-Specific AC Interface Descriptor Subtypes */
    public class CS_AC_InterfaceDescriptorSubtype {
        /**
         * These are compared with bDescriptorSubtype on an AudioControl interface; values 0x0a to
         * 0x0d are clock entities, which only Audio 2.0 defines.
         */
        public static final int AC_DESCRIPTOR_UNDEFINED = 0x00;
        public static final int HEADER = 0x01;
        public static final int INPUT_TERMINAL = 0x02;
        public static final int OUTPUT_TERMINAL = 0x03;
        public static final int MIXER_UNIT = 0x04;
        public static final int SELECTOR_UNIT = 0x05;
        public static final int FEATURE_UNIT = 0x06;
        public static final int EFFECT_UNIT = 0x07;
        public static final int PROCESSING_UNIT = 0x08;
        public static final int EXTENSION_UNIT = 0x09;
        public static final int CLOCK_SOURCE = 0x0a;
        public static final int CLOCK_SELECTOR = 0x0b;
        public static final int CLOCK_MULTIPLIER = 0x0c;
        public static final int SAMPLE_RATE_CONVERTER = 0x0d;
    }

    /* Audio Class-Specific AS Interface Descriptor Subtypes */
    public final static int AS_DESCRIPTOR_UNDEFINED = 0x00;
    /**
     * AS_GENERAL and FORMAT_TYPE reuse 0x01 and 0x02, the same values as the AudioControl subtypes
     * HEADER and INPUT_TERMINAL, so the interface subclass must be known before a subtype byte is
     * read.
     */
    public final static int AS_GENERAL = 0x01;
    public final static int FORMAT_TYPE = 0x02;
    public final static int ENCODER = 0x03;
    public final static int DECODER = 0x04;

    /* TerminalType */
    public static final int USB_TERMINALTYPE_UNDEFINED = 0x0100;
    /**
     * Terminal types are 16-bit: the high byte picks a group (0x01 USB, 0x03 output, and so on)
     * and the low byte a type inside it, which GetNameForTerminalName relies on when it masks with
     * 0xFF00.
     */
    public static final int USB_TERMINALTYPE_USB_STREAMING = 0x0101;
    public static final int USB_TERMINALTYPE_VENDOR_SPECIFIC = 0x01ff;

    /* Audio Class-Specific Request Codes */
    public static final int REQUEST_CODE_UNDEFINED = 0x00;
    /**
     * These go in bRequest of a class-specific control transfer; CUR is 0x01 like
     * USB_AUDIO_SET_CUR below.
     */
    public static final int CUR = 0x01;
    public static final int RANGE = 0x02;
    public static final int MEM = 0x03;

    /* Clock Source Control Selectors */
    public static final int CS_CONTROL_UNDEFINED = 0x00;
    /**
     * Control selectors are sent in the high byte of wValue of a request addressed to the clock
     * entity.
     */
    public static final int CS_SAM_FREQ_CONTROL = 0x01;
    public static final int CS_CLOCK_VALID_CONTROL = 0x02;

    /* Clock Selector Control Selectors */
    public static final int CX_CONTROL_UNDEFINED = 0x00;
    public static final int CX_CLOCK_SELECTOR_CONTROL = 0x01;

    /* Feature Unit Control Selectors */
    public static final int FU_CONTROL_UNDEFINED = 0x00;
    public static final int FU_MUTE_CONTROL = 0x01;
    public static final int FU_VOLUME_CONTROL = 0x02;

    /* EndPoint Control Selectors */
    public static final int SAMPLING_FREQ_CONTROL = 0x0100;

    /* AudioStreaming Interface Control Selectors */
    public static final int AS_CONTROL_UNDEFINED = 0x00;
    public static final int AS_ACT_ALT_SETTING_CONTROL = 0x01;
    public static final int AS_VAL_ALT_SETTINGS_CONTROL = 0x02;
    public static final int AS_AUDIO_DATA_FORMAT_CONTROL = 0x03;

    /* Uac Endpoint Control Requests */
    public static final int REQ_CODE_GET_MIN_SAMPLING_FREQ = 0x81;
    public static final int REQ_CODE_GET_MAX_SAMPLING_FREQ = 0x82;

    /* Audio USB Requests Enum */
    public static final int USB_AUDIO_SET_CUR = 0x01;
    public static final int USB_AUDIO_GET_CUR = 0x81;

    public static final int USB_DT_CS_ENDPOINT_SIZE = 9;

    /**
     * These repeat the values of USB_TERMINALTYPE_UNDEFINED, _USB_STREAMING and _VENDOR_SPECIFIC
     * under other names.
     */
    public static final int UAC_TERMINAL_UNDEFINED = 0x100;
    public static final int UAC_TERMINAL_STREAMING = 0x101;
    public static final int UAC_TERMINAL_VENDOR_SPECIFIC = 0x1ff;

    /**
     * USB_ENDPOINT_IN is bit 7 of an endpoint address, so (address & USB_ENDPOINT_IN) != 0 marks
     * an IN endpoint; USB_ENDPOINT_TYPE_MASK keeps the transfer-type bits 0-1 of bmAttributes,
     * where 1 means isochronous.
     */
    public static final int USB_ENDPOINT_OUT = 0x00;
    public static final int USB_ENDPOINT_IN = 0x80;
    public static final int USB_ENDPOINT_TYPE_MASK = 0x03;

    /**
     * These are single-bit flags tested against the attributes byte of a class-specific endpoint
     * descriptor, so several may be set at once, for example 0x81 for SAMPLE_RATE plus FILL_MAX.
     */
    public static final int UAC_EP_CS_ATTR_SAMPLE_RATE = 0x01;
    public static final int UAC_EP_CS_ATTR_PITCH_CONTROL = 0x02;
    public static final int UAC_EP_CS_ATTR_FILL_MAX = 0x80;

    /* Clock Source Types */
    public static final int UAC_CLOCK_SOURCE_TYPE_EXTERNAL = 0x00;
    public static final int UAC_CLOCK_SOURCE_TYPE_INTERNAL_FIXED = 0x01;
    public static final int UAC_CLOCK_SOURCE_TYPE_INTERNAL_VAR = 0x02;
    public static final int UAC_CLOCK_SOURCE_TYPE_INTERNAL_PROG = 0x03;
    public static final int UAC_CLOCK_SOURCE_SYNCED_TO_SOF = 0x04;

    /* Format Types */
    public static final int UAC_FORMAT_TYPE_I = 0x01;

    /* UAC Descriptor Subtypes */
    public static final int UAC_FORMAT_TYPE = 0x02;
    public static final int UAC_FEATURE_UNIT = 0x06;

    /* Format Type Codes */
    public static final int FORMAT_TYPE_UNDEFINED = 0x0000;
    public static final int FORMAT_TYPE_I = 0x0001;
    public static final int FORMAT_TYPE_II = 0x0002;
    public static final int FORMAT_TYPE_III = 0x0003;
    public static final int FORMAT_TYPE_IV = 0x0004;
    public static final int EXT_FORMAT_TYPE_I = 0x0081;
    public static final int EXT_FORMAT_TYPE_II = 0x0082;
    public static final int EXT_FORMAT_TYPE_III = 0x0083;

    /* Audio Data Formats */
    public static final int PCM = 0x01;
    public static final int PCM8 = 0x02;
    public static final int IEEE_FLOAT = 0x04;

    /* Encoder Type Codes */
    public static final int ENCODER_UNDEFINED = 0x00;
    public static final int OTHER_ENCODER = 0x01;
    public static final int MPEG_ENCODER = 0x02;
    public static final int AC_3_ENCODER = 0x03;
    public static final int WMA_ENCODER = 0x04;
    public static final int DTS_ENCODER = 0x05;

    /* Decoder Type Codes */
    public static final int DECODER_UNDEFINED = 0x00;
    public static final int OTHER_DECODER = 0x01;
    public static final int MPEG_DECODER = 0x02;
    public static final int AC_3_DECODER = 0x03;
    public static final int WMA_DECODER = 0x04;
    public static final int DTS_DECODER = 0x05;

    /**
     * Bit allocation constants related to AudioStreaming Type I
     */
    public final class DataFormat_TypeI_BitAllocation {
        /**
         * This is bit 31, and as a Java int 0x80000000 is negative (Integer.MIN_VALUE), so test it
         * with (bits & FORMAT_TYPEI_RAW_DATA) != 0, not with > 0.
         */
        public static final int FORMAT_TYPEI_RAW_DATA = 0x80000000;
        public static final int FORMAT_TYPEI_PCM = 0x01;
        public static final int FORMAT_TYPEI_PCM8 = 0x02;
        public static final int FORMAT_TYPEI_IEEE_FLOAT = 0x04;
    }

    /**
     * Bit allocation constants related to AudioStreaming Type II
     */
    public final class DataFormat_TypeII_BitAllocation {
        /**
         * MPEG, AC3, WMA and DTS take bits 0 to 3, with raw data again in the sign bit.
         */
        public static final int FORMAT_TYPEII_RAW_DATA = 0x80000000;
        public static final int FORMAT_TYPEII_MPEG = 0x01;
        public static final int FORMAT_TYPEII_AC3 = 0x02;
        public static final int FORMAT_TYPEII_WMA = 0x04;
        public static final int FORMAT_TYPEII_DTS = 0x08;
    }

    /**
     * Audio Format Type Codes related to AS format descriptor
     */
    public final class FormatTypeCodes {
        public static final int FORMAT_TYPE_UNDEFINED = 0x0000;
        public static final int FORMAT_TYPE_I = 0x0001;
        public static final int FORMAT_TYPE_II = 0x0002;
        public static final int FORMAT_TYPE_III = 0x0003;
        public static final int FORMAT_TYPE_IV = 0x0004;
        public static final int EXT_FORMAT_TYPE_I = 0x0081;
        public static final int EXT_FORMAT_TYPE_II = 0x0082;
        public static final int EXT_FORMAT_TYPE_III = 0x0083;
    }

    /**
     * Audio Channel bit constants related to AS Format Type descriptor
     */
    public final class Channel {
        /**
         * Each channel is one bit of a channel config mask; only bits 0 to 11 are named, and
         * GetNameForChannelConfig ignores any higher bit.
         */
        public static final int LEFT_FRONT = 0x0001;
        public static final int RIGHT_FRONT = 0x0002;
        public static final int CENTER_FRONT = 0x0004;
        public static final int LFE = 0x0008;
        public static final int LEFT_SURROUND = 0x0010;
        public static final int RIGTH_SURROUND = 0x0020;
        public static final int LEFT_CENTER = 0x0040;
        public static final int RIGHT_CENTER = 0x0080;
        public static final int SURROUND = 0x0100;
        public static final int SIDE_LEFT = 0x0200;
        public static final int SIDE_RIGHT = 0x0400;
        public static final int TOP = 0x0800;
    }

    /***
     * Output Terminal Type constants
     */
    public final class OutputTerminalType {
        /**
         * High byte 0x03 marks an output terminal; GetNameForTerminalType gives these same values
         * short names, such as Headphone for 0x0302.
         */
        public static final int OUTPUT_TERMINALTYPE_SPEAKER = 0x0301;
        public static final int OUTPUT_TERMINALTYPE_HEADPHONES = 0x0302;
        public static final int OUTPUT_TERMINALTYPE_HEAD_MOUNTED_DISPLAY = 0x0303;
        public static final int OUTPUT_TERMINALTYPE_DESKTOP_SPEAKER = 0x0304;
        public static final int OUTPUT_TERMINALTYPE_ROOM_SPEAKER = 0x0305;
        public static final int OUTPUT_TERMINALTYPE_COMMUNICATION_SPEAKER = 0x0306;
        public static final int OUTPUT_TERMINALTYPE_LOW_FREQ_EFFECTS_SPEAKER = 0x0307;
    }

    public static String GetNameForFormatType(final int type) {
        // This compares against exact codes, so 0 (FORMAT_TYPE_UNDEFINED) and any unlisted value,
        // such as 0x0005, fall through to "Unknown Type".
        switch (type) {
            case FormatTypeCodes.FORMAT_TYPE_I:
                return "FORMAT_TYPE_I";
            case FormatTypeCodes.FORMAT_TYPE_II:
                return "FORMAT_TYPE_II";
            case FormatTypeCodes.FORMAT_TYPE_III:
                return "FORMAT_TYPE_III";
            case FormatTypeCodes.FORMAT_TYPE_IV:
                return "FORMAT_TYPE_IV";
            case FormatTypeCodes.EXT_FORMAT_TYPE_I:
                return "EXT_FORMAT_TYPE_I";
            case FormatTypeCodes.EXT_FORMAT_TYPE_II:
                return "EXT_FORMAT_TYPE_II";
            case FormatTypeCodes.EXT_FORMAT_TYPE_III:
                return "EXT_FORMAT_TYPE_III";
        }
        return "Unknown Type";
    }

    public static String GetNameForDataFormatTypeI(final int type) {
        // This is an exact match, not a bit test: a value with both PCM and PCM8 set (0x03)
        // matches no case and returns "Unknown Type", so a caller holding a mask must split it
        // into single bits first.
        switch (type) {
            case DataFormat_TypeI_BitAllocation.FORMAT_TYPEI_RAW_DATA:
                return "FORMAT_TYPEI_RAW_DATA";
            case DataFormat_TypeI_BitAllocation.FORMAT_TYPEI_PCM:
                return "FORMAT_TYPEI_PCM";
            case DataFormat_TypeI_BitAllocation.FORMAT_TYPEI_PCM8:
                return "FORMAT_TYPEI_PCM8";
            case DataFormat_TypeI_BitAllocation.FORMAT_TYPEI_IEEE_FLOAT:
                return "FORMAT_TYPEI_IEEE_FLOAT";
        }
        return "Unknown Type";
    }

    public static String GetNameForDataFormatTypeII(final int type) {
        // As for Type I, only a single-bit value gets a name, and the RAW_DATA case matches only
        // the exact value 0x80000000.
        switch (type) {
            case DataFormat_TypeII_BitAllocation.FORMAT_TYPEII_RAW_DATA:
                return "FORMAT_TYPEII_RAW_DATA";
            case DataFormat_TypeII_BitAllocation.FORMAT_TYPEII_MPEG:
                return "FORMAT_TYPEII_MPEG";
            case DataFormat_TypeII_BitAllocation.FORMAT_TYPEII_AC3:
                return "FORMAT_TYPEII_AC3";
            case DataFormat_TypeII_BitAllocation.FORMAT_TYPEII_WMA:
                return "FORMAT_TYPEII_WMA";
            case DataFormat_TypeII_BitAllocation.FORMAT_TYPEII_DTS:
                return "FORMAT_TYPEII_DTS";
        }
        return "Unknown Type";
    }

    public static String GetNameForChannel(final int channelType) {
        // A one-bit value returns the constant's own name, while zero, a multi-bit mask or a bit
        // above 0x0800 returns null; GetNameForChannelConfig only passes single bits from 0x0001
        // to 0x0800, so it never gets null.
        switch (channelType) {
            case Channel.LEFT_FRONT:
                return "LEFT_FRONT";
            case Channel.RIGHT_FRONT:
                return "RIGHT_FRONT";
            case Channel.CENTER_FRONT:
                return "CENTER_FRONT";
            case Channel.LFE:
                return "LFE";
            case Channel.LEFT_SURROUND:
                return "LEFT_SURROUND";
            case Channel.RIGTH_SURROUND:
                return "RIGTH_SURROUND";
            case Channel.LEFT_CENTER:
                return "LEFT_CENTER";
            case Channel.RIGHT_CENTER:
                return "RIGHT_CENTER";
            case Channel.SURROUND:
                return "SURROUND";
            case Channel.SIDE_LEFT:
                return "SIDE_LEFT";
            case Channel.SIDE_RIGHT:
                return "SIDE_RIGHT";
            case Channel.TOP:
                return "TOP";
        }
        return null;
    }

    public static String GetNameForChannelConfig(final int channelConfig) {
        // A zero mask returns "0" before any separators are built.
        if (channelConfig == 0x00) {
            return "0";
        }
        // The bits 0x0001 to 0x0800 are tested in order, with the name of each set bit appended
        // and a space written after each of the first eleven slots whether or not that bit was
        // set, so the result always holds eleven spaces. Example: 0x0003 gives LEFT_FRONT, a
        // space, RIGHT_FRONT, then ten more spaces, while 0x1000 gives eleven spaces only.
        final StringBuilder toAppendTo = new StringBuilder();
        // channelType keeps the masked bit itself rather than 1, so it can be passed straight to
        // GetNameForChannel; since 0x0800 is the highest bit tested, the > 0 check never meets the
        // sign bit.
        int channelType = channelConfig & 0x0001;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0002;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0004;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0008;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0010;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0020;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0040;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0080;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0100;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0200;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0400;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        toAppendTo.append(' ');
        channelType = channelConfig & 0x0800;
        if (channelType > 0) {
            toAppendTo.append(GetNameForChannel(channelType));
        }
        return toAppendTo.toString();
    }

    // Prefixes the terminal type's name with a name for its main class (high byte)
    public static String GetNameForTerminalName(final int type) {
        final StringBuilder builder = new StringBuilder();
        // Only the group byte is kept. For 0x0201 this gives 0x0200 and the prefix Mic;
        // GetNameForTerminalType(0x0201) has no case and returns "Unknown 0x201", so the result is
        // "Mic Unknown 0x201". For 0x0101 the group matches USB_TERMINALTYPE_UNDEFINED (0x0100),
        // giving "PCM USB Streaming".
        final int mainType = type & 0xFF00;
        switch (mainType) {
            case AudioClass20.USB_TERMINALTYPE_UNDEFINED:
                builder.append("PCM");
                break;
            case 0x0500:
                builder.append("Phone");
                break;
            case 0x0200:
                builder.append("Mic");
                break;
            case 0x0400:
                builder.append("Headset");
                break;
            // 0x0600 and every other group, including 0x0300, add no prefix, so 0x0301 yields just
            // "Speaker".
            case 0x0600:
            default:
                break;
        }
        // The space is added only after a prefix, so a name without a prefix has no leading space.
        if (builder.length() > 0) {
            builder.append(' ');
        }
        builder.append(GetNameForTerminalType(type));
        return builder.toString();
    }

    public static String GetNameForTerminalType(final int type) {
        // This matches the full 16-bit value, and a bare group code such as 0x300 or 0x700 has its
        // own generic name; 0x0100 and 0x01ff are not listed and fall through to the default.
        switch (type) {
            case AudioClass20.USB_TERMINALTYPE_USB_STREAMING:
                return "USB Streaming";

            case 0x300:
                return "Output";
            case 0x301:
                return "Speaker";
            case 0x302:
                return "Headphone";
            case 0x303:
                return "HMD Audio";
            case 0x304:
                return "Desktop Speaker";
            case 0x305:
                return "Room Speaker";
            case 0x306:
                return "Com Speaker";
            case 0x307:
                return "LFE";
            case 0x600:
                return "External In";
            case 0x601:
                return "Analog In";
            case 0x602:
                return "Digital In";
            case 0x603:
                return "Line";
            case 0x604:
                return "Legacy In";
            case 0x605:
                return "IEC958 In";
            case 0x606:
                return "1394 DA Stream";
            case 0x607:
                return "1394 DV Stream";
            case 0x700:
                return "Embedded";
            case 0x701:
                return "Noise Source";
            case 0x702:
                return "Equalization Noise";
            case 0x703:
                return "CD";
            case 0x704:
                return "DAT";
            case 0x705:
                return "DCC";
            case 0x706:
                return "MiniDisk";
            case 0x707:
                return "Analog Tape";
            case 0x708:
                return "Phonograph";
            case 0x709:
                return "VCR Audio";
            case 0x70A:
                return "Video Disk Audio";
            case 0x70B:
                return "DVD Audio";
            case 0x70C:
                return "TV Tuner Audio";
            case 0x70D:
                return "Satellite Rec Audio";
            case 0x70E:
                return "Cable Tuner Audio";
            case 0x70F:
                return "DSS Audio";
            case 0x710:
                return "Radio Receiver";
            case 0x711:
                return "Radio Transmitter";
            case 0x712:
                return "Multi-Track Recorder";
            case 0x713:
                return "Synthesizer";
        }
        // Integer.toHexString writes lowercase digits with no leading zeros, so 0x01FF gives
        // "Unknown 0x1ff", and a negative type prints its eight-digit two's-complement form.
        return "Unknown 0x" + Integer.toHexString(type);
    }
}
