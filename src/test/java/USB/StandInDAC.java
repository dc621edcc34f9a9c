package USB;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The DAC of stubs/native/USBJava.c as a test sees it: Attach plugs it into Robolectric's USB host
 * the way Android lists a device it has enumerated (a UsbDevice built from the descriptors the
 * DAC gives), with the user's permission; the natives read back what the DAC received.
 */
public final class StandInDAC
{
    static
    {
        System.loadLibrary("USBJava");
    }

    /** Every byte the DAC received on its isochronous OUT endpoint since Reset. */
    public static native byte[] Received();

    /** {clock rate, alternate setting, subslot bytes, bit resolution, bmFormats} of the last data received. */
    public static native int[] ReceivedFormat();

    /** The feature unit's master volume, in 1/256 dB. */
    public static native int Volume();

    /** Forgets what was received; the DAC is as freshly plugged in. */
    public static native void Reset();

    private StandInDAC()
    {
    }

    /** Plugs the DAC in and grants the app access to it. */
    public static UsbDevice Attach(Context Context) throws LibusbException
    {
        Reset();
        USB.Context Usb = new USB.Context();
        long Native = Libusb.GetDeviceList(Usb.getNativePointer()).get(0);
        DeviceDescriptor Descriptor = Libusb.GetDeviceDescriptor(Usb.getNativePointer(), Native);
        long Handle = Libusb.Open(Native);
        String Maker = Libusb.GetStringDescriptorAscii(Handle, Descriptor.IManufacturer);
        String Product = Libusb.GetStringDescriptorAscii(Handle, Descriptor.IProduct);
        String Serial = Libusb.GetStringDescriptorAscii(Handle, Descriptor.ISerialNumber);
        Libusb.Close(Handle);

        ConfigurationDescriptor Configuration = Descriptor.GetConfigDescriptors().get(0);
        List<UsbInterface> Interfaces = new ArrayList<>();
        for (Interface Interface : Configuration.GetAllInterfaces())
        {
            for (InterfaceDescriptor Setting : Interface.GetAlternateSettings())
            {
                UsbInterface UsbInterface = new UsbInterface(Setting.InterfaceNumber, Setting.AlternateSetting, null,
                        Setting.InterfaceClass, Setting.InterfaceSubClass, Setting.InterfaceProtocol);
                List<UsbEndpoint> Endpoints = new ArrayList<>();
                for (EndpointDescriptor Endpoint : Setting.GetEndpointDescriptors())
                {
                    Endpoints.add(new UsbEndpoint(Endpoint.EndpointAddress, Endpoint.Attributes, Endpoint.MaxPacketSize, Endpoint.Interval));
                }
                UsbInterface.setEndpoints(Endpoints.toArray(new UsbEndpoint[0]));
                Interfaces.add(UsbInterface);
            }
        }
        UsbConfiguration UsbConfiguration = new UsbConfiguration(Configuration.ConfigurationValue, null, Configuration.Attributes, Configuration.MaxPower);
        UsbConfiguration.setInterfaces(Interfaces.toArray(new UsbInterface[0]));
        String Version = String.format("%x.%02x", Descriptor.bcdDevice >> 8, Descriptor.bcdDevice & 0xFF);
        UsbDevice Device = new UsbDevice.Builder("/dev/bus/usb/001/002", Descriptor.IDVendor, Descriptor.IDProduct, Descriptor.DeviceClass,
                Descriptor.DeviceSubClass, Descriptor.DeviceProtocol, Maker, Product, Version, new UsbConfiguration[] {UsbConfiguration}, Serial,
                true, false, false, false, false).build(new IUsbSerialReader.Stub()
        {
            @Override
            public String getSerial(String PackageName)
            {
                return Serial;
            }
        });
        shadowOf((UsbManager) Context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(Device, true);
        return Device;
    }
}
