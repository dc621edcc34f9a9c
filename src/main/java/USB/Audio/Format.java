/*
 * Field-only record of an audio format's type, channel count, subslot size, bit resolution and
 * sample-rate range; Format_Desc is a char array, and every other field is an int.
 */
package USB.Audio;

public class Format {
    public int DescriptorType;
    public int DescriptorSubtype;
    public int FormatType;
    public int Formats;
    public int Channels;
    public int SubslotSize;
    public int BitResolution;
    public int MinSampleRate;
    public int MaxSampleRate;
    public int TerminalLink;
    public int Controls;
    public int Format;
    public char[] Format_Desc;
    public int ChannelConfig;
    public int IChannelNames;
}
