package USB;

import java.util.List;

/**
 * This class represents a device descriptor.
 *
 */
public class DeviceDescriptor 
{
    /**
     * May be null, in which case the lookups below return null.
     */
    private List<ConfigurationDescriptor> ConfigurationDescriptorList;
    /**
     * Size in bytes of this descriptor
     */
    public int Length;
    /**
     * Type of descriptor (DEVICE 1)
     */
    public int DescriptorType;
    /**
     * USB specification release this device complies to. Binary coded decimal (a.b.c is
     * represented as 0xabc)
     */
    public int bcdUSB;
    /**
     * Class of device, the <code>interface</code> class will determine available endpoints.
     */
    public int DeviceClass;
    /**
     * Might further identify the device class (e.g. as assigned by USB organization) if class is
     * not <code>interface</code>.
     */
    public int DeviceSubClass;
    /**
     * Might further identify the device protocol (e.g. as assigned by USB organization) if
     * class is not <code>interface</code>.
     */
    public int DeviceProtocol;
    /**
     * Max. packet size for endpoint 0. For USB 2.0 has to be 8,16,32 or 64. For USBSS it's
     * 2^x.
     */
    public int MaxPacketSize0;
    /**
     * USB assigned manufacturer id of the device.
     */
    public int IDVendor;
    /**
     * The device's vendor specific product identifier.
     */
    public int IDProduct;
    /**
     * Device manufacturer's release numer binary coded decimal (a.b.c is represented as 0xabc)
     */
    public int bcdDevice;
    /**
     * Index of the string descriptor that provides a manufacturer name of the device (0 if the
     * device doesn't provide this information)
     */
    public int IManufacturer;
    /**
     * Index of the string descriptor that provides a product name of the device (0 if the
     * device doesn't provide this information)
     */
    public int IProduct;
    /**
     * Index of the string descriptor that provides the devices serial number (0 if the device
     * doesn't provide this information)
     */
    public int ISerialNumber;
    /**
     * Number of configuration descriptors for this device.
     */
    public int NumConfigurations;

    /**
     * Keeps a reference to the given list, and Release later clears that same list.
     */
    public DeviceDescriptor(List<ConfigurationDescriptor> ConfigurationDescriptorList, int Length, int DescriptorType, int bcdUSB, int DeviceClass, int DeviceSubClass, int DeviceProtocol, int MaxPacketSize0, int IDVendor, int IDProduct, int bcdDevice, int IManufacturer, int IProduct, int ISerialNumber, int NumConfigurations) 
    {
        this.ConfigurationDescriptorList = ConfigurationDescriptorList;
        this.Length = Length;
        this.DescriptorType = DescriptorType;
        this.bcdUSB = bcdUSB;
        this.DeviceClass = DeviceClass;
        this.DeviceSubClass = DeviceSubClass;
        this.DeviceProtocol = DeviceProtocol;
        this.MaxPacketSize0 = MaxPacketSize0;
        this.IDVendor = IDVendor;
        this.IDProduct = IDProduct;
        this.bcdDevice = bcdDevice;
        this.IManufacturer = IManufacturer;
        this.IProduct = IProduct;
        this.ISerialNumber = ISerialNumber;
        this.NumConfigurations = NumConfigurations;
    }

    /**
     * Releases each configuration and then empties the list. Any exception is swallowed, so a
     * failure part-way leaves later entries unreleased and the list uncleared.
     */
    public void Release() 
	{
        try 
		{
            if (ConfigurationDescriptorList != null) 
			{
                for (int Index = 0; Index < ConfigurationDescriptorList.size(); Index++) 
				{
                    ConfigurationDescriptor ConfigurationDescriptor = ConfigurationDescriptorList.get(Index);
                    if (ConfigurationDescriptor != null) 
					{
                        ConfigurationDescriptor.Release();
                    }
                }
                // After this, GetConfigDescriptors returns an empty list and both lookups return
                // null.
                ConfigurationDescriptorList.clear();
            }
        } 
		catch (Exception Ignore) 
		{

        }
    }

    /**
     * Gets the devices vendor ID
     */
    public int GetVendorID() 
	{
        return IDVendor;
    }
    /**
     * Gets the devices product ID
     */
    public int GetProductID() 
	{
        return IDProduct;
    }
    /**
     * Gets the number of configurations for this device
     */
    public int GetNumberOfConfigurations() 
	{
        return NumConfigurations;
    }

    /**
     * Gets the configurations for this device
     */
    public List<ConfigurationDescriptor> GetConfigDescriptors() 
	{
        return ConfigurationDescriptorList;
    }

    /**
     * Method to get configuration descriptor for a given configuration value for this device
     *
     * @param ConfigurationValue <b>ConfigurationValue</b> field of a target config descriptor
     * @return the configuration descriptor, or <code>null</code> if none matches
     */
    public ConfigurationDescriptor GetConfigDescriptor(int ConfigurationValue) 
	{
        if (ConfigurationDescriptorList == null) 
		{
            return null;
        }

        // Returns the first entry whose ConfigurationValue matches. An empty list or no match
        // gives null.
        int Size = ConfigurationDescriptorList.size();
        for (int Index = 0; Index < Size; Index++) 
		{
            if (ConfigurationDescriptorList.get(Index).ConfigurationValue == ConfigurationValue) 
			{
                return ConfigurationDescriptorList.get(Index);
            }
        }
        return null;
    }
	
    /**
     * Gets the active configuration descriptor of the given device
     *
     * @return the active configuration descriptor
     * @throws LibusbException 
     */
    public ConfigurationDescriptor GetActiveConfigDescriptor(Device Device) throws LibusbException 
	{
        if (ConfigurationDescriptorList == null || Device == null) 
		{
            return null;
        }
        // The native call yields a configuration value, which is matched against the stored list
        // rather than read as a new descriptor.
        int ConfigurationValue = Libusb.GetActiveConfigDescriptor(Device.GetNativeDevice());

        int Size = ConfigurationDescriptorList.size();
        for (int Index = 0; Index < Size; Index++) {
            ConfigurationDescriptor ConfigurationDescriptor = ConfigurationDescriptorList.get(Index);
            if (ConfigurationValue == ConfigurationDescriptor.ConfigurationValue) {
                return ConfigurationDescriptor;
            }
        }
        // Also null when the active value has no entry in the list, for example after Release.
        return null;
    }

    public int GetSerialNumberIndex() 
	{
        return ISerialNumber;
    }

    public int GetProductDescriptorStringIndex() 
	{
        return IProduct;
    }

    public int GetManufacturerDescriptorStringIndex() 
	{
        return IManufacturer;
    }
}
