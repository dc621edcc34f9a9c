package USB;

import java.util.ArrayList;
import java.util.List;

/**
* Represents a USB device.
* This is the class that allows you to open a USB device for I/O.
*
*/
public class Device 
{
    /**
     * Counts live wrappers. Every constructor increments it and finalize decrements it, so it
     * falls only when the garbage collector finalizes an instance, not on Close.
     */
    private static int NumberOfDevices;
    /**
     * Shared by all contexts. It is filled by the first Search and by Open(Context, VendorID,
     * ProductID). GetParent reuses its entries, so a parent already listed comes back as the same
     * instance.
     */
    private static List<Device> DeviceList;
    /**
     * Cached by GetDeviceDescriptor after the first non-null read.
     */
    private DeviceDescriptor DeviceDescriptor;
    private Context Context;
    /**
     * Zero means not open. A failed Reset and Close set it back to zero, and IsOpen only tests it.
     */
    private long NativeHandle;
    /**
     * Zero for devices made by Open(Context, VendorID, ProductID), so the methods that check it
     * throw NullPointerException on those.
     */
    private long NativeDevice;

    static 
	{
        DeviceList = new ArrayList<>();
    }

    @Override
    protected void finalize() 
	{
        NumberOfDevices--;
    }

    public static int GetNumberOfDevices() 
	{
        return NumberOfDevices;
    }

    public Context GetContext() 
	{
        return Context;
    }

    public long GetNativeDevice() 
	{
        return NativeDevice;
    }

    private void SetNativeHandle(final long NativeHandle) 
	{
        this.NativeHandle = NativeHandle;
    }

    /**
     * Rejects a zero device pointer. The wrapper is not added to DeviceList and has no handle
     * until Open is called.
     */
    public Device(final Context Context, final long NativeDevice) 
	{
        if (NativeDevice == 0x0) 
		{
            throw new NullPointerException("NativeDevice = null");
        }

        this.Context = Context;
        this.NativeDevice = NativeDevice;
        NumberOfDevices++;
    }

    /**
     * Used only by Open(Context, VendorID, ProductID). It leaves NativeDevice at zero.
     */
    private Device(final Context Context) 
	{
        this.Context = Context;
        NumberOfDevices++;
    }

    /**
     * Wraps a descriptor that is already open. Context is checked first because its native pointer
     * is needed for the handle lookup. The device pointer is then taken from that handle, so both
     * fields end up set and the device counts as open.
     */
    public Device(final Context Context, final int FileDescriptor) 
	{
        if (Context == null) 
		{
            throw new NullPointerException("Context = null");
        }

        long NativeDeviceHandle = Libusb.GetDeviceHandleFromFileDescriptor(Context.getNativePointer(), FileDescriptor);
        if (NativeDeviceHandle == 0x0) 
		{
            throw new NullPointerException("NativeDeviceHandle = null");
        }

        long NativeDevice = Libusb.GetDeviceFromDeviceHandle(NativeDeviceHandle);
        if (NativeDevice == 0x0) 
		{
            throw new NullPointerException("NativeDevice = null");
        }

        this.Context = Context;
        this.NativeHandle = NativeDeviceHandle;
        this.NativeDevice = NativeDevice;
        NumberOfDevices++;
    }

    /**
     * Returns null for a null Context instead of throwing. The constructor still throws
     * NullPointerException when either native lookup yields zero.
     */
    public static Device GetDeviceFromFileDescriptor(final Context Context, final int FileDescriptor) 
	{
        if(Context == null) 
		{
            return null;
        }
        return new Device(Context, FileDescriptor);
    }

    ////////////////////////////////////////////////////////////////
    // Methods for managing a device you already have for I/O
    ////////////////////////////////////////////////////////////////

    /**
    * Resets the device. If the reset fails, the native handle is invalidated.
    */
    public void Reset() throws LibusbException
    {
        // Throws before any native call when the device is not open.
        if (NativeHandle == 0x0) 
		{
            throw new NullPointerException();
        }

        int Result = Libusb.ResetDevice(NativeHandle);

        // If anything goes wrong, make sure the native handle is invalidated
        if (Result < 0) 
		{
            // The handle is dropped without Libusb.Close, so a later Close does nothing for it and
            // IsOpen reports false.
            NativeHandle = 0x0;
        }
    }

    /**
    * Closes the device.
    */
    public void Close() throws LibusbException 
	{
        // Zeroing after closing makes repeated Close calls no-ops.
        if (NativeHandle != 0x0) 
		{
            Libusb.Close(NativeHandle);
            NativeHandle = 0x0;
        }
    }

    public int GetDeviceAddress() 
	{
        if (NativeDevice == 0x0) 
		{
            throw new NullPointerException("NativeDevice = null");
        }

        return Libusb.GetDeviceAddress(NativeDevice);
    }

    public int GetDeviceSpeed() 
	{
        if (NativeDevice == 0x0) 
		{
            throw new NullPointerException("NativeDevice = null");
        }

        return Libusb.GetDeviceSpeed(NativeDevice);
    }

    public int GetBusNumber() 
	{
        if (NativeDevice == 0x0) 
		{
            throw new NullPointerException("NativeDevice = null");
        }

        return Libusb.GetBusNumber(NativeDevice);
    }

    public int GetPortNumber() 
	{
        if (NativeDevice == 0x0) 
		{
            throw new NullPointerException("NativeDevice = null");
        }

        return Libusb.GetPortNumber(NativeDevice);
    }

    public int GetPortNumbers(int[] PortNumbers) throws LibusbException 
	{
        if (PortNumbers == null) 
		{
            throw new NullPointerException("PortNumbers = null");
        }

        if (NativeDevice == 0x0) 
		{
            throw new NullPointerException("NativeDevice = null");
        }

        // Context must be non-null here, since its native pointer is passed along.
        return Libusb.GetPortNumbers(Context.getNativePointer(), NativeDevice, PortNumbers);
    }

    public Device GetParent() throws LibusbException 
	{
        if (NativeDevice == 0x0) 
		{
            throw new NullPointerException("NativeDevice = null");
        }

        // Zero means the device has no parent, which is reported as null.
        long NativeParent = Libusb.GetParent(NativeDevice);
        if (NativeParent == 0x0) 
		{
            return null;
        }

        // Compares native pointers, so a parent already in DeviceList is returned as that instance
        // rather than as a second wrapper.
        for (int Index = 0; Index < DeviceList.size(); Index++) 
		{
            if (NativeParent == DeviceList.get(Index).NativeDevice) 
			{
                return DeviceList.get(Index);
            }
        }

        // A parent not in the list gets a fresh wrapper that is not added to DeviceList, so each
        // call returns a new instance.
        return new Device(Context, NativeParent);
    }

    public String GetStringDescriptor(int DescriptorIndex, int LangId) throws LibusbException 
	{
        return Libusb.GetStringDescriptor(NativeHandle, DescriptorIndex, LangId);
    }

    public String GetStringDescriptorAscii(int DescriptorIndex) throws LibusbException 
	{
        return Libusb.GetStringDescriptorAscii(NativeHandle, DescriptorIndex);
    }

    public int GetSerialNumberIndex() throws LibusbException 
	{
        return Libusb.GetSerialNumberIndex(NativeDevice);
    }

    public int GetProductDescriptorIndex() throws LibusbException 
	{
        return Libusb.GetProductDescriptorIndex(NativeDevice);
    }

    public int GetManufacturerDescriptorIndex() throws LibusbException 
	{
        return Libusb.GetManufacturerDescriptorIndex(NativeDevice);
    }

    public DeviceDescriptor GetDeviceDescriptor() 
	{
        // The first non-null result is kept for the life of the object, so later changes on the
        // device are not seen.
        if (DeviceDescriptor != null) 
		{
            return DeviceDescriptor;
        }

        DeviceDescriptor = Libusb.GetDeviceDescriptor(Context.getNativePointer(), NativeDevice);
        return DeviceDescriptor;
    }

    public int ControlTransfer(int RequestType, int Request, int Value, int Index, byte[] Data, int Length, int Timeout) throws LibusbException 
	{
        // Keeps the native side within the array. A null Data throws NullPointerException from
        // Data.length before any native call.
        if(Length > Data.length) 
		{
            throw new LibusbException(LibusbException.ERROR_INVALID_PARAM);
        }
        // Narrowing keeps only the low bits: RequestType 0x1C1 becomes byte 0xC1, and Value
        // 0x12345 becomes short 0x2345.
        return Libusb.ControlTransfer(NativeHandle, (byte) RequestType, (byte) Request, (short) Value, (short) Index, Data, Length, Timeout);
    }

    public int BulkTransfer(int Endpoint, byte[] Data, int Length, int Timeout) throws LibusbException 
	{
        if (Length > Data.length) 
		{
            throw new LibusbException(LibusbException.ERROR_INVALID_PARAM);
        }
        return Libusb.BulkTransfer(NativeHandle, Endpoint, Data, Length, Timeout);
    }

    public int InterruptTransfer(int Endpoint, byte[] Data, int Length, int Timeout) throws LibusbException 
	{
        if (Length > Data.length) {
            throw new LibusbException(LibusbException.ERROR_INVALID_PARAM);
        }
        return Libusb.InterruptTransfer(NativeHandle, Endpoint, Data, Length, Timeout);
    }

    public int SetConfiguration(int Configuration) 
	{
        return Libusb.SetConfiguration(NativeHandle, Configuration);
    }

    public int ClaimInterface(int InterfaceNumber) throws LibusbException 
	{
        return Libusb.ClaimInterface(NativeHandle, InterfaceNumber);
    }

    public int SetInterfaceAltSetting(int InterfaceNumber, int AlternateSetting) 
	{
        // Returns -2 only when both arguments are below -1. Every other combination goes to the
        // native call.
        if (InterfaceNumber < -1 && AlternateSetting < -1) 
		{
            return -2;
        }

        return Libusb.SetInterfaceAltSetting(NativeHandle, InterfaceNumber, AlternateSetting);
    }

    public int ReleaseInterface(int InterfaceNumber) 
	{
        return Libusb.ReleaseInterface(NativeHandle, InterfaceNumber);
    }

    public int ClearHalt(int EndpointNumber) 
	{
        return Libusb.ClearHalt(NativeHandle, EndpointNumber);
    }

    public boolean KernelDriverActive(int InterfaceNumber) 
	{
        return Libusb.KernelDriverActive(NativeHandle, InterfaceNumber);
    }

    public int DetachKernelDriver(int InterfaceNumber) 
	{
        return Libusb.DetachKernelDriver(NativeHandle, InterfaceNumber);
    }

    public int AttachKernelDriver(int InterfaceNumber) 
	{
        return Libusb.AttachKernelDriver(NativeHandle, InterfaceNumber);
    }

    public int SetAutoDetachKernelDriver(boolean Enable) 
	{
        // The native call takes an int flag, so true is passed as 1 and false as 0.
        return Libusb.SetAutoDetachKernelDriver(NativeHandle, Enable ? 1 : 0);
    }

    /**
    * Sets the asynchronous transfer callback method.
    * @param CallbackObject    The object to be called for different callbacks.
    * @param CallbackClassName The callback class name.
    * @param CallbackMethodName The callback method name.
    */
    public static int SetTransferCallback(Object CallbackObject, String CallbackClassName, String CallbackMethodName) throws LibusbException 
	{
        // Static and not tied to any device. All three arguments must be non-null.
        if(CallbackObject == null || CallbackClassName == null || CallbackMethodName == null) 
		{
            throw new LibusbException(LibusbException.ERROR_INVALID_PARAM);
        }

        return Libusb.SetTransferCallback(CallbackObject, CallbackClassName, CallbackMethodName);
    }

    public int HandleEvents(Context Context) 
	{
        // Uses the Context argument, not the one this device was created with.
        return Libusb.HandleEvents(Context.getNativePointer());
    }

    ///////////////////////////////////////////////////////
    // Asynchronous I/O methods
    ///////////////////////////////////////////////////////

    public long AllocTransfer(int NumberOfIsoPackets) throws LibusbException 
	{
        return Libusb.AllocTransfer(NumberOfIsoPackets);
    }

    public int SubmitTransfer(long Transfer) 
	{
        return Libusb.SubmitTransfer(Transfer);
    }

    public void CancelTransfer(long Transfer) 
	{
        Libusb.CancelTransfer(Transfer);
    }

    public void FreeTransfer(long Transfer) 
	{
        Libusb.FreeTransfer(Transfer);
    }

    public void SetIsoPacketLength(long Transfer, int IsoPacketLength) 
	{
        Libusb.SetIsoPacketLength(Transfer, IsoPacketLength);
    }

    public int GetMaxIsoPacketSize(long Transfer, int EndpointAdress) throws Exception 
	{
        return Libusb.GetMaxIsoPacketSize(Transfer, EndpointAdress);
    }

    /**
     * Takes the native pointer from the Transfer wrapper and otherwise matches the long overload
     * below.
     */
    public void FillIsoTransfer(Transfer Transfer, int Endpoint, byte[] Data, int Length, int NumIsoPackets, int UserData, int Timeout) throws LibusbException
    {
        if (Length > Data.length) 
		{
            throw new LibusbException(LibusbException.ERROR_INVALID_PARAM);
        }
        Libusb.FillIsoTransfer(Transfer.GetNative(), NativeHandle, Endpoint, Data, Length, NumIsoPackets, UserData, Timeout);
    }

    public void FillIsoTransfer(long Transfer, int Endpoint, byte[] Data, int Length, int NumIsoPackets, int UserData, int Timeout) throws LibusbException 
	{
        if(Length > Data.length) 
		{
            throw new LibusbException(LibusbException.ERROR_INVALID_PARAM);
        }
        Libusb.FillIsoTransfer(Transfer, NativeHandle, Endpoint, Data, Length, NumIsoPackets, UserData, Timeout);
    }

    public void FillInterruptTransfer(long Transfer, int Endpoint, byte[] Data, int Length, int UserData, int Timeout) throws LibusbException 
	{
        if(Length > Data.length) 
		{
            throw new LibusbException(LibusbException.ERROR_INVALID_PARAM);
        }
        Libusb.FillInterruptTransfer(Transfer, NativeHandle, Endpoint, Data, Length, UserData, Timeout);
    }

    public void FillBulkTransfer(long Transfer, int Endpoint, byte[] Data, int Length, int UserData, int Timeout) throws LibusbException 
	{
        if(Length > Data.length) 
		{
            throw new LibusbException(LibusbException.ERROR_INVALID_PARAM);
        }
        Libusb.FillBulkTransfer(Transfer, NativeHandle, Endpoint, Data, Length, UserData, Timeout);
    }

    public void FillControlTransfer(long Transfer, int Endpoint, byte[] Data, int Length, int UserData, int Timeout) throws LibusbException
    {
        if (Length > Data.length) 
		{
            throw new LibusbException(LibusbException.ERROR_INVALID_PARAM);
        }
        Libusb.FillControlTransfer(Transfer, NativeHandle, Endpoint, Data, Length, UserData, Timeout);
    }

    public void FillBulkStreamTransfer(long Transfer, int Endpoint, int StreamID, byte[] Data, int Length, int UserData, int Timeout) throws LibusbException 
	{
        if(Length > Data.length) 
		{
            throw new LibusbException(LibusbException.ERROR_INVALID_PARAM);
        }
        Libusb.FillBulkStreamTransfer(Transfer, NativeHandle, Endpoint, StreamID, Data, Length, UserData, Timeout);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods for getting a instance of Device
    ///////////////////////////////////////////////////////////////////////////

    /**
    * Search for a device by vendor and product ID. The Open() method will still need to be called
    * on any device you get back from calling this method in order to use the device.
    * NOTE: The Open() and Search() methods allow you to open a USB device for use, but you must call the
    Device.Close()
    * method before exiting to properly release the USB device.
    * @param Context  The context of this session.
    * @param VendorID  The vendor ID.
    * @param ProductID The product ID.
    * @return The listed device with the given VID:PID.
    * @throws LibusbException When no matching device was found.
    */
    public static Device Search(Context Context, int VendorID, int ProductID) throws LibusbException 
	{
        // Fills DeviceList on the first call only; see GetDeviceList.
        GetDeviceList(Context);

        // Returns the first listed device whose descriptor matches, reading and caching each
        // descriptor along the way.
        for (int Index = 0; Index < DeviceList.size(); Index++) 
		{
            Device Device = DeviceList.get(Index);
            DeviceDescriptor DeviceDescriptor = Device.GetDeviceDescriptor();
            if (VendorID == DeviceDescriptor.IDVendor && ProductID == DeviceDescriptor.IDProduct) 
			{
                return Device;
            }
        }

        // Reached when no listed device matches both VendorID and ProductID.
        throw new LibusbException(LibusbException.ERROR_NO_DEVICE);
    }

    /**
     * Populates DeviceList only when it is empty. Once it holds anything, the fresh native list is
     * not added and is freed without unreferencing devices.
     */
    private static void GetDeviceList(Context Context) 
	{
        List<Long> NativeDeviceList = Libusb.GetDeviceList(Context.getNativePointer());
        if (DeviceList.isEmpty()) 
		{
            int Size = NativeDeviceList.size();
            for(int Index = 0; Index < Size; Index++) 
			{
                DeviceList.add(new Device(Context, NativeDeviceList.get(Index).longValue()));
            }
        } 
		else 
		{
            FreeList(Context, false);
        }
    }

    public static void FreeList(Context Context, boolean UnrefDevices) 
	{
        // The native list is freed only while DeviceList holds entries. DeviceList itself is never
        // cleared here.
        if (DeviceList != null && !DeviceList.isEmpty()) 
		{
            Libusb.FreeDeviceList(UnrefDevices);
        }
    }

    /**
    * Only needed if you want to use the device you searched for.
    * @throws LibusbException When unable to open device.
    */
    public void Open() throws LibusbException 
	{
        if (NativeDevice == 0x0) 
		{
            throw new NullPointerException("NativeDevice = null");
        }

        // A zero result leaves the device closed and IsOpen false. No exception is thrown for it
        // here.
        NativeHandle = Libusb.Open(NativeDevice);

        if (NativeHandle != 0x0) 
		{
            // After a successful open, the native list is freed with UnrefDevices set to true.
            FreeList(Context, true);
        }
    }

    /**
    * Open the first found device of the specified VID/PID using the defined context.
    * @param Context  The context to create the device for. Usually you want to use
    *                  an initialized Context instance created for your application
    * @param VendorID  The vendor ID of the USB device.
    * @param ProductID The product ID of the USB device.
    * @return <code>null</code> if no matching device was found, a new instance
    *          of <code>Device</code> otherwise.
    * @throws LibusbException if there was an error while opening the device.
    */
    public static Device Open(Context Context, int VendorID, int ProductID) throws LibusbException
	{
        // The native call picks the matching device itself, without consulting DeviceList.
        long Handle = Libusb.OpenWithVIDPID(Context.getNativePointer(), VendorID, ProductID);
        if (Handle != 0x0) 
		{
            // Only the handle is set, so NativeDevice stays zero and the address, speed, bus and
            // port getters throw NullPointerException for this instance.
            Device Device = new Device(Context);
            Device.SetNativeHandle(Handle);
            // Not added to DeviceList: it has no device pointer to search by, and a non-empty
            // list would keep a later Search from adding the enumerated devices.
            return Device;
        }
        // no device found
        return null;
    }

    public boolean IsOpen() 
	{
        return NativeHandle != 0x0;
    }

    /**
     * Pauses 500 ms before the single retry. An interrupt cuts the pause short and is swallowed.
     */
    private void Sleep() 
	{
        try 
		{
            Thread.sleep(500);
        } 
		catch (Exception E) 
		{

        }
    }

    ///////////////////////////////////////////////////////
    // convenience methods for read/write bulk/interrupt
    ///////////////////////////////////////////////////////

    /**
    * Reads the Bulk data from the device and waits until timeout for any answer.
    * NOTE: This is a convenience method for BulkTransfer.
    *
    * @param Endpoint Device received endpoint.
    * @param Data   Data to be transferred.
    * @param Length   Number of data bytes to be transferred.
    * @param Timeout   In milliseconds. 0 means unlimited.
    * @return The size of the transfered data.
    * @throws LibusbException If the transfer fails.
    */
    public int ReadBulk(int Endpoint, byte[] Data, int Length, int Timeout) throws LibusbException
    {
        // Sets the IN direction bit: endpoint 0x01 becomes 0x81, and 0x81 stays 0x81.
        return BulkTransfer(Endpoint | 0x80, Data, Length, Timeout);
    }

    public int ReadBulk(int Endpoint, byte[] Data, int Length, int Timeout, boolean ReOpenOnTimeout) throws LibusbException 
    {
        int i = Endpoint | 0x80;
        try 
        {
            return BulkTransfer(i, Data, Length, Timeout);
        } 
        catch (LibusbException E) 
        {
            // Any LibusbException triggers the retry, not only a timeout. The device is not
            // reopened.
            if (ReOpenOnTimeout == false) 
            {
                throw E;
            } 
            else 
            {
                // Wait once and retry a single time
                Sleep();
                // Passing false makes this the last attempt, so at most two transfers are made.
                // The original Endpoint gets the same mask again.
                return ReadBulk(Endpoint, Data, Length, Timeout, false);
            }
        }
    }

    /**
    * Writes the Bulk data to the device and waits until timeout for any answer.
    * NOTE: This is a convenience method for BulkTransfer.
    *
    * @param Endpoint Device transmit endpoint.
    * @param Data   Data to be transferred.
    * @param Length   Number of data bytes to be transferred.
    * @param Timeout   In milliseconds. 0 means unlimited.
    * @return The size of the transfered data.
    * @throws LibusbException If the transfer fails.
    */
    public int WriteBulk(int Endpoint, byte[] Data, int Length, int Timeout) throws LibusbException 
    {
        // Clears the direction bit for OUT: 0x81 becomes 0x01, and 0x02 stays 0x02.
        return BulkTransfer(Endpoint & (~0x80), Data, Length, Timeout);
    }

    public int WriteBulk(int Endpoint, byte[] Data, int Length, int Timeout, boolean ReOpenOnTimeout) throws LibusbException 
    {
        int i = Endpoint & (~0x80);
        try 
        {
            return BulkTransfer(i, Data, Length, Timeout);
        } 
        catch (LibusbException E) 
        {
            // Any LibusbException triggers the retry, not only a timeout.
            if (ReOpenOnTimeout == false) 
            {
                throw E;
            } 
            else 
            {
                // Wait once and retry a single time
                Sleep();
                // Passing false limits this to one retry after the first attempt.
                return WriteBulk(Endpoint, Data, Length, Timeout, false);
            }
        }
    }

    /**
    * Writes the Interrupt data to the device and waits until timeout for any answer.
    * NOTE: This is a convenience method for InterruptTransfer.
    *
    * @param Endpoint Device transmit endpoint.
    * @param Data   Data to be transferred.
    * @param Length   Number of data bytes to be transferred.
    * @param Timeout   In milliseconds. 0 means unlimited.
    * @return The size of the transfered data.
    * @throws LibusbException If the transfer fails.
    */
    public int WriteInterrupt(int Endpoint, byte[] Data, int Length, int Timeout) throws LibusbException 
    {
        // Clears bit 0x80 so the address is OUT, as in WriteBulk.
        return InterruptTransfer(Endpoint & (~0x80), Data, Length, Timeout);
    }

    /**
    * Reads the Interrupt data from the device and waits until timeout for any answer.
    * NOTE: This is a convenience method for InterruptTransfer.
    *
    * @param Endpoint Device received endpoint.
    * @param Data   Data to be transferred.
    * @param Length   Number of data bytes to be transferred.
    * @param Timeout   In milliseconds. 0 means unlimited.
    * @return The size of the transfered data.
    * @throws LibusbException If the transfer fails.
    */
    public int ReadInterrupt(int Endpoint, byte[] Data, int Length, int Timeout) throws LibusbException 
    {
        // Sets bit 0x80 so the address is IN, as in ReadBulk.
        return InterruptTransfer(Endpoint | 0x80, Data, Length, Timeout);
    }

    public String ErrorName(int ErrorCode) 
    {
        return Libusb.ErrorName(ErrorCode);
    }
}
