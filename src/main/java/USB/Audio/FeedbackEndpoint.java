/*
 * Field-only holder of a feedback endpoint's address, attributes, packet size and interval.
 */
package USB.Audio;

public class FeedbackEndpoint {
    public int DescriptorType;
    public int Address;             /*端点地址*/
    public int Attributes;
    public int MaxPacketSize;
    public int Interval;

    public int Length;
}
