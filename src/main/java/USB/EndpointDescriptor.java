package USB;

/**
* A class encapsulating an endpoint descriptor.
*/
public class EndpointDescriptor 
{
    /**
    * length of this descriptor in bytes
    */
    public int Length;
    /**
    * descriptor type
    */
    public int DescriptorType;
    /**
    * the address of the endpoint represented by this descriptor
    * (endpoint number + direction. Use {@link #GetEndpointNumber()} to extract the endpoint number and {@link
    * #GetDirection()} for direction. Offset = 2.
    */
    public int EndpointAddress;
    /**
    * Attributes of this endpoint (offset = 3)
    */
    public int Attributes;
    /*
     * maximum packet size this endpoint can accept/produce (offset = 4)
     */
    public int MaxPacketSize;
    /*
     * interval for polling endpoint for data transfers (offset = 6)
     */
    public int Interval;
    /*
     * for audio devices only: rate at which synchronization feedback is provided(offset = 7)
     */
    public int Refresh;
    /*
     * for audio devices only: the address of the synch endpoint(offset = 8)
     */
    public int SynchAddress;
    /*
     * Extra descriptors.
     */
    public byte[] Extra;
    /*
     * Length of Extra[]
     */
    public int ExtraLength;

    public EndpointDescriptor(int Length, int DescriptorType, int EndpointAddress, int Attributes, int MaxPacketSize, int Interval, int Refresh, int SynchAddress, byte[] Extra, int ExtraLength) 
    {
        this.Length = Length;
        this.DescriptorType = DescriptorType;
        this.EndpointAddress = EndpointAddress;
        this.Attributes = Attributes;
        this.MaxPacketSize = MaxPacketSize;
        this.Interval = Interval;
        this.Refresh = Refresh;
        this.SynchAddress = SynchAddress;
        this.Extra = Extra;
        this.ExtraLength = ExtraLength;
    }

    /**
    * @return The maximum packet size for this endpoint
    * 
    */
    public int GetMaxPacketSize() {
        return MaxPacketSize;
    }
    /**
    * @return The maximum numbers of bytes that can be sent to and from the
    * device in one ISO packet
    */
    public int GetMaxIsoPacketSize() {
        // Bits 10..0 give the size, bits 12..11 the additional transactions per microframe.
        return (MaxPacketSize & 0x7ff) * (1 + ((MaxPacketSize >> 11) & 0x03));
    }
    /**
    * @return the numeric endpoint address
    */
    public int GetEndpointAddress() {
        return EndpointAddress;
    }
    /**
    * @return True if the endpoint direction is into the USB host
    */
    public boolean IsEndpointDirectionIn() {
        return ((EndpointAddress & 0x80) == 0x80);
    }
    /**
    * @return True if the endpoint direction is out of the USB host
    */
    public boolean IsEndpointDirectionOut() {
        return ((EndpointAddress & 0x80) == 0x00);
    }
    /**
    * @return The direction part of the endpoint address: 0x80 for IN, 0 for OUT
    */
    public int GetDirection() {
        return (EndpointAddress & 0x80);
    }
    /**
    * @return Part of the Endpoint Address that identifies the endpoint
    */
    public int GetEndpointNumber() {
        // Keeps the low four bits only: address 0x81 gives endpoint 1, while GetDirection gives
        // 0x80.
        return (EndpointAddress & 0x0f);
    }
    /**
    * @return The transfer type (bmAttributes bits 1..0).
    */
    public int GetTransferType() {
        // Attributes 0x05 gives 1, since the higher bits are dropped.
        return (Attributes & 0x03);
    }

    /**
    * @return bmAttributes Bits 3..2 (synchronization type for iso endpoints).
    * 
    */
    public int GetIsoType() {
        // The bits stay in place and are not shifted: Attributes 0x05 gives 0x04, not 1.
        return Attributes & 0x0C;
    }

    /**
    * @return bmAttributes Bits 5..4 (Usage for iso endpoints).
    *
    */
    public int GetIsoUsageType() {
        // Also unshifted: Attributes 0x15 gives 0x10.
        return Attributes & 0x30;
    }
}
