/*
 * Finds a USB Audio Class 2.0 device, gets permission for it through a broadcast, opens it with
 * libusb on the Android connection's file descriptor, shows its descriptors on screen, then
 * streams a test sine tone to its isochronous OUT endpoint. GetDevice drives the setup: it parses
 * the raw configuration descriptor into terminal, clock and feature-unit lists, walks libusb's
 * descriptor tree to collect AudioOutputDescriptor candidates, picks one, claims interfaces, sets
 * clock and rate, and starts a playback thread. PlaybackTask submits ten isochronous transfers in
 * turn and pumps libusb events, while TransferCallback, registered with Libusb in onCreate, counts
 * completions and raises the shared exit flag on errors. The selection fields (interface,
 * alternate setting, endpoint address, packet size) are written by several parsers in sequence, so
 * the last writer decides what is played. CloseDevice tears down in a fixed order: playback
 * thread, libusb device, then Android connection.
 */
package music.hifistatus;

import USB.Audio.AudioClass20;
import USB.Audio.AudioOutputDescriptor;
import USB.Audio.AudioUtils;
import USB.Audio.ClockSelector;
import USB.Audio.ClockSource;
import USB.Audio.FeatureUnit;
import USB.Audio.FeedbackEndpoint;
import USB.Audio.Format;
import USB.Audio.InputTerminal;
import USB.Audio.IsochronousAudioDataEndpointDescriptor;
import USB.Audio.IsochronousEndpointDescriptor;
import USB.Audio.OutputTerminal;
import USB.ConfigurationDescriptor;
import USB.Constants;
import USB.Device;
import USB.DeviceDescriptor;
import USB.EndpointDescriptor;
import USB.Interface;
import USB.InterfaceDescriptor;
import USB.Libusb;
import USB.LibusbException;
import USB.Transfer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USBActivity extends Activity
{
	private static final String TAG = "UsbHost";

	/**
	 * libusb context created by the first GetDevice that gets that far and kept for later opens;
	 * PlaybackTask and the private HandleEvents pass it to Transfer.HandleEvents, so it must exist
	 * before any transfer is submitted.
	 */
	USB.Context Context;
	UsbManager UsbManager;
	UsbDevice UsbDevice;
	UsbDeviceConnection UsbDeviceConnection;
	/**
	 * libusb device built on the file descriptor of UsbDeviceConnection, so it is only usable
	 * while that connection is open. CloseDevice sets it to null, which PlaybackTask checks before
	 * each round of submissions.
	 */
	Device Device;
	/**
	 * Broadcast intent built in Start and handed to requestPermission; the answer comes back to
	 * UsbReceiver under ACTION_USB_PERMISSION.
	 */
	PendingIntent PermissionIntent;
	public static final String ACTION_USB_PERMISSION = "music.hifistatus.USB_PERMISSION";

	TextView DeviceText;
	TextView DisplayText;

	Button ConnectButton;

	/**
	 * Together with REQUEST_TYPE, REQ_INDEX and REQ_VALUE this forms a standard GET_DESCRIPTOR
	 * request: bRequest 6, device-to-host standard request type 0x80, and wValue 512 = 0x0200,
	 * descriptor type 2 in the high byte and index 0 in the low byte, so the first configuration
	 * descriptor. LENGTH is both the receive buffer size and the requested length.
	 */
	private static final int REQUEST = 6;
	private static final int REQUEST_TYPE = 0x80;
	private static final int REQ_INDEX = 0x00;
	private static final int REQ_VALUE = 512;
	private static final int LENGTH = 4096;
	private static final int DESC_SIZE_CONFIG = 9;

	/**
	 * A mutable PendingIntent lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the
	 * broadcast; UsbReceiver reads both extras.
	 */
	private static final int PendingIntentFlags=PendingIntent.FLAG_MUTABLE;

	/**
	 * Body of the playback thread. It clears the exit flag so the loops in PlaybackTask run, and
	 * it sets the flag again and drops the thread reference once PlaybackTask returns or throws.
	 */
	private class AudioPlaybackRunnable implements Runnable
	{
		@Override
		public void run()
		{
			AudioPlaybackThreadExit = false;

			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			try
			{
				PlaybackTask();
			}
			catch(Exception E)
			{
				// Any exception from filling, submitting or event handling ends playback; the
				// device is closed from this thread, so the next connect starts from a fresh open.
				App.Alert.showAlertMessageInUIThread(E);

				CloseDevice();
			}

			AudioPlaybackThread = null;

			// Setting the flag last marks the thread as finished for StopAudioPlaybackThread,
			// which loops until it reads true.
			AudioPlaybackThreadExit = true;
		}
	}

	private void ShowAlertMessage(String Message, int Duration)
	{
		App.Alert.showAlertMessage(getApplicationContext(), Message, Duration);
	}

	/**
	 * Ten libusb transfers allocated by PlaybackTask. TransferCallback treats its TransferIndex as
	 * a position in this array, and PlaybackTask passes each slot's position to FillIsoTransfer.
	 * FreeAllTransfer frees and nulls every slot.
	 */
	private Transfer[] Transfers;

	/**
	 * Number of TransferCallback calls since PlaybackTask last reset it; PlaybackTask stops once
	 * it reaches 44100 * 2 = 88200.
	 */
	private int Count = 0;

	private Transfer Transfer_2;

	/**
	 * Set by TransferCallback and polled by the private HandleEvents loop, which spins on
	 * Transfer.HandleEvents until some callback has arrived.
	 */
	private boolean TransferCompleted = false;

	/**
	 * Shared stop flag, written by the playback thread, by TransferCallback and by
	 * StopAudioPlaybackThread, and read by every loop in PlaybackTask. It starts true, meaning no
	 * thread is running; volatile makes each write visible to the other threads without locking.
	 */
	private volatile boolean AudioPlaybackThreadExit = true;

	/**
	 * Current playback thread or null; CloseDevice compares it with Thread.currentThread() so the
	 * thread never tries to join itself.
	 */
	private Thread AudioPlaybackThread;

	private AudioPlaybackRunnable AudioPlaybackRunnable = new AudioPlaybackRunnable();

	int SAMPLE_RATE = 48000;
	int CHANNEL_NUM = 2;
	int BYTES_PER_SAMPLE = 2;
	int PACKET_SIZE = (SAMPLE_RATE * CHANNEL_NUM * BYTES_PER_SAMPLE / 1000); // 192byte
	int BUFFER_NUM = 4;
	int Timeout = 2000;
	private int AudioControlInterfaceNumber = 0;
	private int AudioCobtrolAlternateSetting = 0;
	private int AudioControlEndpointNumber = 0;
	private int AudioControlEndpointAddress = 0;
	/**
	 * -1 marks that no streaming interface or endpoint has been found. GetDevice resets both to -1
	 * before parsing and only claims the interface and starts playback when both end up greater
	 * than 0.
	 */
	private int AudioInterfaceNumber = -1;
	private int AudioAlternateSetting = 0;
	private int AudioEndpointNumber = -1;
	private int AudioEndpointAddress = 0;
	/**
	 * Raw wMaxPacketSize of the chosen endpoint, high-speed transaction bits 12..11 included;
	 * PlaybackTask masks it with 0x07FF to get bytes per packet. The 1024 default is used only if
	 * no parser overwrote it.
	 */
	private int AudioEndpointMaxPacketSize = 1024;
	private final int IsochronousTransfers_FullSpeed_MaxPacketSize = 1023;
	private final int IsochronousTransfers_HighSpeed_MaxPacketSize = 1024;
	/**
	 * Candidate isochronous OUT alternate settings found by the libusb walk in GetDevice;
	 * GetAudioOutputDescriptor picks one of them.
	 */
	private ArrayList<AudioOutputDescriptor> AudioOutputDescriptorList = new ArrayList<>();
	/**
	 * These lists are filled by ParseConfigDescriptorForAudio from the raw configuration
	 * descriptor and searched by ID through GetClockSource, GetInputTerminal and
	 * GetOutputTerminal; GetDevice clears them before each parse.
	 */
	private ArrayList<ClockSource> ClockSourceList = new ArrayList<>();
	private ArrayList<InputTerminal> InputTerminalList = new ArrayList<>();
	private ArrayList<OutputTerminal> OutputTerminalList = new ArrayList<>();
	private ArrayList<FeatureUnit> FeatureUnitList = new ArrayList<>();
	/**
	 * Holds the last clock selector descriptor ParseConfigDescriptorForAudio met; each one it
	 * meets replaces the previous.
	 */
	private ClockSelector AudioClockSelector;
	/**
	 * Clock source chosen during parsing by CompareClockSource, then possibly replaced in
	 * GetDevice by the one the input terminal or selector points at; its ClockID is what the clock
	 * and sample-rate requests address.
	 */
	private ClockSource AudioClockSource;
	/**
	 * Input terminal whose TerminalID equals the chosen format's TerminalLink; its CSourceID and
	 * ChannelConfig feed the clock choice and a missing channel config.
	 */
	private InputTerminal AudioTerminal;
	private FeatureUnit AudioFeatureUnit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.usb);

		DeviceText = findViewById(R.id.text_status);
		DisplayText = findViewById(R.id.text_data);
		ConnectButton = findViewById(R.id.button_connect);

		try
		{
			// Registers TransferCallback with the native layer by the class's slash-separated path
			// and the method's name, so renaming the class, its package or the method means
			// changing these strings too. It runs before Start, so the callback target is set
			// before any device can be opened.
			Libusb.SetTransferCallback(this, "music/hifistatus/USBActivity", "TransferCallback");

			UsbManager = (UsbManager)getSystemService(android.content.Context.USB_SERVICE);

			Start();
		}
		catch(Exception E)
		{
			App.Alert.showAlertMessage(E.toString());
		}
	}

	/**
	 * The receiver is registered on the application context before UpdateDeviceList enables the
	 * connect button, so a permission request made from that button has a receiver waiting;
	 * onDestroy removes it.
	 */
	private void Start()
	{
		//安卓这个是检查权限是否已经有了，如果没有续调用 requestPermission 方法时会弹出对话框，用户批准后就会调用这里定义的哪个广播接收类
		PermissionIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, new Intent(ACTION_USB_PERMISSION), PendingIntentFlags);
		//安卓这个是注册广播接收器
		IntentFilter IntentFilter = new IntentFilter(ACTION_USB_PERMISSION);
		//broadcast 方式得到设备权限，弹出是否允许访问该 USB 设备
		getApplicationContext().registerReceiver(UsbReceiver, IntentFilter);

		UpdateDeviceList();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example when Start never ran because onCreate failed earlier; that
			// case is ignored.
			getApplicationContext().unregisterReceiver(UsbReceiver);
		}
		catch(IllegalArgumentException E)
		{
		}

		super.onDestroy();
	}

	/**
	 * Uses the device chosen by UpdateDeviceList. With permission already granted it opens the
	 * device at once; otherwise the system shows a prompt, and on approval UsbReceiver continues
	 * with GetDevice.
	 */
	public void onConnectClick(View View)
	{
		if(UsbDevice == null)
		{
			ShowAlertMessage("未找到 USB 音频设备", 0);

			return;
		}

		if(UsbManager.hasPermission(UsbDevice))
		{
			GetDevice(UsbDevice);
		}
		else
		{
			DisplayText.setText("---");

			try
			{
				//安卓这个是检查权限，如果没有续调用 requestPermission 方法时会弹出对话框，用户批准后就会调用这里定义的哪个广播接收类
				UsbManager.requestPermission(UsbDevice, PermissionIntent);
			}
			catch(Exception E)
			{
				App.Alert.showAlertMessage("请求访问权限错误：\n" + E.toString());
			}
		}
	}

	public void OnCloseClick(View View)
	{
		CloseDevice();
	}

	/**
	 * Tears down in dependency order: the playback thread first so no transfer is being pumped,
	 * then the libusb Device built on the connection's file descriptor, then the Android
	 * connection that owns that descriptor. Every step is null-checked and its field nulled, so a
	 * second call finds nothing left to close.
	 */
	private void CloseDevice()
	{
		try
		{
			// Joining the playback thread from itself would wait forever, so when PlaybackTask or
			// its runnable closes the device the stop step is skipped.
			if(Thread.currentThread() != AudioPlaybackThread)
			{
				StopAudioPlaybackThread();
			}

			if(Device != null)
			{
				try
				{
					// Release and Close share one try, so a failed release also skips Close;
					// Device is nulled either way.
					Device.ReleaseInterface(AudioInterfaceNumber);

					Device.Close();
				}
				catch(Exception E)
				{
					App.Alert.showAlertMessageInUIThread("Close Error：" + E.toString());
				}

				Device = null;
			}

			if(UsbDeviceConnection != null)
			{
				UsbDeviceConnection.close();
				UsbDeviceConnection = null;
			}
		}
		catch(Exception E)
		{
			App.Alert.showAlertMessageInUIThread("关闭设备错误：\n" + E.toString());
		}
	}

	/**
	 * Returns one second of a sine at Hz, treating the output as 44100 Hz audio: the phase step is
	 * Hz / 44100 cycles per sample. For Hz = 5512 that is about 0.125, so one period spans about 8
	 * samples. The factor 327.67 is one hundredth of 32767 and the cast truncates, so samples stay
	 * within -327..327.
	 */
	public static short[] CreateSinData(final int Hz)
	{
		double SampleRate = Hz / 44100.0;

		final int SampleSize = 44100;
		short[] Data = new short[SampleSize];

		for(int Index = 0; Index < SampleSize; Index++)
		{
			Data[Index] = (short)(Math.sin(2.0 * Math.PI * SampleRate * Index) * 327.67);
		}

		return Data;
	}

	/**
	 * Synchronized so two starts cannot interleave; an existing thread is stopped first, which
	 * blocks until its PlaybackTask has returned.
	 */
	private synchronized void StartAudioPlaybackThread()
	{
		if(AudioPlaybackThread != null)
		{
			StopAudioPlaybackThread();
		}

		AudioPlaybackThread = new Thread(AudioPlaybackRunnable);

		AudioPlaybackThread.setName("USBAudioPlaybackThread");

		AudioPlaybackThread.setPriority(Thread.MAX_PRIORITY);

		AudioPlaybackThread.start();
	}

	/**
	 * Asks the playback thread to finish by setting the shared flag that every loop in
	 * PlaybackTask tests, then join waits for run to return. When the flag already reads true, as
	 * before any thread has started, the loop body is skipped and nothing is joined.
	 */
	private void StopAudioPlaybackThread()
	{
		while(!AudioPlaybackThreadExit)
		{
			try
			{
				AudioPlaybackThreadExit = true;

				if(AudioPlaybackThread != null)
				{
					AudioPlaybackThread.join();

					AudioPlaybackThread.interrupt();
				}
			}
			catch(Exception E)
			{
			}
		}

		AudioPlaybackThread = null;
	}

	/**
	 * Plays the test tone as isochronous OUT transfers on the chosen endpoint. It uses 10
	 * transfers of 8 packets each, and each packet is the size field (bits 10..0) of
	 * AudioEndpointMaxPacketSize bytes. With the
	 * default 1024, one transfer carries 8192 bytes, which is 4096 16-bit samples, so ten
	 * transfers consume 40960 of the 44100 tone samples. A packet size above 1102 wraps around
	 * to the start of the tone.
	 */
	private void PlaybackTask() throws Exception
	{
		int EndpointBytesPerPacket;
		int PacketsPerTransfer;
		int TotalIsoPacketSize;

		EndpointBytesPerPacket = AudioEndpointMaxPacketSize & 0x07FF;

		PacketsPerTransfer = 8;

		TotalIsoPacketSize = EndpointBytesPerPacket * PacketsPerTransfer;

		short[] AudioTestData = CreateSinData(5512);

		int Result;

		// Releases transfers left from an earlier run before the array is reused or replaced.
		FreeAllTransfer();

		int BufferCount = 10;

		// The array object is kept when it already has ten slots; FreeAllTransfer has nulled them,
		// so each is allocated again below.
		if(Transfers == null || Transfers.length != BufferCount)
		{
			Transfers = new Transfer[BufferCount];
		}

		int Index;
		for(Index = 0; Index < Transfers.length; Index++)
		{
			Transfers[Index] = Transfer.AllocTransfer(PacketsPerTransfer);
		}

		Transfer Transfer1;

		Index = 0;

		// OffsetSize is the end, in samples, of the current transfer's window and OffsetIndex its
		// start; both carry over between transfers, so transfer k holds tone samples k*N to
		// (k+1)*N-1 with N = TotalIsoPacketSize / 2, which is 4096 for a 1024-byte packet.
		int OffsetSize = (TotalIsoPacketSize / 2);

		int OffsetIndex = 0;

		/* copy data to transfer buffer... */
		for(int Transer_count = 0; Transer_count < Transfers.length; Transer_count++)
		{
			Transfer1 = Transfers[Transer_count];

			byte[] AudioData = new byte[TotalIsoPacketSize];

			int ResultPCMIndex = 0;

			//把 16 位正弦采样按小端序写入传输缓冲
			while(OffsetIndex < OffsetSize)
			{
				AudioData[ResultPCMIndex] = (byte)(AudioTestData[OffsetIndex % AudioTestData.length] & 0xff);

				AudioData[ResultPCMIndex + 1] = (byte)(AudioTestData[OffsetIndex % AudioTestData.length] >> 8);

				OffsetIndex += 1;

				ResultPCMIndex += 2;
			}

			OffsetSize += (TotalIsoPacketSize / 2);

			// The buffers are filled only once here; every later submission of a transfer resends
			// these same bytes. Transer_count is passed as the slot position.
			Device.FillIsoTransfer(Transfer1,
						 AudioEndpointAddress,
						 AudioData,
						 AudioData.length,
						 PacketsPerTransfer,
						 Transer_count,
						 1000);

			// Each of the 8 packets is EndpointBytesPerPacket long, so the packets exactly cover
			// AudioData: 8 * 1024 = 8192 bytes with the default size.
			Transfer1.SetIsoPacketLength(EndpointBytesPerPacket);
		}

		// Count restarts for this run. In the loop below each pass submits the ten transfers in
		// array order, and a transfer is submitted only after the previous one's wait loop has
		// ended.
		Count = 0;

		//开始传输
		while(!AudioPlaybackThreadExit)
		{
			if(Device == null)
			{
				Print("No Device");
				break;
			}

			for(Index = 0; Index < Transfers.length; Index++)
			{
				Transfer1 = Transfers[Index];

				if(Transfer1 != null)
				{
					Result = Transfer1.SubmitTransfer();

					if(Result == 0)
					{
						//while循环读写事件由回调方法返回 TransferStatus 状态并且跳出循环
						while(!AudioPlaybackThreadExit)
						{
							// -10 is libusb's interrupted code and is retried silently. Other
							// negative results are printed and end playback. A non-negative
							// status on the submitted transfer also leaves this loop.
							Result = Transfer.HandleEvents(Context);

							if(Result < 0)
							{
								if(Result == -10)
								{
									continue;
								}
								else
								{
									Print("HandleEvents Result (" + Result + ")");

									AudioPlaybackThreadExit = true;

									break;
								}
							}

							// The wait ends once the submitted transfer's TransferStatus field is
							// non-negative; while it stays negative, events keep being pumped.
							if(Transfer1.TransferStatus >= 0)
							{
								break;
							}
						}

						// An exit requested during the wait, by TransferCallback, an event error
						// or StopAudioPlaybackThread, abandons the rest of this pass.
						if(AudioPlaybackThreadExit)
						{
							break;
						}
					}
					else
					{
						Print("SubmitTransfer Result = " + LibusbException.ValueOf(Result));

						//提交失败（例如设备已关闭），就退出线程，不再重试提交
						AudioPlaybackThreadExit = true;

						break;
					}
				}
				else
				{
					// A null slot ends playback at once; this path frees and closes on its own and
					// returns, skipping the shared cleanup at the end.
					Print("Transfer = null");

					//传输出错了，就退出线程，不再保持传输重试
					FreeAllTransfer();

					CloseDevice();

					return;
				}
			}

			// Count rises once per TransferCallback call, so playback ends after 88200 calls; at
			// one callback per submission that is 8820 passes of ten transfers.
			if(Count >= 44100 * 2)
			{
				AudioPlaybackThreadExit = true;
			}
		}

		Print("传输完毕");

		// Cleanup after a normal or requested stop. CloseDevice runs on this thread, so it does
		// not join itself.
		FreeTransfer();

		FreeAllTransfer();

		CloseDevice();
	}

	/**
	 * Blocks until TransferCallback reports any completion, pumping libusb events meanwhile; -10
	 * results are ignored and every other negative result is printed without ending the loop.
	 */
	private void HandleEvents()
	{
		int Result;

		TransferCompleted = false;

		while(!TransferCompleted)
		{
			Result = Transfer.HandleEvents(Context);

			if(Result < 0  && Result != -10)
			{
				Print("Result (" + Result + ")");
			}
		}
	}

	public void TransferCallback(final int TransferStatus, final int ActualLength, final int TransferIndex)
	{
		// Counted before the bounds check, so calls carrying an out-of-range index still move
		// playback toward its 88200 limit.
		Count++;

		TransferCompleted = true;

		Transfer Transfer1;

		if(Transfers == null || TransferIndex >= Transfers.length || TransferIndex < 0)
		{
			return;
		}

		Transfer1 = Transfers[TransferIndex];

		Transfer1.CheckStatus(TransferStatus);

		// Status 0 prints nothing; every other value prints the name shown or the raw number.
		switch(TransferStatus)
		{
			case 0 :
			break;

			case 1 :
			{
				Print("transfer error");
			}
			break;

			case 2 :
			{
				Print("transfer time out");
			}
			break;

			case 3 :
			{
				Print("transfer cancelled");
			}
			break;

			case 4 :
			{
				Print("transfer stall");
			}
			break;

			case 5 :
			{
				Print("transfer no device");
			}
			break;

			case 6 :
			{
				Print("transfer overflow");
			}
			break;

			default :
			{
				Print("Unknown = " + TransferStatus);
			}
			break;
		}

		// Any status other than 0 and 3 stops playback and cancels this transfer; 3, printed as
		// cancelled, is left out so a cancellation does not lead to another cancel.
		if(TransferStatus != 0 && TransferStatus != 3 && Transfer1 != null)
		{
			AudioPlaybackThreadExit = true;

			Transfer1.CancelTransfer();
		}
	}

	/**
	 * Messages go through the UI-thread alert helper, since callers include the playback thread.
	 */
	private void Print(String Text)
	{
		App.Alert.showAlertMessageInUIThread(Text, 0);
	}

	private void FreeTransfer()
	{
		if(Transfer_2 != null)
		{
			Transfer_2.FreeTransfer();

			Transfer_2 = null;
		}
	}


	/**
	 * Each freed slot is nulled, so calling this again frees nothing twice and later code sees the
	 * slot as empty.
	 */
	private void FreeAllTransfer()
	{
		Transfer Transfer1;

		if(Transfers != null)
		{
			for(int Index = 0; Index < Transfers.length; Index++)
			{
				Transfer1 = Transfers[Index];

				if(Transfer1 != null)
				{
					Transfer1.FreeTransfer();

					Transfers[Index] = null;
				}
			}
		}
	}

	/**
	 * Handles only ACTION_USB_PERMISSION. When the broadcast carries no device it falls back to
	 * the device already stored in the field, and it opens the device only when
	 * EXTRA_PERMISSION_GRANTED is true, read as false when absent.
	 */
	private final BroadcastReceiver UsbReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String Action = intent.getAction();
				if(ACTION_USB_PERMISSION.equals(Action))
				{
					UsbDevice UsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if(UsbDevice==null)
					{
						ShowAlertMessage("获取权限广播中找不到 USB 设备", 0);
					}
					else
					{
						USBActivity.this.UsbDevice = UsbDevice;
					}

					if(USBActivity.this.UsbDevice == null)
					{
						return;
					}

					// 安卓这个是检查权限是否已经有了，如果没有续调用 requestPermission 方法时会弹出对话框，用户批准后就会调用这里定义的哪个广播接收类
					if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
					{
						GetDevice(USBActivity.this.UsbDevice);
					}
					else
					{
						App.Alert.showAlertMessage("设备访问权限被拒绝：" + USBActivity.this.UsbDevice);
					}
				}
			}
			catch(Exception E)
			{
				App.Alert.showAlertMessage("广播接收错误：\n" + E.toString());
			}
		}
	};

	/**
	 * Opens the device and prepares playback in a fixed order: open the Android connection, wrap
	 * its file descriptor in a libusb Device, detach the kernel driver from interface 0, read and
	 * parse the raw configuration descriptor, walk libusb's descriptor tree for candidate
	 * endpoints, pick one, claim interfaces, set the alternate setting, clock and rate, then start
	 * the playback thread. An exception after the Device exists is reported once and closes
	 * everything.
	 */
	void GetDevice(UsbDevice UsbDevice)
	{
		Exception EX = null;

		String Info;

		StringBuilder Text;

		int Result, Speed;

		if(UsbDevice == null)
		{
			ShowAlertMessage("未获取 USB 设备", 0);

			return;
		}

		if(!UsbManager.hasPermission(UsbDevice))
		{
			ShowAlertMessage("没有权限", 0);

			return;
		}

		// An open connection is torn down first, which also stops any running playback.
		if(UsbDeviceConnection != null)
		{
			CloseDevice();
		}

		UsbDeviceConnection = UsbManager.openDevice(UsbDevice);
		if(UsbDeviceConnection == null)
		{
			ShowAlertMessage("USB 设备不可用", 0);
			return;
		}

		int FileDescriptor = UsbDeviceConnection.getFileDescriptor();

		try
		{
			// The context is created once and reused on later opens; when creation fails, the
			// connection just opened is closed before returning.
			if(Context == null)
			{
				Context = new USB.Context();
			}
		}
		catch(LibusbException E)
		{
			ShowAlertMessage(E.toString(), 0);
			UsbDeviceConnection.close();
			UsbDeviceConnection = null;
			return;
		}

		Device = new Device(Context, FileDescriptor);

		if(Device == null)
		{
			return;
		}

		try
		{
			// Interface 0 is detached before any request is sent; the streaming interface is
			// detached separately once its number is known.
			if(Device.KernelDriverActive(0))
			{
				Result = Device.DetachKernelDriver(0);

				if(Result != 0)
				{
					ShowAlertMessage("卸载内核驱动失败！(" + Result + ")", 0);

					CloseDevice();

					return;
				}
			}

			// Selection state and lists are reset so nothing from a previous device survives.
			// ParseConfigDescriptorForAudio below writes the selection fields first, the libusb
			// walk overwrites them, and SetAudioOutputDescriptor may overwrite them once more.
			AudioInterfaceNumber = -1;
			AudioEndpointNumber = -1;
			AudioAlternateSetting = 0;

			AudioOutputDescriptorList.clear();
			ClockSourceList.clear();
			InputTerminalList.clear();
			OutputTerminalList.clear();
			FeatureUnitList.clear();

			Text = new StringBuilder("USB AUDIO 设备信息：\n");

			Info = null;

			StringBuilder AllInterfaceInfo = new StringBuilder("\n");

			ConfigurationDescriptor AudioConfigurationDescriptor = null;

			String UACInfoText;
			int[] SampleRates;
			Format Format;
			StringBuilder FormatInfo;
			String FormatTypeName;
			String DataFormatName;
			String FormatInfoText;
			int CurrentSampleRate;
			String ExtraInfo;
			List<InterfaceDescriptor> InterfaceDescriptorList;
			List<EndpointDescriptor> EndpointDescriptorList;
			EndpointDescriptor FeedbackEndpointDescriptor;
			InterfaceDescriptor InterfaceDescriptor;
			EndpointDescriptor EndpointDescriptor;
			IsochronousEndpointDescriptor IsochronousEndpointDescriptor;
			AudioOutputDescriptor OutputDescriptor;
			byte[] Buffer = new byte[LENGTH];

			// Standard GET_DESCRIPTOR for the first configuration into a 4096-byte buffer; the
			// parser bounds its walk by wTotalLength and the buffer size.
			Device.ControlTransfer(REQUEST_TYPE, REQUEST, REQ_VALUE, REQ_INDEX, Buffer, LENGTH, 2000);

			// A parse failure is only reported; Info stays null and later appends as the text
			// null.
			try
			{
				Info = ParseConfigDescriptorForAudio(Buffer);
			}
			catch(Exception E)
			{
				ShowAlertMessage("解析配置描述符失败：" + E.toString(), 0);
			}

			DeviceDescriptor DeviceDescriptor = Device.GetDeviceDescriptor();

			List<ConfigurationDescriptor> configurationDescriptors = DeviceDescriptor.GetConfigDescriptors();

			if(configurationDescriptors == null || configurationDescriptors.isEmpty())
			{
				ShowAlertMessage("无法获取配置", 0);
			}

			Text.append("获取到 ").append(configurationDescriptors.size()).append(" 个配置\n");

			// Every configuration is scanned, and AudioConfigurationDescriptor ends as the last
			// one, which is the one set when the device has more than one.
			for(int configIndex = 0; configIndex < configurationDescriptors.size(); configIndex++)
			{
				ConfigurationDescriptor ConfigurationDescriptor = configurationDescriptors.get(configIndex);
				AudioConfigurationDescriptor = ConfigurationDescriptor;
				Text.append("ConfigValue : ").append(ConfigurationDescriptor.GetConfigurationValue()).append('\n');
				List<Interface> interfaces = ConfigurationDescriptor.GetAllInterfaces();
				Text.append("接口数量 : ").append(interfaces.size()).append('\n');

				for(int interfaceIndex = 0; interfaceIndex < interfaces.size(); interfaceIndex++)
				{
					AllInterfaceInfo.append("InterfaceIndex : ").append(interfaceIndex).append('\n');

					Interface i = interfaces.get(interfaceIndex);

					InterfaceDescriptorList = i.GetAlternateSettings();

					AllInterfaceInfo.append("NumberOfInterfaceDescriptor : ").append(InterfaceDescriptorList.size()).append('\n');

					for(int InterfaceDescriptorIndex = 0; InterfaceDescriptorIndex < InterfaceDescriptorList.size(); InterfaceDescriptorIndex += 1)
					{
						InterfaceDescriptor = InterfaceDescriptorList.get(InterfaceDescriptorIndex);

						//音频控制接口（子类 1，协议 0x20 即 UAC 2.0）
						if(InterfaceDescriptor.InterfaceClass == 1)
						{
							// Only the control interface's number is recorded; its endpoints are
							// not scanned.
							if(InterfaceDescriptor.InterfaceSubClass == 1 && InterfaceDescriptor.InterfaceProtocol == 32)
							{
								AudioControlInterfaceNumber = InterfaceDescriptor.InterfaceNumber;

								continue;
							}
						}

						//音频流接口（子类 2，协议 0x20 即 UAC 2.0）
						if(InterfaceDescriptor.InterfaceClass == 1)
						{
							// With the class test below, only class 1, subclass 2, protocol 32
							// alternate settings get past this point; other class-1 subclasses and
							// all non-audio interfaces are skipped.
							if(InterfaceDescriptor.InterfaceSubClass != 2)
							{
								continue;
							}

							if(InterfaceDescriptor.InterfaceProtocol != 32)
							{
								continue;
							}
						}

						if(InterfaceDescriptor.InterfaceClass != 1)
						{
							continue;
						}

						EndpointDescriptorList = InterfaceDescriptor.GetEndpointDescriptors();

						AllInterfaceInfo.append("NumberOfEndpointDescriptor : ").append(EndpointDescriptorList.size()).append('\n');

						AllInterfaceInfo.append('\n');

						// Reset for each alternate setting; an IN endpoint found in this one is
						// then offered to every collected output that has no feedback endpoint
						// yet.
						FeedbackEndpointDescriptor = null;

						for(int EndpointDescriptorIndex = 0; EndpointDescriptorIndex < EndpointDescriptorList.size(); EndpointDescriptorIndex += 1)
						{
							EndpointDescriptor = EndpointDescriptorList.get(EndpointDescriptorIndex);

							//同步传输的输出端点
							if(EndpointDescriptor.GetTransferType() == 1)
							{
								if(EndpointDescriptor.IsEndpointDirectionOut())
								{
									// Both parsers read the class-specific bytes libusb keeps in
									// Extra: the interface's bytes give the stream format, the
									// endpoint's bytes the audio data endpoint descriptor and
									// possibly a feedback endpoint.
									Format = ParseUAC2ExtraDescriptor(InterfaceDescriptor.Extra, InterfaceDescriptor.ExtraLength);
									IsochronousEndpointDescriptor = ParseUAC2EndpointExtraDescriptor(EndpointDescriptor.Extra, EndpointDescriptor.ExtraLength, 0);

									OutputDescriptor = new AudioOutputDescriptor();

									OutputDescriptor.InterfaceNumber = InterfaceDescriptor.InterfaceNumber;
									OutputDescriptor.AlternateSetting = InterfaceDescriptor.AlternateSetting;
									OutputDescriptor.InterfaceExtra = InterfaceDescriptor.Extra;

									OutputDescriptor.EndpointAddress = EndpointDescriptor.EndpointAddress;
									OutputDescriptor.EndpointAttributes = EndpointDescriptor.Attributes;
									OutputDescriptor.EndpointNumber = EndpointDescriptor.GetEndpointNumber();
									OutputDescriptor.EndpointMaxPacketSize = EndpointDescriptor.MaxPacketSize;
									OutputDescriptor.EndpointExtra = EndpointDescriptor.Extra;

									OutputDescriptor.AudioFormat = Format;

									OutputDescriptor.IsochronousEndpointDescriptor = IsochronousEndpointDescriptor;

									// A null Format drops this endpoint from the candidates; the
									// descriptor built above is discarded.
									if(Format == null)
									{
										ShowAlertMessage("不支持此设备", 0);

										continue;
									}

									//bmFormats 的 D31 表示原始数据（DSD）
									if((Format.Formats & 0x80000000) == 0x80000000)
									{
										OutputDescriptor.RawDSD = true;
									}

									AudioOutputDescriptorList.add(OutputDescriptor);

									// Every accepted endpoint overwrites the selection fields, so
									// when GetAudioOutputDescriptor finds no match the last
									// candidate walked is the one used.
									AudioInterfaceNumber = OutputDescriptor.InterfaceNumber;
									AudioAlternateSetting = OutputDescriptor.AlternateSetting;
									AudioEndpointAddress = OutputDescriptor.EndpointAddress;
									AudioEndpointNumber = OutputDescriptor.EndpointNumber;
									AudioEndpointMaxPacketSize = OutputDescriptor.EndpointMaxPacketSize;

									FormatInfo = new StringBuilder();

									FormatTypeName = AudioClass20.GetNameForFormatType(Format.FormatType);

									if(Format.FormatType == 1)
									{
										DataFormatName = AudioClass20.GetNameForDataFormatTypeI(Format.Formats);
									}
									else
									{
										DataFormatName = AudioClass20.GetNameForDataFormatTypeII(Format.Formats);
									}

									FormatInfo.append("DescriptorType : ").append(Format.DescriptorType);
									FormatInfo.append("\nDescriptorSubtype : ").append(Format.DescriptorSubtype);
									FormatInfo.append("\nFormatType : ").append(FormatTypeName);
									FormatInfo.append("\nTerminalLink : ").append(Format.TerminalLink);
									FormatInfo.append("\nControls : ").append(Format.Controls);
									FormatInfo.append("\nFormats : ").append(DataFormatName);
									FormatInfo.append("\nChannels : ").append(Format.Channels);
									FormatInfo.append("\nChannelConfig : ").append(AudioClass20.GetNameForChannelConfig(Format.ChannelConfig));
									FormatInfo.append("\nIChannelNames : ").append(Format.IChannelNames);
									FormatInfo.append("\nSubslotSize : ").append(Format.SubslotSize);
									FormatInfo.append("\nBitResolution : ").append(Format.BitResolution);
									FormatInfoText = FormatInfo.append("\n\n").toString();

									AllInterfaceInfo.append("InterfaceNumber : ").append(InterfaceDescriptor.InterfaceNumber).append('\n');
									AllInterfaceInfo.append("AlternateSetting : ").append(InterfaceDescriptor.AlternateSetting).append('\n');
									AllInterfaceInfo.append("EndpointAddress : ").append(EndpointDescriptor.EndpointAddress).append('\n');
									AllInterfaceInfo.append("EndpointAttributes : ").append(EndpointDescriptor.Attributes).append('\n');
									AllInterfaceInfo.append("EndpointNumber : ").append(EndpointDescriptor.GetEndpointNumber()).append('\n');
									AllInterfaceInfo.append("MaxPacketSize : ").append(EndpointDescriptor.MaxPacketSize).append('\n');
									AllInterfaceInfo.append("EndpointType : ").append(Constants.GetNameForEndpointType(EndpointDescriptor.Attributes & 0x03)).append('\n');
									AllInterfaceInfo.append("IsoSyncType : ").append(Constants.GetNameForIsoSyncType(EndpointDescriptor.Attributes & 0x0C)).append('\n');
									AllInterfaceInfo.append("IsoUsageType : ").append(Constants.GetNameForIsoUsageType(EndpointDescriptor.Attributes & 0x30)).append('\n');
									AllInterfaceInfo.append("Refresh : ").append(EndpointDescriptor.Refresh).append('\n');
									AllInterfaceInfo.append("SynchAddress : ").append(EndpointDescriptor.SynchAddress).append('\n');

									if(IsochronousEndpointDescriptor != null)
									{
										if(IsochronousEndpointDescriptor.IsochronousAudioDataEndpointDescriptor != null)
										{
											int Attributes;

											Attributes = IsochronousEndpointDescriptor.IsochronousAudioDataEndpointDescriptor.Attributes;

											AllInterfaceInfo.append("AudioDataIsoUsageType : ").append(Constants.GetNameForIsoUsageType(Attributes & 0x30)).append('\n');
										}

										if(IsochronousEndpointDescriptor.FeedbackEndpoint != null)
										{
											int Attributes;

											Attributes = IsochronousEndpointDescriptor.FeedbackEndpoint.Attributes;

											AllInterfaceInfo.append("FeedbackIsoUsageType : ").append(Constants.GetNameForIsoUsageType(Attributes & 0x30)).append('\n');
										}
									}

									AllInterfaceInfo.append(FormatInfoText);

									continue;
								}
							}

							//其余输入端点作为反馈端点
							if(EndpointDescriptor.IsEndpointDirectionIn())
							{
								// Any IN endpoint of this alternate setting, isochronous or not,
								// becomes the feedback candidate; with several, the last one wins.
								FeedbackEndpointDescriptor = EndpointDescriptor;
							}
						}

						// The candidate fills in FeedbackEndpoint only where the endpoint's own
						// extra bytes supplied none, and the loop covers every output collected so
						// far, including those from earlier alternate settings.
						if(AudioOutputDescriptorList.size() > 0 && FeedbackEndpointDescriptor != null)
						{
							for(int AudioOutputDescriptorIndex = 0; AudioOutputDescriptorIndex < AudioOutputDescriptorList.size(); AudioOutputDescriptorIndex++)
							{
								AudioOutputDescriptor AudioOutputDescriptor_Got = AudioOutputDescriptorList.get(AudioOutputDescriptorIndex);

								if(AudioOutputDescriptor_Got.IsochronousEndpointDescriptor != null)
								{
									if(AudioOutputDescriptor_Got.IsochronousEndpointDescriptor.FeedbackEndpoint == null)
									{
										FeedbackEndpoint FeedbackEndpoint = new FeedbackEndpoint();
										FeedbackEndpoint.Length = FeedbackEndpointDescriptor.Length;
										FeedbackEndpoint.DescriptorType = FeedbackEndpointDescriptor.DescriptorType;
										FeedbackEndpoint.Address = FeedbackEndpointDescriptor.EndpointAddress;
										FeedbackEndpoint.Attributes = FeedbackEndpointDescriptor.Attributes;
										FeedbackEndpoint.MaxPacketSize = FeedbackEndpointDescriptor.MaxPacketSize;
										FeedbackEndpoint.Interval = FeedbackEndpointDescriptor.Interval;
										AudioOutputDescriptor_Got.IsochronousEndpointDescriptor.FeedbackEndpoint = FeedbackEndpoint;
									}
								}
							}

							int Attributes = FeedbackEndpointDescriptor.Attributes;

							AllInterfaceInfo.append("FeedbackRefresh : ").append(FeedbackEndpointDescriptor.Refresh).append('\n');
							AllInterfaceInfo.append("FeedbackSynchAddress : ").append(FeedbackEndpointDescriptor.SynchAddress).append('\n');
							AllInterfaceInfo.append("FeedbackAddress : ").append(FeedbackEndpointDescriptor.EndpointAddress).append('\n');
							AllInterfaceInfo.append("FeedbackAttributes : ").append(FeedbackEndpointDescriptor.Attributes).append('\n');
							AllInterfaceInfo.append("FeedbackEndpointType : ").append(Constants.GetNameForEndpointType(Attributes & 0x03)).append('\n');
							AllInterfaceInfo.append("FeedbackIsoSyncType : ").append(Constants.GetNameForIsoSyncType(Attributes & 0x0C)).append('\n');
							AllInterfaceInfo.append("FeedbackIsoUsageType : ").append(Constants.GetNameForIsoUsageType(Attributes & 0x30)).append('\n');
							AllInterfaceInfo.append("\n\n\n");
						}
					}
				}

				Text.append("\n\n\n");
			}

			// Prefers a candidate whose bmFormats equals exactly 1 and whose bit resolution is 16,
			// taking the smallest wMaxPacketSize among matches. With no match it returns null,
			// SetAudioOutputDescriptor changes nothing, the selection fields keep the last walked
			// candidate, and the format setup further down is skipped.
			OutputDescriptor = GetAudioOutputDescriptor(1, 16, false);

			SetAudioOutputDescriptor(OutputDescriptor);

			// SetConfiguration is sent only when there is more than one configuration; interface 0
			// is claimed in both branches.
			if(AudioConfigurationDescriptor != null && configurationDescriptors.size() > 1)
			{
				Device.SetConfiguration(AudioConfigurationDescriptor.ConfigurationValue);
				Device.ClaimInterface(0);
			}
			else
			{
				Device.ClaimInterface(0);
			}

			Text.append(Info);
			Text.append(AllInterfaceInfo);
			Text.append("\n\n");
			Text.append("已选择：\n")
				.append("AudioInterfaceNumber = ").append(AudioInterfaceNumber).append('\n')
				.append("AudioAlternateSetting = ").append(AudioAlternateSetting).append('\n')
				.append("AudioEndpointNumber = ").append(AudioEndpointNumber).append('\n');
			if(OutputDescriptor != null)
			{
				Text.append("EndpointMaxPacketSize = ").append(OutputDescriptor.EndpointMaxPacketSize).append('\n')
				.append("EndpointAttributes = ").append(OutputDescriptor.EndpointAttributes).append('\n')
				.append("EndpointType = ").append(Constants.GetNameForEndpointType(OutputDescriptor.EndpointAttributes & 0x03)).append('\n')
				.append("IsoSyncType = ").append(Constants.GetNameForIsoSyncType(OutputDescriptor.EndpointAttributes & 0x0C)).append('\n')
				.append("IsoUsageType = ").append(Constants.GetNameForIsoUsageType(OutputDescriptor.EndpointAttributes & 0x30)).append('\n');
			}
			Text.append("\n\n");

			int ManufacturerDescriptorIndex = DeviceDescriptor.GetManufacturerDescriptorStringIndex();
			// String index 0 means the device has no such string, so only positive indexes are
			// read.
			if(ManufacturerDescriptorIndex > 0)
			{
				Text.append("制造商：").append(Device.GetStringDescriptorAscii(ManufacturerDescriptorIndex)).append('\n');
			}

			int ProductDescriptorIndex = DeviceDescriptor.GetProductDescriptorStringIndex();
			if(ProductDescriptorIndex > 0)
			{
				Text.append("设备名称：").append(Device.GetStringDescriptorAscii(ProductDescriptorIndex)).append('\n');
			}

			int SerialNumberIndex = DeviceDescriptor.GetSerialNumberIndex();
			if(SerialNumberIndex > 0)
			{
				Text.append("序列号：").append(Device.GetStringDescriptorAscii(SerialNumberIndex)).append('\n');
			}

			// Speed is stored on the chosen descriptor because the packet-size calculation below
			// depends on it.
			Speed = Device.GetDeviceSpeed();

			if(OutputDescriptor != null)
			{
				OutputDescriptor.Speed = Speed;
			}

			Text.append("DeviceSpeed: ").append(Constants.GetNameForSpeed(Speed)).append('\n');

			UACInfoText = Text.toString();

			DisplayText.setText(UACInfoText);

			// Both numbers must be above 0; with the -1 defaults or endpoint 0 the device stays
			// open with only the descriptor text shown.
			if(AudioInterfaceNumber > 0 && AudioEndpointNumber > 0)
			{
				// Detaching releases the streaming interface from the kernel driver so it can be
				// claimed; a failed detach is only reported. After the claim, the alternate
				// setting is requested with false here and again with true after the clock and
				// rate are set.
				if(Device.KernelDriverActive(AudioInterfaceNumber))
				{
					Result = Device.DetachKernelDriver(AudioInterfaceNumber);
					if(Result != 0)
					{
						ShowAlertMessage("卸载内核驱动返回结果：" + Result, 0);
					}
				}

				Device.ClaimInterface(AudioInterfaceNumber);

				//REQUEST_SET_INTERFACE
				AudioUtils.SetInterface(Device, OutputDescriptor, false);

				String TerminaString = null;

				int[] Dummy = null;

				if(OutputDescriptor != null)
				{
					// The format's TerminalLink names the input terminal feeding this stream;
					// without it no clock can be traced, so the device is closed.
					AudioTerminal = GetInputTerminal(OutputDescriptor.AudioFormat.TerminalLink);

					if(AudioTerminal == null)
					{
						ShowAlertMessage("未找到输入端", 0);

						CloseDevice();

						return;
					}

					//有多个时钟源时，使用输入端所连的时钟源
					if(ClockSourceList.size() > 1)
					{
						// When the terminal's clock ID is the selector's, the selector's first
						// input is used only if parsing chose no clock source and the selector has
						// an input list; otherwise the parse-time choice stays. Any other clock ID
						// is looked up directly. With one or no clock sources the parse-time
						// choice is never replaced.
						if(AudioClockSelector != null && AudioClockSelector.ClockID == AudioTerminal.CSourceID)
						{
							if(AudioClockSource == null && AudioClockSelector.ClockSourceID != null)
							{
								AudioClockSource = GetClockSource(AudioClockSelector.ClockSourceID[0]);
							}
						}
						else
						{
							AudioClockSource = GetClockSource(AudioTerminal.CSourceID);
						}

						if(AudioClockSource == null)
						{
							ShowAlertMessage("未找到时钟源", 0);

							CloseDevice();

							return;
						}
					}

					// With a selector the request addresses the selector's ID, otherwise the
					// terminal's clock ID, each time with the chosen source's ClockID; only the
					// terminal branch reads the terminal's name string.
					if(AudioClockSelector != null)
					{
						AudioUtils.SetUAC2ClockSource(Device, AudioClockSelector.ClockID, AudioClockSource.ClockID);
					}
					else if(AudioTerminal != null)
					{
						AudioUtils.SetUAC2ClockSource(Device, AudioTerminal.CSourceID, AudioClockSource.ClockID);

						if(AudioTerminal.ITerminal > 0)
						{
							TerminaString = Device.GetStringDescriptorAscii(AudioTerminal.ITerminal);
						}
					}
					else
					{
						AudioUtils.SetUAC2ClockSource(Device, AudioClockSource.ClockID, AudioClockSource.ClockID);
					}

					// A format that reports channel config 0 takes the input terminal's config, so
					// the shown layout comes from the terminal instead.
					if(OutputDescriptor.AudioFormat.ChannelConfig == 0)
					{
						OutputDescriptor.AudioFormat.ChannelConfig = AudioTerminal.ChannelConfig;
					}

					//高速端点 wMaxPacketSize 的 D12..11 为每微帧附加事务数
					if(OutputDescriptor.Speed == 3)
					{
						// Example: wMaxPacketSize 0x1400 gives bits 12..11 = 2 and bits 10..0 =
						// 1024, so (2 + 1) * 1024 = 3072 bytes. At other speeds MaxPacketSize
						// keeps its value. This figure is only displayed; PlaybackTask uses the
						// masked AudioEndpointMaxPacketSize.
						OutputDescriptor.MaxPacketSize = (((OutputDescriptor.EndpointMaxPacketSize >> 11) & 3) + 1) * (OutputDescriptor.EndpointMaxPacketSize & 0x07FF);
					}

					if(AudioClockSource != null)
					{
						SampleRates = AudioUtils.GetUAC2SampleRates(Device, AudioClockSource.ClockID);
					}
					else
					{
						SampleRates = Dummy;
					}

					// The rate is fixed at 44100 Hz, the same base CreateSinData assumes, then
					// read back so the screen shows the rate the clock reports.
					AudioUtils.SetCurrentAudioSampleRateV2(Device, 44100, AudioClockSource.ClockID, 0);

					CurrentSampleRate = AudioUtils.GetCurrentAudioSampleRateV2(Device, AudioClockSource.ClockID, 0);

					Format = OutputDescriptor.AudioFormat;

					FormatInfo = new StringBuilder();

					FormatTypeName = AudioClass20.GetNameForFormatType(Format.FormatType);

					if(Format.FormatType == 1)
					{
						DataFormatName = AudioClass20.GetNameForDataFormatTypeI(Format.Formats);
					}
					else
					{
						DataFormatName = AudioClass20.GetNameForDataFormatTypeII(Format.Formats);
					}

					FormatInfo.append("DescriptorType : ").append(Format.DescriptorType);
					FormatInfo.append("\nDescriptorSubtype : ").append(Format.DescriptorSubtype);
					FormatInfo.append("\nFormatType : ").append(FormatTypeName);
					FormatInfo.append("\nTerminalLink : ").append(Format.TerminalLink);
					FormatInfo.append("\nControls : ").append(Format.Controls);
					FormatInfo.append("\nFormats : ").append(DataFormatName);
					FormatInfo.append("\nChannels : ").append(Format.Channels);
					FormatInfo.append("\nChannelConfig : ").append(AudioClass20.GetNameForChannelConfig(Format.ChannelConfig));
					FormatInfo.append("\nIChannelNames : ").append(Format.IChannelNames);
					FormatInfo.append("\nSubslotSize : ").append(Format.SubslotSize);
					FormatInfo.append("\nBitResolution : ").append(Format.BitResolution);

					FormatInfo.append("\nSampleRates : ").append(Arrays.toString(SampleRates));

					FormatInfo.append("\n\nCurrentSampleRate : ").append(CurrentSampleRate);

					FormatInfo.append("\n\nEndpointMaxPacketSize : ").append(OutputDescriptor.MaxPacketSize);

					if(TerminaString != null)
					{
						FormatInfo.append("\n\nTerminalName: ").append(TerminaString);
					}

					FormatInfoText = FormatInfo.append('\n').toString();

					ExtraInfo = Arrays.toString(OutputDescriptor.InterfaceExtra);

					DisplayText.setText(UACInfoText + "\n\n" + FormatInfoText + "\n\n" + ExtraInfo);

					//REQUEST_SET_INTERFACE
					AudioUtils.SetInterface(Device, OutputDescriptor, true);

					// The sleep puts 150 ms between the alternate-setting request with true and
					// the first transfer the playback thread submits.
					Thread.currentThread();
					Thread.sleep(150);

					StartAudioPlaybackThread();
				}
			}
		}
		catch(Exception E)
		{
			// The exception is kept and reported once in finally, where the device is also
			// closed.
			EX = E;
		}
		finally
		{
			if(EX != null)
			{
				Info = "打开 USB 设备失败：" + EX.toString();

				ShowAlertMessage(Info, 0);

				CloseDevice();
			}
		}
	}

	/**
	 * Reads the sample-rate list of a format descriptor placed right after the first descriptor in
	 * Buffer, whose length byte gives its offset. Rates are 3-byte little-endian values starting 8
	 * bytes in; bytes 0x44 0xAC 0x00 give 0xAC44 = 44100. A rate that would run past the buffer
	 * end stops the loop, and unread entries stay 0.
	 */
	private int[]ParseUAC1ExtraDescriptor(byte[] Buffer, int BufferLength)
	{
		if(Buffer == null)
		{
			return null;
		}

		int Offset;

		Offset = Buffer[0] & 0xFF;

		byte bLength = Buffer[Offset];
		byte bDescriptorType = Buffer[Offset + 1];
		byte bDescriptorSubtype = Buffer[Offset + 2];
		byte bFormatType = Buffer[Offset + 3];
		byte bNrChannels = Buffer[Offset + 4];
		byte bSubframeSize = Buffer[Offset + 5];
		byte bBitResolution = Buffer[Offset + 6];
		// bSamFreqType sizes the result; a value of 0 gives an empty array.
		int bSamFreqType = Buffer[Offset + 7] & 0xFF;

		Offset += 8;

		int SampleRate;

		int[] SampleRates = new int[bSamFreqType];

		for(int Index = 0; Index < bSamFreqType; Index++)
		{
			if(Index * 3 + Offset >= Buffer.length ||  Index * 3 + 1 + Offset >= Buffer.length || Index * 3 + 2 + Offset >= Buffer.length)
			{
				break;
			}

			SampleRate =    ((Buffer[Offset + (Index * 3)    ] & 0xFF)      |
							((Buffer[Offset + (Index * 3) + 1] & 0xFF) << 8) |
							((Buffer[Offset + (Index * 3) + 2] & 0xFF) << 16));

			SampleRates[Index] = SampleRate;
		}

		return SampleRates;
	}

	/**
	 * Expects a 16-byte class-specific stream descriptor followed by a 6-byte format type
	 * descriptor, hence the 22-byte minimum. The first one's fields are read at fixed positions 3
	 * to 15, multi-byte ones little-endian; the second is found through the first's length byte.
	 * Returns null when either is too short.
	 */
	private Format ParseUAC2ExtraDescriptor(byte[] Buffer, int BufferLength)
	{
		if(Buffer == null || BufferLength < 22)
		{
			return null;
		}

		//第一个描述符的长度，即紧随其后的格式类型描述符的偏移
		int Offset = Buffer[0] & 0xFF;

		if(Buffer.length < 16 || Offset + 5 >= Buffer.length)
		{
			return null;
		}

		// 终端标识
		int bTerminalLink = Buffer[3] & 0xFF;
		//控制接口
		int bmControls = Buffer[4] & 0xFF;
		// 描述位码掩盖: D31 ~ D0
		int bmFormats =(Buffer[6] & 0xFF ) |
						((Buffer[7] & 0xFF) << 8) |
						((Buffer[8] & 0xFF) << 16) |
						((Buffer[9] & 0xFF) << 24);
		// 接口所支持的物理通道的数量
		int bNrChannels = Buffer[10] & 0xFF;
		// 空间定位
		int bmChannelConfig =   (Buffer[11] & 0xFF)       |
								((Buffer[12] & 0xFF) << 8) |
								((Buffer[13] & 0xFF) << 16) |
								((Buffer[14] & 0xFF) << 24);
		// 某通道标识
		int iChannelNames = Buffer[15] & 0xFF;

		//格式类型描述符
		int DescriptorType = Buffer[Offset + 1] & 0xFF;
		int DescriptorSubtype = Buffer[Offset + 2] & 0xFF;
		int FormatType = Buffer[Offset + 3] & 0xFF;
		int SubslotSize = Buffer[Offset + 4] & 0xFF;
		int BitResolution = Buffer[Offset + 5] & 0xFF;

		Format Format = new Format();

		Format.DescriptorType = DescriptorType;
		Format.DescriptorSubtype = DescriptorSubtype;
		Format.FormatType = FormatType;
		Format.TerminalLink = bTerminalLink;
		Format.Controls = bmControls;
		Format.Formats = bmFormats;
		Format.Channels = bNrChannels;
		Format.ChannelConfig = bmChannelConfig;
		Format.IChannelNames = iChannelNames;
		Format.SubslotSize = SubslotSize;
		Format.BitResolution = BitResolution;

		return Format;
	}

	/**
	 * Reads an 8-byte class-specific audio data endpoint descriptor at Offset (attributes,
	 * controls, lock delay units, 16-bit lock delay) and, if at least 7 more bytes follow, a
	 * second descriptor laid out as a standard endpoint, kept as the feedback endpoint. With 8
	 * extra bytes only the first is read; with 15, Offset moves to 8 and 8 + 6 < 15, so both are.
	 */
	private IsochronousEndpointDescriptor ParseUAC2EndpointExtraDescriptor(final byte[] Buffer, final int BufferLength, int Offset)
	{
		IsochronousEndpointDescriptor IsochronousEndpointDescriptor;

		if(Buffer == null || BufferLength < 7 || Offset < 0 || Offset + 7 >= Buffer.length)
		{
			return null;
		}

		int bLength = Buffer[Offset] & 0xFF;
		int bDescriptorType = Buffer[Offset + 1] & 0xFF;
		int bDescriptorSubtype = Buffer[Offset + 2] & 0xFF;
		int bmAttributes = Buffer[Offset + 3] & 0xFF;
		int bmControls = Buffer[Offset + 4] & 0xFF;
		int bLockDelayUnits = Buffer[Offset + 5] & 0xFF;
		int wLockDelay =    (Buffer[Offset + 6] & 0xFF) |
							((Buffer[Offset + 7] & 0xFF) << 8);

		// The next descriptor starts bLength bytes on; the bLength > 0 test below keeps a zero
		// length from reading the same bytes again as feedback data.
		Offset = Offset + bLength;

		IsochronousEndpointDescriptor = new IsochronousEndpointDescriptor();

		IsochronousAudioDataEndpointDescriptor IsochronousAudioDataEndpointDescriptor;

		IsochronousAudioDataEndpointDescriptor = new IsochronousAudioDataEndpointDescriptor();

		IsochronousAudioDataEndpointDescriptor.Length = bLength;
		IsochronousAudioDataEndpointDescriptor.DescriptorType = bDescriptorType;
		IsochronousAudioDataEndpointDescriptor.DescriptorSubtype = bDescriptorSubtype;
		IsochronousAudioDataEndpointDescriptor.Attributes = bmAttributes;
		IsochronousAudioDataEndpointDescriptor.Controls = bmControls;
		IsochronousAudioDataEndpointDescriptor.LockDelayUnits = bLockDelayUnits;
		IsochronousAudioDataEndpointDescriptor.LockDelay = wLockDelay;

		IsochronousEndpointDescriptor.IsochronousAudioDataEndpointDescriptor = IsochronousAudioDataEndpointDescriptor;

		//描述符不只一个
		if(Buffer.length > 8 && bLength > 0 && Offset + 6 < Buffer.length)
		{
			int FeedbackEndpointbLength = Buffer[Offset] & 0xFF;
			int FeedbackEndpointbDescriptorType = Buffer[Offset + 1] & 0xFF;
			int FeedbackEndpointbEndpointAddress = Buffer[Offset + 2] & 0xFF;
			int FeedbackEndpointbmAttributes = Buffer[Offset + 3] & 0xFF;
			int FeedbackEndpointwMaxPacketSize =    (Buffer[Offset + 4] & 0xFF) |
													((Buffer[Offset + 5] & 0xFF) << 8);
			int FeedbackEndpointbInterval = Buffer[Offset + 6] & 0xFF;

			FeedbackEndpoint FeedbackEndpoint = new FeedbackEndpoint();

			FeedbackEndpoint.Length = FeedbackEndpointbLength;
			FeedbackEndpoint.DescriptorType = FeedbackEndpointbDescriptorType;
			FeedbackEndpoint.Address = FeedbackEndpointbEndpointAddress;
			FeedbackEndpoint.Attributes = FeedbackEndpointbmAttributes;
			FeedbackEndpoint.MaxPacketSize = FeedbackEndpointwMaxPacketSize;
			FeedbackEndpoint.Interval = FeedbackEndpointbInterval;

			IsochronousEndpointDescriptor.FeedbackEndpoint = FeedbackEndpoint;
		}

		return IsochronousEndpointDescriptor;
	}

	/**
	 * Returns the first feature unit fed by SourceID that has any control word with both of its
	 * two lowest bits set, or null when none has.
	 */
	private FeatureUnit GetAudioVolumeAndMuteFeatureUnit(final int SourceID)
	{
		if(FeatureUnitList == null || FeatureUnitList.isEmpty())
		{
			return null;
		}

		FeatureUnit VolumeAndMuteFeatureUnit = null;

		FeatureUnit FeatureUnit;

		int[] Controls;
		int Control;
		int Index;
		int Number;

		for(Index = 0; Index < FeatureUnitList.size(); Index++)
		{
			FeatureUnit = FeatureUnitList.get(Index);

			if(FeatureUnit == null || FeatureUnit.SourceID != SourceID)
			{
				continue;
			}

			if(FeatureUnit.Controls != null)
			{
				Controls = FeatureUnit.Controls;

				for(Number = 0; Number < Controls.length; Number++)
				{
					Control = Controls[Number];

					if((Control & 0x02) == 0x02 && (Control & 0x01) == 0x01)
					{
						VolumeAndMuteFeatureUnit = FeatureUnit;

						return VolumeAndMuteFeatureUnit;
					}
				}
			}
		}

		return VolumeAndMuteFeatureUnit;
	}

	/**
	 * Among candidates whose bmFormats and bit resolution match exactly, keeps the first one found
	 * and replaces it only by a strictly larger (BigPackSize) or strictly smaller wMaxPacketSize,
	 * so ties go to the earliest in list order. The raw field is compared, high-speed transaction
	 * bits included.
	 */
	private AudioOutputDescriptor GetAudioOutputDescriptor(final int formats, final int BitResolution, final boolean BigPackSize)
	{
		if(AudioOutputDescriptorList == null || AudioOutputDescriptorList.isEmpty())
		{
			return null;
		}

		AudioOutputDescriptor AudioOutputDescriptor = null;

		for(int Index = 0; Index < AudioOutputDescriptorList.size(); Index++)
		{
			AudioOutputDescriptor AudioOutputDescriptor_Got;

			AudioOutputDescriptor_Got = AudioOutputDescriptorList.get(Index);

			if(AudioOutputDescriptor_Got == null)
			{
				continue;
			}

			if(AudioOutputDescriptor_Got.AudioFormat == null )
			{
				continue;
			}

			if(AudioOutputDescriptor_Got.AudioFormat.Formats == formats && AudioOutputDescriptor_Got.AudioFormat.BitResolution == BitResolution)
			{
				if(AudioOutputDescriptor == null)
				{
					AudioOutputDescriptor = AudioOutputDescriptor_Got;
				}
				else
				{
					if(BigPackSize)
					{
						//获取wMaxPacketSize最大的包
						if(AudioOutputDescriptor_Got.EndpointMaxPacketSize > AudioOutputDescriptor.EndpointMaxPacketSize)
						{
							AudioOutputDescriptor = AudioOutputDescriptor_Got;
						}
					}
					else
					{
						//获取wMaxPacketSize最小的包
						if(AudioOutputDescriptor_Got.EndpointMaxPacketSize < AudioOutputDescriptor.EndpointMaxPacketSize)
						{
							AudioOutputDescriptor = AudioOutputDescriptor_Got;
						}
					}
				}
			}
		}

		return AudioOutputDescriptor;
	}

	/**
	 * Copies the chosen candidate into the selection fields that PlaybackTask and CloseDevice
	 * read; null leaves them as they are.
	 */
	private void SetAudioOutputDescriptor(AudioOutputDescriptor AudioOutputDescriptor)
	{
		if(AudioOutputDescriptor == null)
		{
			return;
		}

		AudioInterfaceNumber = AudioOutputDescriptor.InterfaceNumber;
		AudioAlternateSetting = AudioOutputDescriptor.AlternateSetting;
		AudioEndpointAddress = AudioOutputDescriptor.EndpointAddress;
		AudioEndpointNumber = AudioOutputDescriptor.EndpointNumber;
		AudioEndpointMaxPacketSize = AudioOutputDescriptor.EndpointMaxPacketSize;
	}

	/**
	 * Linear search returning the first input terminal with this ID, or null for no match or an
	 * empty list.
	 */
	private InputTerminal GetInputTerminal(final int TerminalID)
	{
		if(InputTerminalList == null || InputTerminalList.isEmpty())
		{
			return null;
		}

		InputTerminal InputTerminal;

		int Size,Index;

		Size = InputTerminalList.size();

		for(Index = 0; Index < Size; Index++)
		{
			InputTerminal = InputTerminalList.get(Index);

			if(InputTerminal.TerminalID == TerminalID)
			{
				return InputTerminal;
			}
		}

		return null;
	}

	/**
	 * Same first-match search as GetInputTerminal, over the output terminals.
	 */
	private OutputTerminal GetOutputTerminal(final int TerminalID)
	{
		if(OutputTerminalList == null || OutputTerminalList.isEmpty())
		{
			return null;
		}

		OutputTerminal OutputTerminal;

		int Size,Index;

		Size = OutputTerminalList.size();

		for(Index = 0; Index < Size; Index++)
		{
			OutputTerminal = OutputTerminalList.get(Index);

			if(OutputTerminal.TerminalID == TerminalID)
			{
				return OutputTerminal;
			}
		}

		return null;
	}

	/**
	 * Sends a standard GET_DESCRIPTOR IN request; wValue puts bRequestType in the high byte and
	 * descriptorIndex in the low byte, so 2 and 0 give 0x0200 = 512, the REQ_VALUE used in
	 * GetDevice. Returns the transfer result, or -1 when the call throws.
	 */
	int GetDescriptor(Device Device, int bRequestType,int descriptorIndex, int languageId, byte[] buffer, int length)
	{
		int ret = -1;

		int value = (bRequestType << 8) | descriptorIndex;

		try
		{
			ret = Device.ControlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_STANDARD, Constants.USB_REQ_GET_DESCRIPTOR, value, languageId, buffer, length, 1000);
		}
		catch(Exception E)
		{
			ShowAlertMessage("获取描述符出错：" + E.toString(), 0);
		}

		return ret;
	}

	/**
	 * Returns null when there is no device or a call throws, a one-element array holding the byte
	 * count after a short read, and a one-element zero array otherwise.
	 */
	private int[] Test()
	{
		if(Device == null)
		{
			return null;
		}

		try
		{
			int ret;

			final int GET_MIN_MAX_SAMPLING_FREQ = 0x83;

			final int FORMAT_TYPE_I = 0x01;
			final int FORMAT_TYPE_II = 0x02;

			/* Format Type Descriptor for type I */
			byte[] FormatTypeI = new byte[10];
			ret = 0;

			if(ret < 10)
			{
				ShowAlertMessage("Error: could not read Format Type Descriptor I", 0);
				return new int[]{ ret };
			}

			if(FormatTypeI[2] != FORMAT_TYPE_I)
			{
				ShowAlertMessage("不支持 FORMAT_TYPE_I", 0);
			}

			/* Format Type Descriptor for type II */
			byte[] FormatTypeII = new byte[14];
			ret = 0;

			if(ret < 14)
			{
				ShowAlertMessage("Error: could not read Format Type Descriptor II", 0);
				return new int[]{ ret };
			}

			if (FormatTypeII[2] != FORMAT_TYPE_II)
			{
				ShowAlertMessage("不支持 FORMAT_TYPE_II", 0);
			}
			else
			{
				ShowAlertMessage("FORMAT_TYPE_II = " + Arrays.toString(FormatTypeII), 0);
			}

			// 获取最小和最大采样率
			byte[] SampleRate = new byte[8];
			// 0xA1 is a device-to-host, class, interface-recipient request type; at least 6 of the
			// 8 bytes must come back.
			ret = Device.ControlTransfer(0xA1, GET_MIN_MAX_SAMPLING_FREQ, 0, 0, SampleRate, SampleRate.length, 1000);

			if (ret < 6)
			{
				ShowAlertMessage("Error: could not retrieve minimum and maximum sample rate.", 0);
				return new int[]{ ret };
			}

			ShowAlertMessage(" = " + Arrays.toString(SampleRate), 0);

			return new int[1];
		}
		catch(Exception E)
		{
			ShowAlertMessage("获取音频格式失败：" + E.toString(), 0);

			return null;
		}
	}

	/**
	 * Sends one class-specific IN request to the streaming interface with wValue 0x25 << 8 =
	 * 0x2500 and a 10-byte length, and only shows the byte count; null is returned on every path.
	 */
	private Format[] GetPCMFormats()
	{
		// 查询当前的设备的输入信息
		int InterfaceNumber;

		if(Device == null)
		{
			return null;
		}

		final int UAC2_CS_ENDPOINT = 0x25;
		final int UAC2_CONTROL_HEADER_DESCRIPTOR_LEN = 0xA;

		try
		{
			InterfaceNumber = AudioInterfaceNumber;

			int ret;
			final byte bRequest = 0x1;

			final int wValue = UAC2_CS_ENDPOINT << 8;
			final int wIndex = InterfaceNumber;
			final int wLength = UAC2_CONTROL_HEADER_DESCRIPTOR_LEN;

			byte[] Buffer = new byte[512];

			ret = Device.ControlTransfer(0xA1, bRequest, wValue, wIndex, Buffer, wLength, 1000);

			ShowAlertMessage("返回：" + ret, 0);
		}
		catch(Exception E)
		{
			ShowAlertMessage("获取音频格式失败：" + E.toString(), 0);
		}

		return null;
	}

	/**
	 * First-match search by ClockID over the parsed clock sources; null for no match or an empty
	 * list.
	 */
	private ClockSource GetClockSource(final int ClockID)
	{
		if(ClockSourceList == null || ClockSourceList.isEmpty())
		{
			return null;
		}

		ClockSource ClockSource;

		int Size,Index;

		Size = ClockSourceList.size();

		for(Index = 0; Index < Size; Index++)
		{
			ClockSource = ClockSourceList.get(Index);

			if(ClockSource.ClockID == ClockID)
			{
				return ClockSource;
			}
		}

		return null;
	}

	/**
	 * Picks the preferred of two clock sources: a null or identical argument returns the other
	 * one; otherwise the source with the larger value in attribute bits 1..0 wins. When both have
	 * bits 1..0 equal to 0, the lower ClockID wins, so IDs 5 and 9 give 5, and equal IDs give
	 * ClockSourceO.
	 */
	private ClockSource CompareClockSource(ClockSource ClockSourceO, ClockSource ClockSourceT)
	{
		if(ClockSourceO == null)
		{
			return ClockSourceT;
		}

		if(ClockSourceT == null)
		{
			return ClockSourceO;
		}

		if(ClockSourceO == ClockSourceT)
		{
			return ClockSourceO;
		}

		int FrequencyAccuracyO, FrequencyAccuracyT;

		FrequencyAccuracyO = ClockSourceO.Attributes & 0x03;

		FrequencyAccuracyT = ClockSourceT.Attributes & 0x03;

		if(FrequencyAccuracyO > FrequencyAccuracyT)
		{
			return ClockSourceO;
		}
		else if(FrequencyAccuracyO < FrequencyAccuracyT)
		{
			return ClockSourceT;
		}
		else if(FrequencyAccuracyO == FrequencyAccuracyT)
		{
			boolean ExternalO, InternalFixedVariableO;
			boolean ExternalT, InternalFixedVariableT;

			ExternalO = (ClockSourceO.Attributes & 0x03) == 0;
			InternalFixedVariableO = (ClockSourceO.Attributes & 0x01) != 0;

			ExternalT = (ClockSourceT.Attributes & 0x03) == 0;
			InternalFixedVariableT = (ClockSourceT.Attributes & 0x01) != 0;

			// 外部与内部时钟优先使用内部时钟
			if(ExternalO && !ExternalT)
			{
				return ClockSourceT;
			}
			else if(!ExternalO && ExternalT)
			{
				return ClockSourceO;
			}
			else if(ExternalO && ExternalT)
			{
				// 都是外部时钟时优先使用可变时钟
				if(InternalFixedVariableO && !InternalFixedVariableT)
				{
					return ClockSourceO;
				}
				else if(!InternalFixedVariableO && InternalFixedVariableT)
				{
					return ClockSourceT;
				}

				if(ClockSourceO.ClockID == ClockSourceT.ClockID)
				{
					return ClockSourceO;
				}
				else if(ClockSourceO.ClockID < ClockSourceT.ClockID)
				{
					return ClockSourceO;
				}
				else if(ClockSourceO.ClockID > ClockSourceT.ClockID)
				{
					return ClockSourceT;
				}
			}
		}

		return null;
	}

	/**
	 * Walks the raw configuration descriptor: the 9-byte header first, then each descriptor by its
	 * own length byte, returning a readable report. On the way it fills the terminal, feature-unit
	 * and clock lists and sets the selection fields and AudioClockSource, so it must run before
	 * GetDevice's clock setup.
	 */
	private String ParseConfigDescriptorForAudio(final byte[] Buffer)
	{
		StringBuilder Text = new StringBuilder();

		int wTotalLength =  (Buffer[2] & 0xFF) |
							((Buffer[3] & 0xFF) << 8);

		int bConfigurationValue = Buffer[4] & 0xFF;
		int bNumberUsbInterfaces = Buffer[5] & 0xFF;
		int iConfiguration  = Buffer[6] & 0xFF;
		int bAttributes = Buffer[7] & 0xFF;
		// bMaxPower counts 2 mA units, so a byte of 50 prints 100mA.
		int MaxPower = (Buffer[8] & 0xFF) * 2;
		int Index = 9;

		int UsbDescriptorType;
		int Length;
		int UsbEndpointNumber;
		int UsbEndpointAddress;
		int UsbEndpointType;
		int UsbEndpointAttributes;
		int MaxPacketSize;
		int Direction;
		int Interval;

		int bDescriptorSubType;

		OutputTerminal OutputTerminal;

		Text.append("Configuration Descriptor:\n");
		Text.append("Length: " + wTotalLength + " bytes\n");
		Text.append("ConfigurationValue: " + bConfigurationValue + "\n");
		Text.append("Interfaces: " + bNumberUsbInterfaces + "\n");
		Text.append("IConfiguration: " + iConfiguration + "\n");
		Text.append(String.format("Attributes:%s%s%s\n",
				(bAttributes & 0x80) == 0x80 ? " BusPowered" : "",
				(bAttributes & 0x40) == 0x40 ? " SelfPowered" : "",
				(bAttributes & 0x20) == 0x20 ? " RemoteWakeup" : ""));
		Text.append("Max Power: " + MaxPower + "mA\n\n");

		if(ClockSourceList != null)
		{
			ClockSourceList.clear();
		}

		AudioClockSource = null;

		// The walk ends at the smaller of wTotalLength and the buffer size, and stops at any
		// length byte below 2 or one that runs past that end.
		int End = Math.min(wTotalLength, Buffer.length);

		while(Index + 1 < End)
		{
			Length = Buffer[Index] & 0xFF;
			UsbDescriptorType = Buffer[Index + 1] & 0xFF;

			if(Length < 2 || Index + Length > End)
			{
				break;
			}

			switch(UsbDescriptorType)
			{
			// Interface descriptor: the last class-1 interface numbered above 0 with at least one
			// endpoint becomes the selected streaming interface.
			case 4:
				int bInterfaceNumber = Buffer[Index + 2] & 0xFF;
				int bAlternateSetting = Buffer[Index + 3] & 0xFF;
				int NumberUsbEndpoints = Buffer[Index + 4] & 0xFF;
				int UsbInterfaceClassType = Buffer[Index + 5] & 0xFF;
				int UsbInterfaceSubclassType = Buffer[Index + 6] & 0xFF;
				int UsbInterfaceProtocolType = Buffer[Index + 7] & 0xFF;
				int iInterface = Buffer[Index + 8] & 0xFF;

				Text.append(
						String.format("\n- Interface %d, AlternateSetting : %d, Class : %d -> %s, SubClass : %d, Protocol : %d, IInterface : %d, %d Endpoints\n",
						bInterfaceNumber,
						bAlternateSetting,
						UsbInterfaceClassType,
						getNameForClass(UsbInterfaceClassType),
						UsbInterfaceSubclassType,
						UsbInterfaceProtocolType,
						iInterface,
						NumberUsbEndpoints
						));

				if(bInterfaceNumber > 0 && NumberUsbEndpoints > 0)
				{
					if(UsbInterfaceClassType == 1)
					{
						AudioInterfaceNumber = bInterfaceNumber;
						AudioAlternateSetting = bAlternateSetting;
					}
				}
				break;

			case 5:
				UsbEndpointAddress = Buffer[Index + 2] & 0xFF;
				UsbEndpointNumber = UsbEndpointAddress & 0x0F;
				Direction = UsbEndpointAddress & 0x80;

				UsbEndpointAttributes = Buffer[Index + 3] & 0xFF;

				UsbEndpointType = UsbEndpointAttributes & 0x03;

				MaxPacketSize =   	(Buffer[Index + 4] & 0xFF) |
									((Buffer[Index + 5] & 0xFF) << 8);

				Interval = Buffer[Index + 6] & 0xFF;

				Text.append(
					String.format("-- EndpointAddress : %d, EndpointNumber : %d, EndpointType : %d -> %s %s, EndpointAttributes : %d, MaxPacketSize : %d, Interval : %d\n",
						UsbEndpointAddress,
						UsbEndpointNumber,
						UsbEndpointType,
						getNameForEndpointType(UsbEndpointType),
						getNameForDirection(Direction),
						UsbEndpointAttributes,
					    MaxPacketSize,
						Interval
						));

				// Isochronous OUT endpoints (type 1, direction bit 7 clear) overwrite the selected
				// endpoint, so the last one in the descriptor wins here; GetDevice's later walk
				// overwrites these again.
				if(UsbEndpointType == 1 && Direction == 0)
				{
					AudioEndpointNumber = UsbEndpointNumber;
					AudioEndpointAddress = UsbEndpointAddress;
					AudioEndpointMaxPacketSize = MaxPacketSize;
				}

				break;

			// Type 36 (0x24) is a class-specific interface descriptor; the subtype at offset 2
			// selects the layout read below.
			case 36:
				//获取设备的bDescriptorSubType
				bDescriptorSubType = Buffer[Index + 2] & 0xFF;

				switch(bDescriptorSubType)
				{
					case 3:

						int bOTerminalID = Buffer[Index + 3] & 0xFF;                             //输出端ID
						int wOTerminalType = (Buffer[Index + 4] & 0xFF) |
											 ((Buffer[Index + 5] & 0xFF) << 8);            	     //终端类型
						int bAssocTerminal = Buffer[Index + 6] & 0xFF;                           //所关联的输入端ID
						int bOSourceID = Buffer[Index + 7] & 0xFF;                               //连接的源单元们ID
						int bOCSourceID = Buffer[Index + 8] & 0xFF;                              //连接的时钟源
						int OControls = Buffer[Index + 9] & 0xFF |							 //可控项目
									   (Buffer[Index + 10] & 0xFF) << 8;
						int iOTerminal = Buffer[Index + 11] & 0xFF;                              //终端名称

						// Stored for lookup by TerminalID through GetOutputTerminal; all fields
						// come from fixed offsets 3 to 11.
						OutputTerminal = new OutputTerminal();

						OutputTerminal.TerminalID = bOTerminalID;
						OutputTerminal.TerminalType = wOTerminalType;
						OutputTerminal.AssocTerminal = bAssocTerminal;
						OutputTerminal.SourceID = bOSourceID;
						OutputTerminal.CSourceID = bOCSourceID;
						OutputTerminal.Controls = OControls;
						OutputTerminal.ITerminal = iOTerminal;

						OutputTerminalList.add(OutputTerminal);

						Text.append("Output Terminal Descriptor:\n");
						Text.append("DescriptorSubType : Output Terminal\n");
						Text.append(String.format("Terminal ID :  %d\n", bOTerminalID));
						Text.append("TerminalType : ").append(AudioClass20.GetNameForTerminalType(wOTerminalType)).append('\n');
						Text.append("AssocTerminal : ").append(bAssocTerminal).append('\n');
						Text.append("SourceID : ").append(bOSourceID).append('\n');
						Text.append("CSourceID : ").append(bOCSourceID).append('\n');
						Text.append("Controls : ").append(OControls).append('\n');
						Text.append("ITerminal : ").append(iOTerminal).append('\n');
						Text.append('\n');

						break;

					case 2:
						// Input terminal fields span offsets 3 to 16, with the 32-bit channel
						// config at 9 to 12; its CSourceID is the clock ID GetDevice follows, and
						// its ChannelConfig fills in a format reporting 0.
						int bITerminalID = Buffer[Index + 3] & 0xFF;    //输入端ID
						int wITerminalType =    (Buffer[Index + 4] & 0xFF)       | //终端类型
												((Buffer[Index + 5] & 0xFF) << 8) ;
						int bIAssocTerminal = Buffer[Index + 6] & 0xFF; //所关联的输出端ID
						int bICSourceID = Buffer[Index + 7] & 0xFF;    //时钟源ID
						int bIChannels = Buffer[Index + 8] & 0xFF;    //逻辑通道数
						int bmChannelConfig =   (Buffer[Index + 9] & 0xFF)    |
												(Buffer[Index + 10] & 0xFF) << 8 |
												(Buffer[Index + 11] & 0xFF) << 16 |
												(Buffer[Index + 12] & 0xFF) << 24;
						int iIChannelName = Buffer[Index + 13] & 0xFF;
						int InputControls = Buffer[Index + 14] & 0xFF |
											 (Buffer[Index + 15] & 0xFF) << 8;
						int iITerminal = Buffer[Index + 16] & 0xFF;

						InputTerminal InputTerminal = new InputTerminal();

						InputTerminal.TerminalID = bITerminalID;
						InputTerminal.TerminalType = wITerminalType;
						InputTerminal.AssocTerminal = bIAssocTerminal;
						InputTerminal.CSourceID = bICSourceID;
						InputTerminal.Channels = bIChannels;
						InputTerminal.ChannelConfig = bmChannelConfig;
						InputTerminal.IChannelName = iIChannelName;
						InputTerminal.Controls = InputControls;
						InputTerminal.ITerminal = iITerminal;

						InputTerminalList.add(InputTerminal);

						Text.append("Input Terminal Descriptor:\n");
						Text.append("DescriptorSubType : Input Terminal\n");
						Text.append(String.format("Terminal ID :  %d\n", bITerminalID));
						Text.append("TerminalType : ").append(AudioClass20.GetNameForTerminalType(wITerminalType)).append('\n');
						Text.append("AssocTerminal : ").append(bIAssocTerminal).append('\n');
						Text.append("CSourceID : ").append(bICSourceID).append('\n');
						Text.append("Channels : ").append(bIChannels).append('\n');
						Text.append("ChannelConfig : ").append(bmChannelConfig).append('\n');
						Text.append("IChannelName : ").append(iIChannelName).append('\n');
						Text.append("Controls : ").append(InputControls).append('\n');
						Text.append("ITerminal : ").append(iITerminal).append('\n');
						Text.append('\n');

						break;

					case 6:

						int bUnitID = Buffer[Index + 3] & 0xFF;
						int bSourceID = Buffer[Index + 4] & 0xFF;
						// Each control word is 4 bytes and the descriptor has 6 bytes besides
						// them. For a bLength of 18, ControlNumber is (18 - 6) / 4 = 3, the words
						// sit at offsets 5, 9 and 13, ControlOffset is 16, and iFeature is read at
						// offset 17, the last byte.
						int ControlSize = 4;
						int ControlNumber = (Length - 6) / ControlSize;
						int ControlOffset = (ControlSize * ControlNumber) + ControlSize;
						int[] Controls = new int[ControlNumber];

						for(int Number = 0; Number < ControlNumber; Number++)
						{
							int Position = Index + 5 + Number * ControlSize;

							int Control =
										Buffer[Position] & 0xFF |
										(Buffer[Position + 1] & 0xFF) << 8 |
										(Buffer[Position + 2] & 0xFF) << 16 |
										(Buffer[Position + 3] & 0xFF) << 24;

							Controls[Number] = Control;
						}

						int iFeature = Buffer[Index + ControlOffset + 1] & 0xFF;

						FeatureUnit FeatureUnit = new FeatureUnit();

						FeatureUnit.UnitID = bUnitID;
						FeatureUnit.SourceID = bSourceID;
						FeatureUnit.Controls = Controls;
						FeatureUnit.IFeature = iFeature;

						FeatureUnitList.add(FeatureUnit);

						Text.append("Feature Unit Descriptor:\n");
						Text.append(String.format("UnitID :  %d\n", bUnitID));
						Text.append("SourceID : ").append(bSourceID).append('\n');
						Text.append("Controls : ").append(Arrays.toString(Controls)).append('\n');
						Text.append("IFeature : ").append(iFeature).append('\n');
						Text.append('\n');

						break;

					case 9:

						int bExtensionUnitID = Buffer[Index + 3] & 0xFF;
						int wExtensionCode = (Buffer[Index + 4] & 0xFF) |
											 (Buffer[Index + 5] & 0xFF) << 8;
						int bNrInPins =  Buffer[Index + 6] & 0xFF;
						// With bNrInPins = 2 the source IDs sit at offsets 7 and 8,
						// ExtensionOffset is 8, and the channel count is read at 9, the config at
						// 10 to 13, channel names at 14, controls at 15 and the string index at
						// 16. Extension units are only reported, not stored.
						int ExtensionOffset = bNrInPins + 6;
						int[] bSource = new int[bNrInPins];

						for(int SourceNumber = 0; SourceNumber < bNrInPins; SourceNumber++)
						{
							int SourceIndex = Index + 7 + SourceNumber;
							int Source =  Buffer[SourceIndex] & 0xFF;
							bSource[SourceNumber] = Source;
						}

						int bNrChannels = Buffer[Index + ExtensionOffset + 1] & 0xFF;
						int bmChannelConfig2 =  (Buffer[Index + ExtensionOffset + 2] & 0xFF) |
												(Buffer[Index + ExtensionOffset + 3] & 0xFF) << 8 |
												(Buffer[Index + ExtensionOffset + 4] & 0xFF) << 16 |
												(Buffer[Index + ExtensionOffset + 5] & 0xFF) << 24;

						int iChannelNames = Buffer[Index + ExtensionOffset + 6] & 0xFF;
						int Bmcontrols = Buffer[Index + ExtensionOffset + 7] & 0xFF;
						int iExtension = Buffer[Index + ExtensionOffset + 8] & 0xFF;

						Text.append("Extension Unit Descriptor:\n");
						Text.append(String.format("Unit ID :  %d\n", bExtensionUnitID));
						Text.append("ExtensionCode : ").append(wExtensionCode).append('\n');
						Text.append("SourceIDs : ").append(Arrays.toString(bSource)).append('\n');
						Text.append("Channels : ").append(bNrChannels).append('\n');
						Text.append("ChannelConfig : ").append(bmChannelConfig2).append('\n');
						Text.append("IChannelNames : ").append(iChannelNames).append('\n');
						Text.append("Controls : ").append(Bmcontrols).append('\n');
						Text.append("IExtension : ").append(iExtension).append('\n');
						Text.append('\n');

						break;

					case 10:
						// Each clock source is stored and compared by CompareClockSource with the
						// current choice, so after the walk AudioClockSource is the one that won
						// every comparison.
						int bClockID = Buffer[Index + 3] & 0xFF;
						int UsbClockAttributes = Buffer[Index + 4] & 0xFF;
						int UsbClockControls = Buffer[Index + 5] & 0xFF;
						int UsbAssocTerminal = Buffer[Index + 6] & 0xFF;
						int UsbIClockSource = Buffer[Index + 7] & 0xFF;

						ClockSource ClockSource = new ClockSource();

						ClockSource.ClockID = bClockID;
						ClockSource.Attributes = UsbClockAttributes;
						ClockSource.Controls = UsbClockControls;
						ClockSource.AssocTerminal = UsbAssocTerminal;
						ClockSource.IClockSource = UsbIClockSource;

						if(ClockSourceList != null)
						{
							ClockSourceList.add(ClockSource);
						}

						AudioClockSource = CompareClockSource(ClockSource, AudioClockSource);

						Text.append("Clock Source Descriptor:\n");
						Text.append(String.format("  Clock ID: %d\n", bClockID));
						Text.append("  Attributes: ").append(UsbClockAttributes).append("\n\n");
						Text.append("    - Frequency Accuracy: ");

						switch(UsbClockAttributes & 0x03)
						{
							case 0x00:
								Text.append("Low\n");
								break;

							case 0x01:
								Text.append("Medium\n");
								break;

							case 0x02:
								Text.append("High\n");
								break;

							case 0x03:
								Text.append("Very High\n");
								break;

							default:
								Text.append("Unknown\n");
								break;
						}

						Text.append("    - Clock Types:\n");
						Text.append(String.format("      - External: %s\n", (UsbClockAttributes & 0x4) != 0 ? "Yes" : "No"));
						Text.append(String.format("      - Internal Fixed: %s\n", (UsbClockAttributes & 0x2) != 0 ? "Yes" : "No"));
						Text.append(String.format("      - Internal Variable: %s\n", (UsbClockAttributes & 0x1) != 0 ? "Yes" : "No"));
						Text.append("\n\n");
						Text.append("ClockControls: ").append(UsbClockControls).append('\n');
						Text.append("AssocTerminal: ").append(UsbAssocTerminal).append('\n');
						Text.append("IClockSource: ").append(UsbIClockSource).append('\n');
						Text.append("\n\n");
						break;

					case 11:
						// With two inputs the source IDs are at offsets 5 and 6, SandbyOffset is
						// Index + 6, controls at 7 and the string index at 8, matching a bLength
						// of 9. The Length - 7 check keeps the ID list inside the descriptor; when
						// it fails ClockSourceID stays null.
						int bClockSelectorID = Buffer[Index + 3] & 0xFF;
						int UsbClockNumber = Buffer[Index + 4] & 0xFF;
						Text.append("Clock Selector Descriptor:\n");
						Text.append(String.format("Clock ID :  %d\n", bClockSelectorID));
						Text.append("NumberOfClocks : ").append(UsbClockNumber).append('\n');

						AudioClockSelector = new ClockSelector();

						AudioClockSelector.ClockID = bClockSelectorID;

						// Length  bLength
						if(Length - 7 >= UsbClockNumber)
						{
							if(UsbClockNumber >= 1)
							{
								int[] ClockSourceID = new int[UsbClockNumber];
								int ClockIndex;

								for(ClockIndex = 0; ClockIndex < UsbClockNumber; ClockIndex++)
								{
									ClockSourceID[ClockIndex] = Buffer[Index + 5 + ClockIndex] & 0xFF;
								}

								AudioClockSelector.ClockSourceID = ClockSourceID;
							}
						}

						int SandbyOffset = (Index + 4) + UsbClockNumber;

						int SandbyControls =  Buffer[SandbyOffset + 1] & 0xFF;
						int IClockSelector = Buffer[SandbyOffset + 2] & 0xFF;

						AudioClockSelector.NumberOfClocks = UsbClockNumber;
						AudioClockSelector.Control = SandbyControls;
						AudioClockSelector.IClockSelector = IClockSelector;

						Text.append("ClockSourceID : ").append(Arrays.toString(AudioClockSelector.ClockSourceID)).append('\n');
						Text.append("ClockControl : ").append(SandbyControls).append('\n');
						Text.append("IClockSelector : ").append(IClockSelector).append('\n');

						Text.append('\n');
						break;

					default:
						break;

				}

				break;

			default:
				break;
			}

			Index += Length;
		}

		return Text.toString();
	}

	/**
	 * Opens its own short-lived connection, reads the first configuration descriptor through the
	 * Android API with the same request constants, shows the summary and closes the connection; no
	 * playback field is touched.
	 */
	private void getDeviceStatus(UsbDevice UsbDevice)
	{
		if(!UsbManager.hasPermission(UsbDevice))
		{
			return;
		}

		UsbDeviceConnection Connection = UsbManager.openDevice(UsbDevice);
		if(Connection == null)
		{
			ShowAlertMessage("USB 设备不可用", 0);
		}
		else
		{
			byte[] Buffer = new byte[LENGTH];
			Connection.controlTransfer(REQUEST_TYPE, REQUEST, REQ_VALUE, REQ_INDEX, Buffer, LENGTH, 2000);

			String Config = ParseConfigDescriptor(Buffer);
			DisplayText.setText(Config);

			Connection.close();
		}
	}

	/**
	 * Summary-only version of the descriptor walk with the same bounds rules: only interface and
	 * endpoint lines are produced and no state changes.
	 */
	private String ParseConfigDescriptor(byte[] Buffer)
	{
		StringBuilder Text = new StringBuilder();

		int Length = ((Buffer[3] & 0xFF) << 8) + (Buffer[2] & 0xFF);
		int UsbInterfaces = Buffer[5] & 0xFF;
		int bAttributes = (Buffer[7] & 0xFF);
		int MaxPower = 2 * (Buffer[8] & 0xFF);
		int Index = 9;
		int UsbInterfaceNumber;
		int NumberUsbEndpoints;
		int UsbInterfaceClass;
		int UsbDescriptorType;
		int UsbEndpointNumber;
		int UsbEndpointAddress;
		int UsbEndpointType;
		int Direction;
		int EndpointAttributes;
		int bLength;

		Text.append("Configuration Descriptor:\n");
		Text.append("Length: " + Length + " bytes\n");
		Text.append(UsbInterfaces + " Interfaces\n");
		Text.append(String.format("Attributes:%s%s%s\n",
				(bAttributes & 0x80) == 0x80 ? " BusPowered" : "",
				(bAttributes & 0x40) == 0x40 ? " SelfPowered" : "",
				(bAttributes & 0x20) == 0x20 ? " RemoteWakeup" : ""));
		Text.append("Max Power: " + MaxPower + "mA\n");

		int End = Math.min(Length, Buffer.length);

		while(Index + 1 < End)
		{
			bLength = Buffer[Index] & 0xFF;
			UsbDescriptorType = Buffer[Index + 1] & 0xFF;

			if(bLength < 2 || Index + bLength > End)
			{
				break;
			}

			switch(UsbDescriptorType)
			{
				//接口描述符
				case 4:
					UsbInterfaceNumber = Buffer[Index + 2] & 0xFF;
					NumberUsbEndpoints = Buffer[Index + 4] & 0xFF;
					UsbInterfaceClass =  Buffer[Index + 5] & 0xFF;
					Text.append(String.format("- Interface %d, %s, %d Endpoints\n", UsbInterfaceNumber, getNameForClass(UsbInterfaceClass), NumberUsbEndpoints));
					break;

				//端点描述符
				case 5:
					UsbEndpointAddress = Buffer[Index + 2] & 0xFF;
					UsbEndpointNumber = UsbEndpointAddress & 0x0F;

					Direction = UsbEndpointAddress & 0x80;

					EndpointAttributes = Buffer[Index + 3] & 0xFF;

					UsbEndpointType = EndpointAttributes & 0x03;
					Text.append(String.format("-- Endpoint %d, %s %s\n", UsbEndpointNumber, getNameForEndpointType(UsbEndpointType), getNameForDirection(Direction)));
					break;
			}

			Index += bLength;
		}

		return Text.toString();
	}

	/**
	 * Lists every attached device, then picks the first that looks like audio: device class 1, any
	 * interface of any configuration with class 1, or any interface in the default list with class
	 * 1. The pick goes into UsbDevice for onConnectClick. The connect button is enabled whenever
	 * any device is attached, even with no audio device found.
	 */
	private void UpdateDeviceList()
	{
		HashMap<String, UsbDevice> ConnectedDevices = UsbManager.getDeviceList();

		if(!ConnectedDevices.isEmpty())
		{
			UsbDevice USBAudioDevice = null;

			UsbDevice Value;

			StringBuilder Data = new StringBuilder("检测到以下设备：\n");

			for(Map.Entry<String, UsbDevice> Entry : ConnectedDevices.entrySet())
			{
				Value = Entry.getValue();

				String Key = Entry.getKey();
				Data.append(Key);
				Data.append(" Device Class = ").append(Value.getDeviceClass());
				Data.append("：");
				Data.append(Value);
				Data.append("\n\n");

				Data.append("\n\n");
			}

			DeviceText.setText(Data.toString());

			Data = new StringBuilder("USB AUDIO 设备信息：\n");

			int USB_CLASS_AUDIO = 1;

			//查询一个设备有没有音频设备，音频是一种独立设备，要不其它类型（视频、存储、通讯等）穿插在同一个设备里一般是复合模式或者带扩展功能。
			for(UsbDevice UsbDevice: ConnectedDevices.values())
			{
				if(UsbDevice == null)
				{
					continue;
				}

				int DeviceClass = UsbDevice.getDeviceClass();

				if(DeviceClass == USB_CLASS_AUDIO)
				{
					USBAudioDevice = UsbDevice;

					break;
				}

				if(DeviceClass == USB_CLASS_AUDIO && UsbDevice.getDeviceSubclass() == 1)
				{
					USBAudioDevice = UsbDevice;

					break;
				}

				// This local Count hides the transfer counter field of the same name; here it only
				// holds a configuration or interface count.
				int Count;

				Count = UsbDevice.getConfigurationCount();
				if(Count > 0)
				{
					//检查各配置下的接口类型
					for(int Index = 0; Index < Count; Index++)
					{
						UsbConfiguration UsbConfiguration = UsbDevice.getConfiguration(Index);

						int InterfaceCount = UsbConfiguration.getInterfaceCount();

						for(int InterfaceIndex = 0; InterfaceIndex < InterfaceCount; InterfaceIndex++)
						{
							UsbInterface UsbInterface = UsbConfiguration.getInterface(InterfaceIndex);

							DeviceClass = UsbInterface.getInterfaceClass();

							// break leaves only the interface loop; the remaining configurations
							// are still scanned, and the check after both scans ends the device
							// loop once a match is stored.
							if(DeviceClass == USB_CLASS_AUDIO)
							{
								USBAudioDevice = UsbDevice;

								break;
							}
							else
							{
								if(DeviceClass == USB_CLASS_AUDIO && UsbInterface.getInterfaceSubclass() == 1)
								{
									USBAudioDevice = UsbDevice;

									break;
								}
							}
						}
					}
				}

				Count = UsbDevice.getInterfaceCount();
				if(Count>0)
				{
					for(int Index = 0; Index < Count; Index++)
					{
						UsbInterface UsbInterface = UsbDevice.getInterface(Index);

						DeviceClass = UsbInterface.getInterfaceClass();

						if(DeviceClass == USB_CLASS_AUDIO)
						{
							USBAudioDevice = UsbDevice;

							break;
						}
						else
						{
							if(DeviceClass == USB_CLASS_AUDIO && UsbInterface.getInterfaceSubclass() == 1)
							{
								USBAudioDevice = UsbDevice;

								break;
							}
						}
					}
				}

				if(USBAudioDevice != null)
				{
					break;
				}
			}

			if(USBAudioDevice != null)
			{
				UsbDevice = USBAudioDevice;

				Data.append(ReadUsbDevice(UsbDevice));
			}
			else
			{
				Data.append("找不到 USB AUDIO 设备");
			}

			Data.append("\n\n");

			DisplayText.setText(Data.toString());

			ConnectButton.setEnabled(true);
		}
		else
		{
			DisplayText.setText("当前未连接任何 USB 设备");

			ConnectButton.setEnabled(false);
		}
	}

	/**
	 * Formats the class, subclass and protocol of the device and of each interface returned by
	 * getInterface, with each endpoint's number, type and direction.
	 */
	private String ReadUsbDevice(UsbDevice UsbDevice)
	{
		StringBuilder Display = new StringBuilder();

		int UsbDeviceClass, UsbDeviceSubClass, UsbDeviceProtocol;

		//获取设备的类信息
		UsbDeviceClass = UsbDevice.getDeviceClass();
		UsbDeviceSubClass = UsbDevice.getDeviceSubclass();
		UsbDeviceProtocol = UsbDevice.getDeviceProtocol();

		Display.append("Device Name: " + UsbDevice.getDeviceName() + "\n");
		Display.append(
			String.format("Device Class: %s -> Subclass: 0x%02x -> Protocol: 0x%02x\n",
			getNameForClass(UsbDeviceClass), UsbDeviceSubClass, UsbDeviceProtocol));

		for(int InterfaceIndex = 0; InterfaceIndex < UsbDevice.getInterfaceCount(); InterfaceIndex++)
		{
			UsbInterface UsbInterface = UsbDevice.getInterface(InterfaceIndex);
			Display.append(
				String.format("+--Interface %d Class: %s -> Subclass: 0x%02x -> Protocol: 0x%02x\n",
					UsbInterface.getId(),
					getNameForClass(UsbInterface.getInterfaceClass()),
					UsbInterface.getInterfaceSubclass(),
					UsbInterface.getInterfaceProtocol()));

			for(int EndpointIndex = 0; EndpointIndex < UsbInterface.getEndpointCount(); EndpointIndex++)
			{
				UsbEndpoint UsbEndpoint = UsbInterface.getEndpoint(EndpointIndex);
				Display.append(
					String.format("  +---Endpoint %d: %s %s\n",
						UsbEndpoint.getEndpointNumber(),
						getNameForEndpointType(UsbEndpoint.getType()),
						getNameForDirection(UsbEndpoint.getDirection())));
			}
		}

		return Display.toString();
	}

	/**
	 * Names used in the device reports; application- and vendor-specific classes and unknown codes
	 * show their hex value.
	 */
	private String getNameForClass(int Type)
	{
		switch(Type)
		{
		case UsbConstants.USB_CLASS_APP_SPEC:
		{
			return String.format("Application Specific 0x%02x", Type);
		}

		case UsbConstants.USB_CLASS_AUDIO:
		{
			return "Audio";
		}

		case UsbConstants.USB_CLASS_CDC_DATA:
		{
			return "CDC Control";
		}

		case UsbConstants.USB_CLASS_COMM:
		{
			return "Communications";
		}

		case UsbConstants.USB_CLASS_CONTENT_SEC:
		{
			return "Content Security";
		}

		case UsbConstants.USB_CLASS_CSCID:
		{
			return "Content Smart Card";
		}

		case UsbConstants.USB_CLASS_HID:
		{
			return "Human Interface Device";
		}

		case UsbConstants.USB_CLASS_HUB:
		{
			return "Hub";
		}

		case UsbConstants.USB_CLASS_MASS_STORAGE:
		{
			return "Mass Storage";
		}

		case UsbConstants.USB_CLASS_MISC:
		{
			return "Wireless Miscellaneous";
		}

		case UsbConstants.USB_CLASS_PER_INTERFACE:
		{
			return "(Defined Per Interface)";
		}

		case UsbConstants.USB_CLASS_PHYSICA:
		{
			return "Physical";
		}

		case UsbConstants.USB_CLASS_PRINTER:
		{
			return "Printer";
		}

		case UsbConstants.USB_CLASS_STILL_IMAGE:
		{
			return "Still Image";
		}

		case UsbConstants.USB_CLASS_VENDOR_SPEC:
		{
			return String.format("Vendor Specific 0x%02x", Type);
		}

		case UsbConstants.USB_CLASS_VIDEO:
		{
			return "Video";
		}

		case UsbConstants.USB_CLASS_WIRELESS_CONTROLLER:
		{
			return "Wireless Controller";
		}

		default:
		{
			return String.format("0x%02x", Type);
		}
		}
	}

	private String getNameForEndpointType(int Type)
	{
		switch(Type)
		{
			case UsbConstants.USB_ENDPOINT_XFER_BULK:
			{
				return "Bulk";
			}

			case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
			{
				return "Control";
			}

			case UsbConstants.USB_ENDPOINT_XFER_INT:
			{
				return "Interrupt";
			}

			case UsbConstants.USB_ENDPOINT_XFER_ISOC:
			{
				return "Isochronous";
			}

			default:
			{
				return "Unknown Type";
			}
		}
	}

	/**
	 * Direction is compared with USB_DIR_IN (0x80) and USB_DIR_OUT (0), so callers may pass
	 * UsbEndpoint.getDirection() or an endpoint address masked with 0x80.
	 */
	private String getNameForDirection(int Direction)
	{
		switch(Direction)
		{
			case UsbConstants.USB_DIR_IN:
			{
				return "IN";
			}

			case UsbConstants.USB_DIR_OUT:
			{
				return "OUT";
			}

			default:
			{
				return "Unknown Direction";
			}
		}
	}
}
