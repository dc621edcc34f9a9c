/*
 * Mutable holder for one audio output stream's interface, endpoint and format settings plus the
 * interface and alternate setting of its feedback endpoint; callers read and write every field
 * directly. Speed starts at 3, InterfaceDelay at true, and both ...Set fields at -1.
 */
package USB.Audio;

public class AudioOutputDescriptor {
    public boolean InterfaceDelay = true;
    public int AlternateSetting;
    public int AlternateSettingSet = -1;
    public byte[] InterfaceExtra;
    public byte[] EndpointExtra;
    public int EndpointAddress;
    public int EndpointAttributes;
    public int Speed = 3;
    public boolean RawDSD;
    public boolean DOPDSD;
    public boolean HasFeedbackEndpoint = false;
    public int EndpointMaxPacketSize;
    public int MaxPacketSize;
    public int EndpointInterval;
    public int EndpointRefresh;
    public boolean ImplicitFeebackDataEndpoint = false;
    public int InterfaceNumber;
    public int EndpointNumber;
    public int MaxFrameSize;
    public int CurrentFrameSize;
    public Format AudioFormat;
    public IsochronousEndpointDescriptor IsochronousEndpointDescriptor;
    public int FeedbackInterfaceNumber;
    public int FeedbackAlternateSetting;
    public int FeedbackAlternateSettingSet = -1;

    // True when feedback uses another interface or alternate setting than the data stream
    public boolean NeedSetUpFeedback() {
        // Example: data and feedback both on interface 1, alternate setting 1, gives false, while
        // feedback on alternate setting 2 gives true; with nothing assigned, all four fields are 0
        // and the result is false.
        return FeedbackInterfaceNumber != InterfaceNumber || FeedbackAlternateSetting != AlternateSetting;
    }

}
