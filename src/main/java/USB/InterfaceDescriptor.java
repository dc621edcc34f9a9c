/*
 * Holds one interface descriptor's fields together with the endpoint descriptors that belong to
 * it, and lets callers look up an endpoint by its address. All values arrive through the
 * constructor, which stores the caller's list itself rather than a copy, so the caller,
 * GetEndpointDescriptors and Release all act on one shared list.
 */
package USB;

import java.util.List;

public class InterfaceDescriptor {
    private List<EndpointDescriptor> EndpointDescriptorList;
    public int Length;
    public int DescriptorType;
    public int InterfaceNumber;
    public int AlternateSetting;
    public int NumEndpoints;
    public int InterfaceClass;
    public int InterfaceSubClass;
    public int InterfaceProtocol;
    public int IInterface;
    public byte[] Extra;
    public int ExtraLength;

    public InterfaceDescriptor(List<EndpointDescriptor> EndpointDescriptorList, int Length, int DescriptorType, int InterfaceNumber, int AlternateSetting, int NumEndpoints, int InterfaceClass, int InterfaceSubClass, int InterfaceProtocol, int IInterface, byte[] Extra, int ExtraLength) {
        this.EndpointDescriptorList = EndpointDescriptorList;
        this.Length = Length;
        this.DescriptorType = DescriptorType;
        this.InterfaceNumber = InterfaceNumber;
        this.AlternateSetting = AlternateSetting;
        this.NumEndpoints = NumEndpoints;
        this.InterfaceClass = InterfaceClass;
        this.InterfaceSubClass = InterfaceSubClass;
        this.InterfaceProtocol = InterfaceProtocol;
        this.IInterface = IInterface;
        this.Extra = Extra;
        this.ExtraLength = ExtraLength;
    }


    /**
     * Empties the shared endpoint list in place, so any caller still holding it sees it empty; an
     * exception from clear, such as one from an unmodifiable list, is swallowed.
     */
    public void Release() {
        try {
            if (EndpointDescriptorList != null) {
                EndpointDescriptorList.clear();
            }
        } catch (Exception ignore) {
        }
    }

    public List<EndpointDescriptor> GetEndpointDescriptors() {
        return EndpointDescriptorList;
    }

    /**
     * Scans the list in order and returns the first endpoint whose address equals the argument, so
     * a later duplicate is never reached; a null list or no match gives null.
     */
    public EndpointDescriptor GetEndpointDescriptor(int EndpointAddress) {
        if (EndpointDescriptorList == null) {
            return null;
        }
        int Size = EndpointDescriptorList.size();
        for (int Index = 0; Index < Size; Index++) {
            if (EndpointDescriptorList.get(Index).EndpointAddress == EndpointAddress) {
                return EndpointDescriptorList.get(Index);
            }
        }
        return null;
    }

    /**
     * Returns the stored count, which is not derived from the list and need not match its size.
     */
    public int GetNumberOfEndpoints() {
        return NumEndpoints;
    }

    public int GetInterfaceNumber() {
        return InterfaceNumber;
    }

    public int GetAlternateSetting() {
        return AlternateSetting;
    }
}
