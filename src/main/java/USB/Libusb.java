/*
 * Declares the Java side of a JNI binding over libusb: every operation is a static native method,
 * and native contexts, devices, device handles and transfers cross the boundary as plain long
 * values. Most methods are package-private for use inside package USB, while AllocTransfer,
 * SubmitTransfer, FreeTransfer, the callback setters and some others are public. Failures come
 * back either as a thrown LibusbException or as an int result code, depending on the method.
 * Transfer shows the asynchronous order: AllocTransfer, a fill call, SubmitTransfer, event
 * handling through HandleEvents or HandleEventsCompleted, then FreeTransfer.
 */
package USB;

import java.util.List;

public class Libusb {
    static {
        try {
            System.loadLibrary("USBJava");
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    static native long Init() throws LibusbException;

    static native void Exit(final long Context);

    static native int SetInterfaceAltSetting(final long DeviceHandle, final int InterfaceNumber, final int AlternateSetting);

    static native int ResetDevice(final long DeviceHandle) throws LibusbException;

    static native void Close(final long DeviceHandle) throws LibusbException;

    static native long Open(final long Device) throws LibusbException;

    static native long Open(final long Context, final long Device) throws LibusbException;

    static native long OpenWithVIDPID(final long Context, final int VendorId, final int ProductId) throws LibusbException;

    public static native void FillIsoTransferForUACFeedback(final long TransferPointer, final long DeviceHandle, final int EndpointAddress, final byte[] Data, final int Length, final int NumberOfIsoPackets, final int Timeout, final int Flags);

    static native void FillIsoTransfer(final long TransferPointer, final long DeviceHandle, final int EndpointAddress, final byte[] Data, final int Length, final int NumberOfIsoPackets, final int Timeout, final int Flags);

    static native void FillControlTransfer(final long TransferPointer, final long DeviceHandle, final int EndpointAddress, final byte[] Data, final int Length, final int Timeout, final int Flags);

    static native void FillBulkTransfer(final long TransferPointer, final long DeviceHandle, final int EndpointAddress, final byte[] Data, final int Length, final int Timeout, final int Flags);

    static native void FillBulkStreamTransfer(final long TransferPointer, final long DeviceHandle, final int EndpointAddress, final int StreamId, final byte[] Data, final int Length, final int Timeout, final int Flags);

    static native void FillInterruptTransfer(final long TransferPointer, final long DeviceHandle, final int EndpointAddress, final byte[] Data, final int Length, final int Timeout, final int Flags);

    /**
     * Returns the native transfer address that Transfer wraps; Transfer zeroes its copy after
     * FreeTransfer, so it never frees the same address twice.
     */
    public static native long AllocTransfer(final int NumberOfIsoPackets) throws LibusbException;

    public static native void FreeTransfer(final long TransferPointer);

    /**
     * Transfer.SubmitTransfer treats 0 as success and any other result as a failed submit, after
     * which the transfer may be freed again.
     */
    public static native int SubmitTransfer(final long TransferPointer);

    public static native void CancelTransfer(final long TransferPointer);


    public static native int GetMaxIsoPacketSize(final long Device, final int EndpointAddress) throws LibusbException;

    public static native void SetIsoPacketLength(final long TransferPointer, final int IsoPacketLength);


    /**
     * The callback is named by an object plus class and method names given as strings, so renaming
     * that method is not caught by the compiler.
     */
    public static native int SetTransferCallbackForUACFeedback(Object CallbackObject, String CallbackClassName, String CallbackMethodName);

    public static native int SetTransferCallback(Object CallbackObject, String CallbackClassName, String CallbackMethodName);

    public static native void FillTransfer(long TransferPointer, byte[] Data, int Length, int NumberOfIsoPackets);


    static native int BulkTransfer(final long DeviceHandle, final int EndpointAddress, final byte[] Data, final int Length, final int Timeout) throws LibusbException;

    static native int InterruptTransfer(final long DeviceHandle, final int EndpointAddress, final byte[] Data, final int Length, final int Timeout) throws LibusbException;

    /**
     * Java byte and short are signed, so unsigned setup values are passed by casting: a
     * RequestType of 0x80 becomes (byte) 0x80, which is -128 with the same bit pattern, and a
     * Value of 0x8000 becomes (short) 0x8000, which is -32768.
     */
    static native int ControlTransfer(final long DeviceHandle, final byte RequestType, final byte Request, final short Value, final short Index, final byte[] Data, final int Length, final int Timeout) throws LibusbException;


    /**
     * Takes one transfer address besides the context; Transfer.HandleEventsCompleted passes its
     * own native transfer here, while HandleEvents below takes only the context.
     */
    static native int HandleEventsCompleted(final long Context, final long TransferPointer);

    static native int HandleEvents(final long Context);


    static native void FreeDeviceList(final boolean UnrefDevices);

    static native List<Long> GetDeviceList(final long Context);


    static native int DetachKernelDriver(final long DeviceHandle, final int InterfaceNumber);

    static native boolean KernelDriverActive(final long DeviceHandle, final int InterfaceNumber);

    static native int AttachKernelDriver(final long DeviceHandle, final int InterfaceNumber);

    static native int SetAutoDetachKernelDriver(final long DeviceHandle, final int Enable);

    static native int ClaimInterface(long DeviceHandle, int InterfaceNumber);

    static native int ReleaseInterface(long DeviceHandle, int InterfaceNumber);


    static native int GetActiveConfigDescriptor(final long Device) throws LibusbException;


    static native long GetDeviceFromDeviceHandle(final long DeviceHandle);

    static native long GetDeviceFromFileDescriptor(final long Context, final int FileDescriptor);

    static native long GetDeviceHandleFromFileDescriptor(final long Context, final int FileDescriptor);

    static native long GetParent(final long Device);

    static native int GetDeviceSpeed(final long Device);

    static native int GetPortNumber(final long Device);

    /**
     * The caller supplies and sizes the PortNumbers array that is passed into native code.
     */
    static native int GetPortNumbers(final long Device, final long Context, final int[] PortNumbers) throws LibusbException;

    static native int GetBusNumber(final long Device);

    static native int GetDeviceAddress(final long Device);


    static native String GetStringDescriptor(long DeviceHandle, int DescriptorIndex, int LangId) throws LibusbException;

    static native String GetStringDescriptorAscii(long DeviceHandle, int DescriptorIndex) throws LibusbException;

    static native DeviceDescriptor GetDeviceDescriptor(final long Context, final long Device);

    static native int GetManufacturerDescriptorIndex(final long Device) throws LibusbException;

    static native int GetProductDescriptorIndex(final long Device) throws LibusbException;

    static native int GetSerialNumberIndex(final long Device) throws LibusbException;


    static native int ClearHalt(final long DeviceHandle, final int EndpointAddress);

    static native void SetDebug(final long Context, final int Level);

    /**
     * Gives the native name for a code, whereas LibusbException.ValueOf builds its text on the
     * Java side.
     */
    static native String ErrorName(final int Code);

    static native int SetConfiguration(final long DeviceHandle, final int Configuration);
}
