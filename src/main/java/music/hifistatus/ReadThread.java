/*
 * Carries a USB interface, its inbound endpoint and an open connection into a thread whose run
 * passes all three to HiFiUtil.receiveUsbRequestData, so that call runs on this thread rather than
 * the caller's once start is called.
 */
package music.hifistatus;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

class ReadThread extends Thread implements Runnable {
    UsbDeviceConnection mUsbDeviceConnection;
    UsbInterface mUsbInterface;
    UsbEndpoint mUsbEndpointIn;

    public ReadThread(UsbInterface UsbInterface, UsbEndpoint UsbEndpoint, UsbDeviceConnection UsbDeviceConnection) {
        mUsbInterface = UsbInterface;
        mUsbEndpointIn = UsbEndpoint;
        mUsbDeviceConnection = UsbDeviceConnection;
    }

    public void run() {
        // No Runnable target is given to the Thread constructor, so this call does nothing before
        // the receive starts.
        super.run();
        HiFiUtil.receiveUsbRequestData(mUsbInterface, mUsbEndpointIn, mUsbDeviceConnection);
    }
}
