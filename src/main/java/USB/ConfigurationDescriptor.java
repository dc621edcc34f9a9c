package USB;

import java.util.List;

/** Usb configuration descriptor. Warning: This class can be changed. */
public class ConfigurationDescriptor
{ /* {{{ */
	/** Interfaces. */
	private List<Interface> Interfaces;
	/** Size of this descriptor (in bytes). */
	public int Length;
	/** Descriptor type. */
	public int DescriptorType;
	/** Total length of data returned for this configuration. */
	public int TotalLength;
	/** Number of interfaces supported by this configuration. */
	public int NumInterfaces;
	/** Identifier value for this configuration. */
	public int ConfigurationValue;
	/** Index of string descriptor describing this configuration. */
	public int IConfiguration;
	/** Configuration characteristics. */
	public int Attributes;
	/** Maximum power consumption of the USB device from the bus in the this
	 * configuration when the device is fully operation. */
	public int MaxPower;
	/** Extra descriptors. If libusb encounters some extra descriptors, which are
	 * not standard, or cannot be parsed, this field will point to these extra
	 * descriptors. */
	public byte[] Extra;
	/** Length of the extra descriptors, in bytes. */
	public int ExtraLength;

	/**
	 * Keeps the given list itself, so later changes to it, including Release, show through
	 * GetAllInterfaces.
	 */
	public
	ConfigurationDescriptor(final List<Interface> inter, final int len, final int type, final int total, final int num,
	                        final int value, final int iconf, final int attr, final int power, final byte[] extra,
	                        final int elen)
	{// {{{
		Interfaces = inter;
		Length = len;
		DescriptorType = type;
		TotalLength = total;
		NumInterfaces = num;
		ConfigurationValue = value;
		IConfiguration = iconf;
		Attributes = attr;
		MaxPower = power;
		Extra = extra;
		ExtraLength = elen;
	}// }}}

	/** Destructor.
	 * Return all the memory occupied by this instance. */
	public void Release()
	{ // {{{
		// Any exception is swallowed. One thrown inside the loop skips the remaining interfaces
		// and leaves the list uncleared.
		try
		{
			if (Interfaces != null)
			{
				for (int i = 0; i < Interfaces.size(); i++)
				{
					Interface iface = Interfaces.get(i);
					if (iface != null)
						iface.Release();
				}
				// The list stays non-null but empty, and NumInterfaces keeps its value.
				Interfaces.clear();
			}
		}
		catch (Exception e)
		{
		}
	} // }}}

	/** Get the number of interfaces. */
	public int GetNumberOfInterfaces()
	{ // {{{
		// Returns the stored count, not the size of the interface list.
		return NumInterfaces;
	} // }}}

	/** Get an interface by its index.
	 * \param index Index of the interface to get.
	 * \returns the interface descriptor on success. */
	public Interface GetInterface(int index)
	{ /* {{{ */
		// Bounds come from NumInterfaces and the list size. Negative or too-large indexes give
		// null.
		if (index >= NumInterfaces || index < 0)
			return null;

		if (Interfaces != null && index < Interfaces.size())
			return Interfaces.get(index);
		else
			return null;
	} /* }}} */

	/** Get all the interfaces of this configuration descriptor. */
	public List<Interface> GetAllInterfaces()
	{ // {{{
		return Interfaces;
	} // }}}

	/** Get this configuration value. */
	public int GetConfigurationValue()
	{ // {{{
		return ConfigurationValue;
	} /* }}} */
} /* }}} */
