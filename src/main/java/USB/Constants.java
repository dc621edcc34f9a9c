package USB;

/**
 * USB values named by the USB 2.0 specification and libusb, with names for the ones that are
 * shown on screen.
 */
public class Constants
{
    /** bRequest GET_DESCRIPTOR of a standard request (USB 2.0, table 9-4). */
    public static final int USB_REQ_GET_DESCRIPTOR = 0x06;

    /** Transfer type, bits 0-1 of an endpoint's bmAttributes. */
    public static String GetNameForEndpointType(int Type)
    {
        switch (Type & 0x03)
        {
            case 0x00:
                return "Control";
            case 0x01:
                return "Isochronous";
            case 0x02:
                return "Bulk";
            default:
                return "Interrupt";
        }
    }

    /** Synchronisation type, bits 2-3 of an isochronous endpoint's bmAttributes. */
    public static String GetNameForIsoSyncType(int Type)
    {
        switch (Type & 0x0C)
        {
            case 0x00:
                return "No Synchronization";
            case 0x04:
                return "Asynchronous";
            case 0x08:
                return "Adaptive";
            default:
                return "Synchronous";
        }
    }

    /** Usage type, bits 4-5 of an isochronous endpoint's bmAttributes. */
    public static String GetNameForIsoUsageType(int Type)
    {
        switch (Type & 0x30)
        {
            case 0x00:
                return "Data";
            case 0x10:
                return "Feedback";
            case 0x20:
                return "Implicit Feedback Data";
            default:
                return "Reserved";
        }
    }

    /** Device speed as libusb_get_device_speed reports it. */
    public static String GetNameForSpeed(int Speed)
    {
        switch (Speed)
        {
            case 1:
                return "Low Speed (1.5 Mbit/s)";
            case 2:
                return "Full Speed (12 Mbit/s)";
            case 3:
                return "High Speed (480 Mbit/s)";
            case 4:
                return "Super Speed (5 Gbit/s)";
            case 5:
                return "Super Speed Plus (10 Gbit/s)";
            default:
                return "Unknown (" + Speed + ")";
        }
    }
}
