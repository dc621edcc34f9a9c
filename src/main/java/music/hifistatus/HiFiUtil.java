/*
 * Switches audio features through reflective calls on AudioManagerEx and reads a headset's jack
 * impedance over USB HID. getHMDevice opens each permitted USB device and hands it to
 * runReadThread, which picks a HID interface and interrupt IN endpoint for a ReadThread;
 * findImpedenceType sends a report request, polls for the reply and maps its code to a jack label.
 * The label lives in the static sGstrJackImpedance and goes to the static sHiFiImpedanceCallBack.
 * Each read clears the callback when it finishes.
 */
package music.hifistatus;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

public class HiFiUtil {
    public static final String TAG = "HiFiUtil";

	public static final String HIFI_MODE = "hifi_mode";
	public static final String HIFI_DO_NOT_SHOW_AGAIN = "hifi_do_not_show_again_key";
	public static final int HiFi_MODE_OFF = 0;
	public static final int HiFi_MODE_ON = 1;

	public static final int HEADSET_STATE_CONNECTED = 10;

	public static final int HEADSET_STATE_CONNECTED_ON = 11;
	private static final String HIFI_HIGH = "01";
	private static final String HIFI_AUX = "02";
	private static final String HIFI_LOW = "00";
	private static final int EXIT_COUNT = 30;

	private static String sGstrJackImpedance = null;

	private static boolean sReadStart = false;
	private static HiFiImpedanceCallBack sHiFiImpedanceCallBack;

	private static int sSupportSoundPreset = -1;

	/**
	 * Sets the same system property that isSupportDtsX reads; isSupportDtsX returns false while
	 * the property is unset.
	 */
	public static void SetSupportDtsX(){
		SystemProperties.set("ro.lge.globaleffect.dts", "true");
	}
	public static boolean isSupportDtsX() {
		return SystemProperties.getBoolean("ro.lge.globaleffect.dts", false);
	}

	/**
	 * Builds an AudioManagerEx for ctx by reflection on each call and invokes its two-int
	 * setMABLControl. A missing class or method, or a throwing call, ends in a short toast showing
	 * the exception text rather than a thrown exception. A null ctx does nothing.
	 */
	public static void setMABLControl(Context ctx, int type, int _val) {
		if(ctx==null)
			return;

		try {
			Class<?> amClazz = Class.forName ("android.media.AudioManagerEx");
			Object am = amClazz.getConstructor(new Class[] { Context.class }).newInstance(ctx);
			Class[] setMABLTypes = new Class[] { Integer.TYPE, Integer.TYPE };
			Method setMABLMethod = amClazz.getMethod ("setMABLControl", setMABLTypes);
			Object[] setMABLArgs = new Object[] {type, _val};
			setMABLMethod.invoke (am, setMABLArgs);
		} catch (Exception ex) {
			Toast.makeText(ctx, ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes the same reflective path as setMABLControl but invokes setHifiDacOn(boolean); failures
	 * likewise end in a toast.
	 */
	public static void setHifiDacOn(Context ctx, boolean on){
		if(ctx==null)
			return;

		try {
			Class<?> amClazz = Class.forName ("android.media.AudioManagerEx");
			Object am = amClazz.getConstructor(new Class[] { Context.class }).newInstance(ctx);
			Class[] setMABLTypes = new Class[] { Boolean.TYPE };
			Method setMABLMethod = amClazz.getMethod ("setHifiDacOn", setMABLTypes);
			Object[] setMABLArgs = new Object[] {on};
			setMABLMethod.invoke (am, setMABLArgs);
		} catch (Exception ex) {
			Toast.makeText(ctx, ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Forcibly claims intf and sends the report request, then polls ep until a reply tagged 0xF1
     * arrives or the retry limit passes. The result goes to sGstrJackImpedance and the callback,
     * and the request and connection are released at the end either way.
     */
    private static void findImpedenceType(UsbInterface intf, UsbEndpoint ep, UsbDeviceConnection conn) {
        conn.claimInterface(intf, true);
        int MAX_USB_PACKET_SIZE = ep.getMaxPacketSize();
        // ByteBuffer.allocate gives a heap buffer whose array() length equals the max packet size,
        // which the length check below relies on.
        ByteBuffer byteBuffer = ByteBuffer.allocate(MAX_USB_PACKET_SIZE);
        UsbRequest usbRequest = new UsbRequest();
        usbRequest.initialize(conn, ep);
        // ask the device to report the jack impedance
        byte[] send_data= new byte[16];
        send_data[0]=(byte)0xF1;
        send_data[1]=(byte)0x22;
        send_data[2]=(byte)0x05;
        // 0x21 is host-to-device, class request, interface recipient; 0x09 is HID SET_REPORT;
        // 0x0200 is output report type 2 with report id 0.
        conn.controlTransfer(0x21, 0x09, 0x0200, 0x00, send_data  , send_data.length, 0);
        boolean readStart = true;
		int nCount = 0;
		boolean isImpedenceType = false;

        // Each pass queues a fresh read and waits up to 50 ms, then sleeps another 50 ms on a
        // miss; with EXIT_COUNT 30 the loop gives up after 31 failed passes, roughly three
        // seconds.
        do {
            usbRequest.queue(byteBuffer, MAX_USB_PACKET_SIZE);
			UsbRequest response = null;
			try {
				response = conn.requestWait(50L);
			} catch (TimeoutException e) {
				// A timed-out request is cancelled so it can be queued again on the next pass.
				usbRequest.cancel();
			}
			if (response == usbRequest) {
				byte[] bytes = byteBuffer.array();
				// Byte 29 is read below, so replies shorter than 30 bytes are ignored.
				if (bytes != null && bytes.length >= 30) {
					if (bytes[6] == -15) {//F1
						int firstValue = (bytes[29])&0xff;
                        // Adding 256 forces three hex digits, so dropping the first leaves a
                        // zero-padded pair. For example, 0x01 gives 257, then "101", then "01",
                        // which getHiFiType maps to h2w_advanced; 0x0A gives "0a", which maps to
                        // h2w.
                        sGstrJackImpedance = Integer.toString((firstValue+256), 0x10).substring(1);
                        getHiFiType();
                        HiFiUtil.setImpedanceCallBack(sGstrJackImpedance);
                        readStart = false;
						isImpedenceType = true;
					}
				}
			}
			if (readStart) {
				try {
					Thread.sleep(50L);
				}catch (Exception e) {
					e.printStackTrace();
				}
				nCount++;
				if (nCount > EXIT_COUNT) {
					readStart = false;
				}
			}
        }
        while (readStart);

		// With no reply the callback gets an empty string, and whatever sGstrJackImpedance still
		// holds is mapped after release, so any unmatched value becomes h2w.
		if (!isImpedenceType)
			HiFiUtil.setImpedanceCallBack("");
		readStart = false;
        // releaseHM clears the callback, so a caller has to register it again before the next
        // scan.
        releaseHM(intf,  conn, usbRequest);
		if (!isImpedenceType)
			getHiFiType();
    }

	/**
	 * Returns the last mapped label, the device count written by getHMDevice if no mapping has run
	 * since, or null before any scan.
	 */
	public static String GetHiFiType() {
		return sGstrJackImpedance;
	}

	/**
	 * Rewrites the two-digit code in place: 01 becomes h2w_advanced, 02 becomes h2w_aux, and 00 or
	 * any other value becomes h2w.
	 */
	private static void getHiFiType() {
		if (sGstrJackImpedance == null)
			return;

		if (sGstrJackImpedance.equals(HIFI_HIGH)) {
			sGstrJackImpedance = "h2w_advanced";
		} else if (sGstrJackImpedance.equals(HIFI_AUX)) {
			sGstrJackImpedance = "h2w_aux";
		} else if (sGstrJackImpedance.equals(HIFI_LOW)) {
			sGstrJackImpedance = "h2w";
		} else {
			sGstrJackImpedance = "h2w";
		}
	}

	/**
	 * Opens every attached USB device that has permission and starts a read thread for each. A
	 * final thread is then started with a null connection.
	 */
	public static void getHMDevice(Context ctx) {
		UsbDeviceConnection conn = null;
		UsbDevice device = null;
		UsbManager manager = null;
		HashMap<String, UsbDevice> deviceList;
		Context context;

		// running as a secondary user
		boolean status = android.os.Process.myUid() / 100000 != 0;

            context = ctx;

		manager = (UsbManager) context.getSystemService (Context.USB_SERVICE);
		deviceList = manager.getDeviceList();
		// Holds the device count as text until a read replaces it, e.g. "2" with two devices
		// attached.
		sGstrJackImpedance = String.valueOf(deviceList.size());

		if (deviceList != null) {
			Iterator<UsbDevice> itr = deviceList.values().iterator();
			while (itr.hasNext()) {
				device = itr.next();
				int vendorId = device.getVendorId();
				int productId = device.getProductId();

				// Only for a secondary user is permission requested, through a broadcast
				// PendingIntent.
				if (status) {
					if ( !manager.hasPermission(device) ) {
						PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0,
								new Intent("com.android.recipes.USB_PERMISSIO"), PendingIntent.FLAG_MUTABLE);
						manager.requestPermission(device, mPermissionIntent);
						setGrantHiFiDevice(context, device);
					}
				}
				// The permission is granted later, if at all, so a device without it is not
				// opened now.
				if (!manager.hasPermission(device))
					continue;

					conn = manager.openDevice(device);
					HiFiUtil.runReadThread(conn, device);
			}
		}
		// After the loop, device is the last device iterated, or null when none are attached, and
		// it is paired here with a null connection.
		conn = null;
		HiFiUtil.runReadThread(conn, device);
	}

	/**
	 * Any missing piece counts as no headset: the callback gets an empty string and is cleared,
	 * and whatever interface or connection exists is released before returning.
	 */
	public static void receiveUsbRequestData(UsbInterface intf, UsbEndpoint ep, UsbDeviceConnection conn) {
		if (ep == null || conn == null || intf == null) {
			HiFiUtil.setImpedanceCallBack("");
			sHiFiImpedanceCallBack = null;
			if(intf != null && conn != null) 
				conn.releaseInterface(intf);
			if(conn != null)
				conn.close();
			return;
		}
        findImpedenceType(intf, ep, conn);
    }

	/**
	 * Closes the request before releasing the interface and closing the connection, then clears
	 * the callback.
	 */
	private static void releaseHM(UsbInterface intf, UsbDeviceConnection conn, UsbRequest usbRequest) {  
		if ( usbRequest != null)
			usbRequest.close();
		if ( intf != null)
			conn.releaseInterface(intf);
		if ( conn != null) 
			conn.close();

		sHiFiImpedanceCallBack=null;
	}

	/**
	 * Picks the first HID interface (class 3) and on it the first interrupt IN endpoint (type 3,
	 * direction 0x80). When nothing matches, each loop leaves the last one it examined; a null
	 * device leaves both null.
	 */
	private static void runReadThread(UsbDeviceConnection conn, UsbDevice device) {
		UsbInterface intf = null;
		UsbEndpoint ep = null;

		if (device != null) 
			for (int i=0; i < device.getInterfaceCount(); i++) {
				intf = device.getInterface(i);
				if (intf != null && intf.getInterfaceClass() == 3)// USB_CLASS_HID
					break;
			}
		if (intf != null) {
			for (int i =0 ; i < intf.getEndpointCount(); i++) {
				ep = intf.getEndpoint(i);
				if (ep != null && ep.getType() == 3 && ep.getDirection()==128)// interrupt IN endpoint
					break;
			}
		}

		ReadThread readt = new ReadThread(intf, ep, conn);
		readt.start();
	}

	/**
	 * Only looks up the app's own package info and discards it; any throwable is swallowed.
	 */
	public static void setGrantHiFiDevice(Context cxt, UsbDevice device) {
		try{
			cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
		}
		catch (Throwable e) {}
	}

	/**
	 * Exceptions are swallowed, so with no callback registered the report is silently dropped.
	 */
	private static void setImpedanceCallBack(String value) {
		try{
			sHiFiImpedanceCallBack.setImpedanceSummary(value);
		} catch (Exception e) {
		}
    }

	/**
	 * Although this is an instance method, it sets the static callback shared by every read.
	 */
	public void setHiFiImpedanceCallBack(HiFiImpedanceCallBack hiFiImpedanceCallBack) {
		sHiFiImpedanceCallBack = hiFiImpedanceCallBack;
	}

	/**
	*   Callback for usb Impedance status
	*/
	public interface HiFiImpedanceCallBack {
		void setImpedanceSummary(String value);
	}
}
