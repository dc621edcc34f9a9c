/*
 * Drives a USB Audio Class 2.0 output device on Android. It finds a device with audio-class
 * interfaces, gets permission, and opens it through the USB wrapper classes. It then parses the
 * configuration descriptor into clock sources, terminals, feature units and streaming alternate
 * settings, and streams PCM or DSD data with isochronous transfers. Callers go SearchDevice,
 * ConnectDevice (which reaches CheckDevice directly or through the permission broadcast),
 * InitPlayback, Play, repeated Write, then Stop or DisconnectDevice. Write fills a CircularBuffer,
 * a playback thread refills a ring of ten transfers from it, and a second thread pumps libusb
 * events so the native layer can call TransferCallback and TransferCallbackForUACFeedback.
 * PlayState, the exit flags and the thread fields are shared across these threads.
 */
package USB.Audio;

import USB.ConfigurationDescriptor;
import USB.Constants;
import USB.Context;
import USB.Device;
import USB.DeviceDescriptor;
import USB.EndpointDescriptor;
import USB.Interface;
import USB.InterfaceDescriptor;
import USB.LibusbException;
import USB.Transfer;

import Util.Utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Process;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USBAudioManager
{
    private final Object Lock=new Object();
    /**
     * Status codes returned by the public API: Write returns SUCCESS or ERROR_DEAD_OBJECT, and
     * SetVolume and InitSampleRate treat any AudioUtils result below SUCCESS as a failure.
     */
    public static final int SUCCESS=0;
    public static final int ERROR=-1;
    public static final int ERROR_BAD_VALUE=-2;
    public static final int ERROR_INVALID_OPERATION=-3;
    public static final int ERROR_DEAD_OBJECT=-6;
    public static final int ERROR_WOULD_BLOCK=-7;
    /**
     * STATE_INITIALIZED is set only at the very end of a successful InitPlayback. InitPlayback
     * clears it at its start, and Stop and DisconnectDevice clear it too. Play and Pause throw
     * IllegalStateException unless it is set.
     */
    public static final int STATE_UNINITIALIZED=0;
    public static final int STATE_INITIALIZED=1;
    private int State=STATE_UNINITIALIZED;
    public static final int PLAYSTATE_STOPPED=1;
    public static final int PLAYSTATE_PAUSED=2;
    public static final int PLAYSTATE_PLAYING=3;
    /**
     * Volatile because the playback and event threads poll it in their loops while Play, Pause and
     * Stop change it from the caller's thread. PAUSED keeps the transfer ring running, but
     * FillNextTransfer then queues silence instead of buffered audio.
     */
    private volatile int PlayState=PLAYSTATE_STOPPED;

    //是否在释放接口前将接口的设备配置设置为主配置
    public boolean ResetInterfaceAlternateSetting=true;

    /**
     * Listener callbacks are fired only through the CallbackOn* wrappers, which turn any exception
     * thrown by the listener into a short toast. OnFoundDevice can run on the search thread,
     * OnConnectedDevice on the broadcast receiver or ConnectDevice caller, and OnDisconnectDevice
     * from CloseDevice only when something was actually closed.
     */
    public static interface OnDeviceConnectListener
    {
        void OnFoundDevice();
        void OnConnectedDevice();
        void OnDisconnectDevice();
    }

    /**
     * The same action string is used both for the PendingIntent that requestPermission fires and
     * for the IntentFilter registered in Init, so the two must stay identical for UsbReceiver to
     * see the permission result.
     */
    public static final String ACTION_USB_PERMISSION="ACTION_USB_PERMISSION";
    private static final int PendingIntentFlags=0x02000000;

    /**
     * Single shared instance handed out by GetUSBAudioManager and cleared again by Release.
     */
    private static USBAudioManager Self;
    private String Manufacturer;
    private String Product;
    private String SerialNumber;
    private String DeviceInfoLog,FormatInfoLog;
    /**
     * libusb speed code read from Device.GetDeviceSpeed in CheckDevice. InitPlayback treats 2 as
     * 1000 packets per second and anything else as 8000, and it uses the high-speed feedback rate
     * only for 3. The default of 3 holds until a device is opened.
     */
    private int DeviceSpeed=3;
    private UsbManager UsbManager;
    private PendingIntent PermissionIntent;
    private UsbDevice UsbDevice;
    private UsbDeviceConnection UsbDeviceConnection;
    /**
     * libusb context created anew in each CheckDevice. Device is opened on it, and the
     * HandleEvents calls in the event thread and in the transfer-freeing loops pump it.
     */
    private Context Context;
    private android.content.Context ApplicationContext;
    private Device Device;
    //音频控制接口的接口编号
    private int AudioControlInterfaceNumber=0;
    /**
     * -1 means no streaming interface is selected or claimed. SetAudioOutputDescriptor sets it
     * from the chosen descriptor, and ReleaseInterface releases it only when it is 0 or more.
     */
    private int AudioInterfaceNumber=-1;
    private int AudioAlternateSetting=0;
    /**
     * Endpoint geometry for the chosen alternate setting. InitPlayback derives the Current*,
     * MaxFrameSize and FrameBytes values from the sample rate and format, for example 6 frames of
     * 8 bytes giving a 48-byte packet, and ReleaseInterface resets them.
     */
    private int AudioEndpointAddress=-1,AudioEndpointNumber=-1,AudioEndpointMaxPacketSize=1024,AudioEndpointCurrentPacketSize,AudioEndpointCurrentFrameSize,AudioEndpointCurrentFrameBytes,AudioEndpointMaxFrameSize,AudioEndpointPacketsPerSecond;
    private int AudioEndpointCurrentExtraPacketSize;
    private final int IsochronousTransfers_FullSpeed_MaxPacketSize=1023;
    private final int IsochronousTransfers_HighSpeed_MaxPacketSize=1024;
    /**
     * Descriptor-derived tables: ParseConfigDescriptorForAudio fills the clock, terminal and
     * feature-unit lists and CheckDevice fills the output descriptors. All are cleared at the
     * start of each CheckDevice, so they always describe the most recently opened device.
     */
    private ArrayList<AudioOutputDescriptor> AudioOutputDescriptorList=new ArrayList<>();
    private ArrayList<ClockSource> ClockSourceList=new ArrayList<>();
    private ArrayList<InputTerminal> InputTerminalList=new ArrayList<>();
    private ArrayList<OutputTerminal> OutputTerminalList=new ArrayList<>();
    private ArrayList<FeatureUnit> FeatureUnitList=new ArrayList<>();
    private ClockSource AudioClockSource;
    private ClockSelector AudioClockSelector;
    private InputTerminal AudioTerminal;
    private OutputTerminal AudioOutputTerminal;
    private FeatureUnit AudioFeatureUnit;
    /**
     * Once a volume-and-mute feature unit is found, SetParams does not search for it again.
     * CheckDevice and DisconnectDevice clear both fields.
     */
    private boolean HasAudioVolumeAndMuteFeatureUnit;
    private FeatureUnit AudioVolumeAndMuteFeatureUnit;
    /**
     * Defaults to the single rate 48000 with matching bounds. SetParams treats a null array or one
     * of length 1 as not yet queried and asks the clock source for the real list.
     */
    private int[] SupportedSampleRates=new int[]{48000};
    private int MinSupportedSampleRate=48000;
    private int MaxSupportedSampleRate=48000;
    private int SampleRate;
    /**
     * Read by SetVolume as index 0 for the minimum and index 2 for the step. SetParams replaces it
     * with the range read from the feature unit when that read returns non-null.
     */
    private int[] AudioVolumeRange=new int[]{0x8100,0,0x100};
    /**
     * Selects the playback loop in AudioPlaybackRunnable: 16 runs the explicit-feedback task, 32
     * the implicit-feedback task, and anything else the synchronous task. SetParams sets it to 0,
     * and InitPlayback sets up a feedback transfer only for 16.
     */
    private int AudioEndPointUsageType=0;
    /**
     * Alternate setting chosen by SetParams. Its feedback fields drive InitPlayback's feedback
     * setup and ReleaseInterface's restore, and ReleaseInterface sets it back to null.
     */
    private AudioOutputDescriptor CurrentAudioOutputDescriptor;
    /**
     * True from a successful InitPlayback, while the playback thread is not running, until the
     * next Play. Play starts the event and playback threads only when it is set, so a second Play
     * after Pause just flips PlayState.
     */
    private boolean PlaybackPrepare=false;
    private final int MicroFrame=8;
    private final int HighSpeedTransferFramePerSeconds=8000;
    //每次传输的Iso包数
    private final int NumberOfIsoPackets=8;
    //传输数量
    private final int NumberOfTransfer=10;
    //传输数据缓冲区
    private byte[][] TransferBuffer;
    //静音数据
    private byte[] SilentData;
    /**
     * Ring of NumberOfTransfer isochronous transfers, each of NumberOfIsoPackets packets,
     * allocated by CreateTransfer. Slot i always uses TransferBuffer[i].
     */
    private Transfer[] Transfers;
    /**
     * Single-packet IN transfer on the feedback endpoint, allocated in InitPlayback only for usage
     * type 16. TransferCallbackForUACFeedback resubmits it after each completion.
     */
    private Transfer FeedbackTransfer;
    private int AudioDataBufferBlock; //播放缓冲数据块大小
    private int AudioFormat; // 播放格式
    private CircularBuffer AudioDataBuffer;// 播放总缓冲数据区
    /**
     * Event-pump thread. Its runnable sets the field to null in its finally block, which the Stop
     * method waits for.
     */
    private Thread HandleEventThread;
    /**
     * True between Play and the first Write that buffers at least MinimumBufferSize bytes. The
     * playback thread spins until it turns false, so no transfer is submitted before real audio is
     * queued.
     */
    private volatile boolean WaitPlaybackBegin;
    /**
     * Set by InitPlayback to one AudioDataBufferBlock, so the first Write that brings the buffer
     * to one full transfer starts playback.
     */
    private int MinimumBufferSize;

    /**
     * Runs SearchDevice_ off the caller's thread. The exit flag and thread field it resets in
     * finally are what StopSearchUSBAudioDeviceThread waits on.
     */
    private class SearchAudioDeviceRunnable implements Runnable
    {
        @Override
        public void run()
        {
            SearchUSBAudioDeviceThreadExit=false;
            // The Java priority is raised to maximum while the Linux thread priority is set back
            // to the default level.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            try
            {
                SearchDevice_();
            }
            catch (Exception E)
            {
                Utils.showAlertMessage(E);
            }
            finally
            {
                // Reset even after an exception, so StopSearchUSBAudioDeviceThread's wait loop
                // always ends.
                SearchUSBAudioDeviceThreadExit=true;
                SearchUSBAudioDeviceThread=null;
            }
        }
    };

    private boolean SearchUSBAudioDeviceThreadExit=true;
    private SearchAudioDeviceRunnable SearchAudioDeviceRunnable=new SearchAudioDeviceRunnable();
    private Thread SearchUSBAudioDeviceThread;

    private OnDeviceConnectListener OnDeviceConnectListener;

    //处理USB事件，调用本地库的HandleEvents()处理USB事件
    private class HandleEventRunnable implements Runnable
    {
        @Override
        public void run()
        {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            try
            {
                HandleEventThreadExit=false;
                // Loops until stopped or playback ends. HandleEvents drives libusb, which invokes
                // TransferCallback and TransferCallbackForUACFeedback on this thread.
                while(!HandleEventThreadExit&&PlayState!=PLAYSTATE_STOPPED)
                {
                    int Temp=Transfer.HandleEvents(Context);
                    // A negative result keeps looping. A non-negative result ends the thread once
                    // playback is stopped or the playback thread has exited, so events keep being
                    // pumped while cancelled transfers are still outstanding.
                    if (Temp>=0&&(PlayState==PLAYSTATE_STOPPED||AudioPlaybackThreadExit))
                    {
                        return;
                    }
                }
            }
            catch (Exception E)
            {
                Utils.showAlertMessage(E);
            }
            finally
            {
                HandleEventThreadExit=true;
                HandleEventThread=null;
            }
        }
    };
    private boolean HandleEventThreadExit = true;
    private HandleEventRunnable HandleEventRunnable=new HandleEventRunnable();

    /**
     * Playback thread body: it waits for the first Write to buffer enough data, then runs one of
     * the three transfer loops chosen by AudioEndPointUsageType until it is told to exit.
     */
    private class AudioPlaybackRunnable implements Runnable
    {
        @Override
        public void run()
        {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            try
            {
                AudioPlaybackThreadExit=false;
                // Busy-spin while WaitPlaybackBegin is true. Write clears it after buffering
                // MinimumBufferSize bytes, and AudioPlaybackThreadExit lets Stop break the wait.
                while(true && WaitPlaybackBegin)
                {
                    if (AudioPlaybackThreadExit)
                        break;
                }
                // 16 uses the explicit feedback endpoint, 32 sizes each transfer from the previous
                // transfer's actual length, and all other values use fixed-size transfers.
                switch (AudioEndPointUsageType)
                {
                    case 16:
                        AsyncPlaybackTask();
                        break;
                    case 32:
                        AsyncImplicitFeedbackPlaybackTask();
                        break;
                    default:
                        SyncPlaybackTask();
                        break;
                }
            }
            catch (Exception E)
            {
                Utils.showAlertMessage(E);
            }
            finally
            {
                AudioPlaybackThreadExit=true;
                AudioPlaybackThread=null;
            }
        }
    };
    /**
     * True whenever no playback thread is running. StartAudioPlaybackThread clears it, and
     * TransferCallback sets it on a transfer error, which also makes Write return
     * ERROR_DEAD_OBJECT.
     */
    private volatile boolean AudioPlaybackThreadExit = true;
    private AudioPlaybackRunnable AudioPlaybackRunnable=new AudioPlaybackRunnable();
    private Thread AudioPlaybackThread;

    //反馈数据
    private Feedback Feedback;

    /**
     * Keeps only the application context so the instance can outlive an Activity. Init registers
     * the permission receiver and the native callbacks, so each extra instance registers them
     * again; GetUSBAudioManager keeps a single one.
     */
    public USBAudioManager(android.content.Context Context)
    {
        ApplicationContext=Context.getApplicationContext();
        Init();
    }

    /**
     * Rejects a rate outside the min/max bounds before scanning the list, then needs an exact
     * match. With the default list, 44100 fails the range check and 48000 passes. It returns false
     * after Release, which sets the list to null.
     */
    public boolean IsSupportedSampleRate(int SampleRate)
    {
        if (SupportedSampleRates==null)
        {
            return false;
        }
        if (SampleRate<MinSupportedSampleRate||SampleRate>MaxSupportedSampleRate)
        {
            return false;
        }
        for(int Index=0;Index<SupportedSampleRates.length;Index++)
        {
            if (SupportedSampleRates[Index]==SampleRate)
                return true;
        }
        return false;
    }

    /*
     * 获取设备使用的采样率
     */
    public int GetSampleRate()
    {
        // Rate confirmed by InitSampleRate. It is 0 after ReleaseInterface, Stop or
        // DisconnectDevice.
        return SampleRate;
    }
    /*
     * 获取设备配置信息日志
     */
    public String GetDeviceInfoLog()
    {
        // Built by CheckDevice from the parsed configuration, the format listing and the string
        // descriptors. It is null after DisconnectDevice.
        return DeviceInfoLog;
    }

    /*
     * 获取选中的音频格式日志
     */
    public String GetFormatInfoLog()
    {
        // Built by SetParams for the alternate setting actually selected. It is null after
        // DisconnectDevice.
        return FormatInfoLog;
    }
    /*
     * 获取此类的实例对象，要确保所有活动、后台服务或应用程序范围的类只有一个此类的实例
     * */
    public static USBAudioManager GetUSBAudioManager(android.content.Context Context)
    {
        // Lazily creates the instance. With a null Context, it returns the existing instance or
        // null when none exists yet.
        if (Self==null&&Context!=null)
        {
            synchronized (USBAudioManager.class)
            {
                Self=new USBAudioManager(Context);
            }
        }
        return Self;
    }

    private void ShowAlertMessage(String Message,int Duration)
    {
        Utils.showAlertMessage(Message,Duration);
    }
    /**
     * Only one listener is held, and a later call replaces it.
     */
    public void SetOnDeviceConnectListener(OnDeviceConnectListener OnDeviceConnectListener)
    {
        this.OnDeviceConnectListener=OnDeviceConnectListener;
    }
    /**
     * The three wrappers differ only in which listener method they invoke. Each is a no-op without
     * a listener.
     */
    private void CallbackOnFoundDevice()
    {
        try
        {
            if (OnDeviceConnectListener!=null)
            {
                OnDeviceConnectListener.OnFoundDevice();
            }

        }
        catch (Exception E)
        {
            ShowAlertMessage(E.toString(),Toast.LENGTH_SHORT);
        }
    }
    private void CallbackOnConnectedDevice()
    {
       try
        {
            if (OnDeviceConnectListener!=null)
            {
                OnDeviceConnectListener.OnConnectedDevice();
            }
        }
        catch (Exception E)
        {
           ShowAlertMessage(E.toString(),Toast.LENGTH_SHORT);
       }
    }
    private void CallbackOnDisconnectDevice()
    {
        try
        {
            if (OnDeviceConnectListener!=null)
            {
                OnDeviceConnectListener.OnDisconnectDevice();
            }
        }
        catch (Exception E)
        {
            ShowAlertMessage(E.toString(),Toast.LENGTH_SHORT);
        }
    }
    /**
     * Wires the native callbacks and permission plumbing. Any failure is shown as a toast and
     * leaves the matching fields null, and ConnectDevice then depends on UsbManager and
     * PermissionIntent being set.
     */
    private void Init()
    {
        try
        {
            // The native side is given this object plus a class path and method names. The strings
            // match this class's package path and the two callback methods below, so they must
            // stay in step with them.
            Transfer.SetTransferCallback(this,"USB/Audio/USBAudioManager","TransferCallback");
            Transfer.SetTransferCallbackForUACFeedback(this,"USB/Audio/USBAudioManager","TransferCallbackForUACFeedback");
            UsbManager=(UsbManager)ApplicationContext.getSystemService(android.content.Context.USB_SERVICE);
            // Broadcast PendingIntent carrying ACTION_USB_PERMISSION, handed to
            // UsbManager.requestPermission in ConnectDevice.
            PermissionIntent=PendingIntent.getBroadcast(ApplicationContext,0,new Intent(ACTION_USB_PERMISSION),PendingIntentFlags);
            IntentFilter IntentFilter=new IntentFilter(ACTION_USB_PERMISSION);
            ApplicationContext.registerReceiver(UsbReceiver,IntentFilter);
        }
        catch (Exception E)
        {
            ShowAlertMessage(E.toString(),Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handles the system's answer to requestPermission. On a grant it opens the device with
     * CheckDevice and reports success through OnConnectedDevice. A denial or a parse error only
     * shows a toast.
     */
    private final BroadcastReceiver UsbReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(android.content.Context context, Intent intent)
        {
            try
            {
                String Action=intent.getAction();
                if (ACTION_USB_PERMISSION.equals(Action))
                {
                    // The device is taken from the broadcast when present. Otherwise the device
                    // found earlier by the search is kept, and without either the broadcast is
                    // ignored.
                    UsbDevice Device=intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (Device==null)
                    {
                        ShowAlertMessage("获取权限广播中找不到 USB 设备",Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        UsbDevice=Device;
                    }
                    if (UsbDevice==null)
                    {
                        return;
                    }
                    else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    {
                        // CheckDevice opens and parses the device. OnConnectedDevice fires only if
                        // that whole sequence returned true.
                        if (CheckDevice(UsbDevice))
                        {
                            CallbackOnConnectedDevice();
                        }
                    }
                    else
                    {
                        ShowAlertMessage("设备访问权限被拒绝："+UsbDevice,Toast.LENGTH_SHORT);
                    }
                }
            }
            catch (Exception E)
            {
                ShowAlertMessage("解析设备时出错：\n"+E.toString(),Toast.LENGTH_SHORT);
            }
        }
    };

    /*
       释放资源
     */
    public void Release()
    {
        // Tears down the device, unregisters the receiver and drops the singleton, so later use
        // needs a fresh GetUSBAudioManager call. Exceptions, including from an
        // already-unregistered receiver, are swallowed.
        try
        {
            CloseDevice();
            if (PermissionIntent!=null)
            {
                try
                {
                    if (ApplicationContext!=null)
                    {
                        ApplicationContext.unregisterReceiver(UsbReceiver);
                    }
                }
                catch (Exception E)
                {

                }
                PermissionIntent=null;
            }
            SupportedSampleRates=null;
            OnDeviceConnectListener=null;
            UsbManager=null;
            ApplicationContext=null;
            // Clearing the static reference makes the next GetUSBAudioManager build a new instance
            // with a new receiver registration.
            Self=null;
        }
        catch (Exception E)
        {

        }
    }
    //释放额外所有占用资源以便再次播放
    public void ReleasePlaybackTask_()
    {
        // Stops the playback thread before the event thread so the event loop can still complete
        // transfers while playback winds down. AudioDataBuffer must already exist, which
        // InitPlayback ensures.
        StopAudioPlaybackThread();
        StopHandleEventThread();
        ReleaseInterface();
        AudioDataBuffer.release();
    }
    //释放接口
    private void ReleaseInterface()
    {
        try
        {
            // Does nothing without an open device. With one it restores the stream and feedback
            // interfaces, releases the claimed stream interface and resets the endpoint fields.
            if (Device!=null)
            {
                if (CurrentAudioOutputDescriptor!=null)
                {
                    // When the public flag is set, the stream interface is switched back through
                    // AudioUtils.SetInterface with false before it is released.
                    if (this.ResetInterfaceAlternateSetting)
                    {
                        int SetInterfaceFalseResult=AudioUtils.SetInterface(Device,CurrentAudioOutputDescriptor,false);
                        if (SetInterfaceFalseResult!=0)
                        {
                            ShowAlertMessage("SetInterfaceFalseResult: "+SetInterfaceFalseResult,Toast.LENGTH_SHORT);
                        }
                    }
                    //恢复反馈接口
                    if(CurrentAudioOutputDescriptor.FeedbackAlternateSettingSet!=-1)
                    {
                        // Only a feedback interface that InitPlayback actually switched, recorded
                        // in FeedbackAlternateSettingSet, is returned to alternate setting 0 and
                        // released. On success the marker goes back to -1.
                        if (CurrentAudioOutputDescriptor.NeedSetUpFeedback())
                        {
                            int ReleaseFeedbackInterfaceResult=AudioUtils.SetInterfaceAlternateSetting(Device,CurrentAudioOutputDescriptor.FeedbackInterfaceNumber,0,true);
                            if (ReleaseFeedbackInterfaceResult!=0)
                            {
                                ShowAlertMessage("SetFeedbackInterfaceFalseResult: "+ReleaseFeedbackInterfaceResult,Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                CurrentAudioOutputDescriptor.FeedbackAlternateSettingSet=-1;
                            }
                            AudioUtils.ReleaseInterface(Device,CurrentAudioOutputDescriptor.FeedbackInterfaceNumber, true);
                        }
                    }
                    // Cleared so a second ReleaseInterface call does not reset the same interfaces
                    // again.
                    CurrentAudioOutputDescriptor=null;
                }
                // Only a claimed interface (0 or more) is released. A non-zero libusb result is
                // reported but the number is still reset.
                if (AudioInterfaceNumber>=0)
                {
                    int SetInterfaceResult=Device.ReleaseInterface(AudioInterfaceNumber);
                    if (SetInterfaceResult!=0)
                    {
                        ShowAlertMessage("ReleaseInterfaceResult: "+SetInterfaceResult,Toast.LENGTH_SHORT);
                    }
                    AudioInterfaceNumber=-1;
                }
                // These resets run whenever a device is open, even if no descriptor was selected,
                // so the next InitPlayback starts from the defaults.
                SampleRate=0;
                AudioInterfaceNumber=-1;
                AudioAlternateSetting=0;
                AudioEndpointAddress=-1;
                AudioEndpointNumber=-1;
                AudioEndpointMaxPacketSize=1024;
                AudioEndpointCurrentPacketSize=0;
                AudioEndpointCurrentExtraPacketSize=0;
            }
        }
        catch (Exception E)
        {
            Utils.showAlertMessage("释放接口时出错：\n"+E.toString());
        }
    }
    //关闭设备
    private void CloseDevice()
    {
        try
        {
            // Releases interfaces before closing the native Device, then closes the Android
            // connection. Close records whether either was open, so OnDisconnectDevice fires only
            // when something was really torn down.
            boolean Close=false;
            if (Device!=null)
            {
                try
                {
                    ReleaseInterface();
                    Device.Close();
                }
                catch (Exception E)
                {
                    Utils.showAlertMessage("Close Error："+E.toString());
                }
                Device=null;
                Close=true;
            }
            if (UsbDeviceConnection!=null)
            {
                UsbDeviceConnection.close();
                UsbDeviceConnection=null;
                Close=true;
            }
            if (Close)
                CallbackOnDisconnectDevice();
        }
        catch (Exception E)
        {
            ShowAlertMessage("关闭设备错误：\n"+E.toString(),Toast.LENGTH_SHORT);
        }
    }
    /*
     * 连接 USB 设备
     */
    public void ConnectDevice()
    {
        // Opens the found device at once if permission is already held. Otherwise it asks for
        // permission, and UsbReceiver finishes the connection when the broadcast arrives.
        if (UsbDevice==null)
        {
            ShowAlertMessage("未找到 USB 音频设备",Toast.LENGTH_SHORT);
            return;
        }
        // UsbManager comes from Init. If the service lookup failed there, this call throws.
        if (UsbManager.hasPermission(UsbDevice))
        {
            if (CheckDevice(UsbDevice))
            {
                CallbackOnConnectedDevice();
            }
        }
        else
        {
            try
            {
                // The result is not available here. It comes back asynchronously as an
                // ACTION_USB_PERMISSION broadcast to UsbReceiver.
                UsbManager.requestPermission(UsbDevice,PermissionIntent);
            }
            catch (Exception E)
            {
                ShowAlertMessage("请求访问权限错误：\n"+E.toString(),Toast.LENGTH_SHORT);
            }
        }
    }
    //关闭设备
    public void DisconnectDevice()
    {
        // Returns at once when no device was found, so listeners hear nothing in that case.
        if (UsbDevice==null)
        {
            return;
        }
        try
        {
            // Flags are flipped before the threads are stopped so their loops see STOPPED and
            // leave on their own.
            PlayState=PLAYSTATE_STOPPED;
            State=STATE_UNINITIALIZED;
            StopSearchUSBAudioDeviceThread();
            StopAudioPlaybackThread();
            StopHandleEventThread();
            Manufacturer=null;
            Product=null;
            SerialNumber=null;
            DeviceInfoLog=null;
            FormatInfoLog=null;
            // Format and volume state go back to their defaults so the next device is queried
            // afresh in SetParams.
            SupportedSampleRates=new int[]{48000};
            MinSupportedSampleRate=48000;
            MaxSupportedSampleRate=48000;
            SampleRate=0;
            AudioVolumeAndMuteFeatureUnit=null;
            HasAudioVolumeAndMuteFeatureUnit=false;
            AudioControlInterfaceNumber=0;
            // Threads are already stopped, so this call pumps events itself until cancelled
            // transfers can be freed, before the device handle goes away.
            WaitFreeAllTransfer();
            // Passing false frees the feedback transfer without cancelling it and waiting for the
            // cancel to complete.
            FreeFeedbackTransfer(false);
            CloseDevice();
            UsbDevice=null;
        }
        catch (Exception E)
        {
            Utils.showAlertMessage("关闭设备连接时出错：\n"+E.toString());
        }
    }

    /**
     * Native callback for the feedback transfer. Only index 0 is accepted. A completed transfer
     * (status 0) updates the feedback rate, and the transfer is always resubmitted so feedback
     * keeps flowing for as long as playback lasts.
     */
    public void TransferCallbackForUACFeedback(int TransferStatus, int ActualLength, int TransferIndex, int Frame)
    {
        if (FeedbackTransfer==null||TransferIndex!=0)
        {
            return;
        }
        // ActualLength must be stored first because HandleFeedbackPacket uses it to pick the
        // 3-byte or 4-byte mask.
        FeedbackTransfer.ActualLength=ActualLength;
        switch(TransferStatus)
        {
            default:
            break;
            case 0:
                HandleFeedbackPacket(FeedbackTransfer,Frame);
        }
        FeedbackTransfer.CheckStatus(TransferStatus);
        // Statuses 0 and 3 are libusb's completed and cancelled codes, so only other statuses are
        // reported.
        if (TransferStatus!=0&&TransferStatus!=3&&FeedbackTransfer!=null)
        {
            ShowAlertMessage("Feedback Transfer Error: "+TransferStatus,Toast.LENGTH_SHORT);
        }
        // Resubmitted on every callback, including after an error. A submit failure is only
        // reported.
        int Result=FeedbackTransfer.SubmitTransfer();
        if (Result!=0)
        {
            ShowAlertMessage("Submit Result : "+LibusbException.ValueOf(Result), Toast.LENGTH_SHORT);
        }
    }
    /**
     * Native callback for the data transfers. It looks the slot up by index, ignoring indexes out
     * of range or a freed ring, and records the length and status that the playback loops poll.
     */
    public void TransferCallback(int TransferStatus,int ActualLength,int TransferIndex)
    {
        if (Transfers==null||TransferIndex>=Transfers.length||TransferIndex<0)
        {
            return;
        }
        Transfer Transfer=Transfers[TransferIndex];
        Transfer.ActualLength=ActualLength;
        // CheckStatus updates the slot's status fields, which the playback loops spin on.
        Transfer.CheckStatus(TransferStatus);
        if (TransferStatus!=0&&TransferStatus!=3&&Transfer!=null)
        {
            // Any status other than completed (0) or cancelled (3) stops playback. The playback
            // thread sees the exit flag and Write starts returning ERROR_DEAD_OBJECT.
            ShowAlertMessage("Transfer Error: "+TransferStatus,Toast.LENGTH_SHORT);
            AudioPlaybackThreadExit=true;
            Transfer.CancelTransfer();
        }
    }
    private void _FreeAllTransfer()
    {
        if (Transfers!=null)
        {
            for(int Index=0;Index<Transfers.length;Index++)
            {
                Transfer Transfer=Transfers[Index];
                if (Transfer!=null)
                {
                    Transfer.FreeTransfer();
                    Transfers[Index]=null;
                }
            }
            Transfers=null;
        }
    }

    /**
     * Frees every ring slot and drops the array. A slot still in flight is cancelled, and libusb
     * events are pumped on the calling thread until it can be freed. A negative HandleEvents
     * result repeats the loop, so this call blocks until each cancel completes.
     */
    private void WaitFreeAllTransfer() throws Exception
    {
        if (Transfers==null)
        {
            return;
        }
        int Temp;
        for(int Index=0;Index<Transfers.length;Index++)
        {
            Transfer Transfer=Transfers[Index];
            if (Transfer!=null)
            {
                if (!Transfer.IsFree())
                {
                    //取消后需处理 libusb 事件，直到传输可释放
                    if(!Transfer.CanFree())
                    {
                        // Cancelling alone is not enough. The transfer can be freed only after
                        // libusb has delivered the cancellation, which needs these HandleEvents
                        // calls.
                        Transfer.CancelTransfer();
                        do
                        {
                            Temp=Transfer.HandleEvents(Context);
                        }
                        while(Temp<0||!Transfer.CanFree());
                    }
                    Transfer.FreeTransfer();
                    Transfers[Index]=null;
                }
            }
        }
        Transfers=null;
    }
    /**
     * Frees the feedback transfer and clears the field. With WaitCancelCompleted true, an
     * in-flight transfer is cancelled and events are pumped until it can be freed. With false, it
     * is freed without waiting.
     */
    private void FreeFeedbackTransfer(boolean WaitCancelCompleted) throws Exception
    {
        if (FeedbackTransfer==null)
        {
            return;
        }
        if (!FeedbackTransfer.IsFree())
        {
            if(!FeedbackTransfer.CanFree()&&WaitCancelCompleted)
            {
                FeedbackTransfer.CancelTransfer();
                int Temp;
                do
                {
                    Temp=FeedbackTransfer.HandleEvents(Context);
                }
                while(Temp<0||!FeedbackTransfer.CanFree());
            }
            FeedbackTransfer.FreeTransfer();
        }
        FeedbackTransfer=null;
    }
    /**
     * Frees any old ring, then allocates NumberOfTransfer transfers of NumberOfIsoPackets packets
     * and one byte buffer per slot. With a 48-byte packet, each buffer is 48*8 = 384 bytes, ten in
     * all.
     */
    private void CreateTransfer() throws Exception
    {
        AudioDataBufferBlock = AudioEndpointCurrentPacketSize * NumberOfIsoPackets;
        // Old transfers must be released before new ones replace them, or the native transfers
        // would be orphaned.
        WaitFreeAllTransfer();
        if (Transfers==null||Transfers.length!=NumberOfTransfer)
        {
            Transfers = new Transfer[NumberOfTransfer];
        }
        for (int Index = 0; Index < Transfers.length; Index++)
        {
            Transfers[Index] = Transfer.AllocTransfer(NumberOfIsoPackets);
        }
        // Buffers are sized from AudioDataBufferBlock, matching SilentData so PrepareFillTransfers
        // can copy silence straight in.
        TransferBuffer=new byte[NumberOfTransfer][AudioDataBufferBlock];
    }
    /**
     * Gives every slot silence and binds it to the output endpoint with a 1000 timeout, each
     * packet set to the nominal packet size, so every slot can be submitted before any audio has
     * been written.
     */
    private void PrepareFillTransfers() throws Exception
    {
        if (Transfers==null||TransferBuffer==null)
        {
            return;
        }
        int PacketSize=AudioEndpointCurrentPacketSize;
        for(int Index=0;Index<NumberOfTransfer;Index++)
        {
            Transfer Transfer=Transfers[Index];//获取 Transfer 结构
            byte[] Buffer=TransferBuffer[Index];
            //拷贝静音数据
            if (SilentData!=null)
            {
                // Silence is copied only when the sizes agree. Otherwise the buffer keeps its
                // zero-initialized contents.
                if (SilentData.length==Buffer.length)
                {
                    System.arraycopy(SilentData,0,Buffer,0,SilentData.length);
                }
            }
            Device.FillIsoTransfer(Transfer,AudioEndpointAddress,Buffer,Buffer.length,NumberOfIsoPackets,Index,1000);
            Transfer.SetIsoPacketLength(PacketSize);
        }
    }
    /**
     * Points a slot at silence of BytesAvailable bytes, split evenly over NumberOfIsoPackets
     * packets. Integer division drops a remainder, for example 300 bytes gives 37-byte packets.
     */
    private void FillSilentTransfer(int TransferIndex,int BytesAvailable) throws Exception
    {
        Transfer Transfer=Transfers[TransferIndex];//获取 Transfer 结构
        byte[] Data=TransferBuffer[TransferIndex];
        if (Transfer==null||Data==null)
        {
            return;
        }
        // The exact-size case reuses the slot's own buffer and the nominal packet size.
        if (BytesAvailable==Data.length)
        {
            System.arraycopy(SilentData,0,Data,0,SilentData.length);
            Transfer.Fill(Data,Data.length,NumberOfIsoPackets);
            Transfer.SetIsoPacketLength(AudioEndpointCurrentPacketSize);
        }
        else if (BytesAvailable<Data.length)
        {
            // Shorter fills send only the first BytesAvailable bytes of the slot buffer.
            System.arraycopy(SilentData,0,Data,0,BytesAvailable);
            Transfer.Fill(Data,BytesAvailable,NumberOfIsoPackets);
            int PacketSize=BytesAvailable/NumberOfIsoPackets;
            Transfer.SetIsoPacketLength(PacketSize);
        }
        else
        {
            // Longer fills need a temporary buffer built from two copies of SilentData. The second
            // arraycopy throws if BytesAvailable exceeds twice SilentData's length.
            byte[] SilentDataTemp=new byte[BytesAvailable];
            System.arraycopy(SilentData,0,SilentDataTemp,0,SilentData.length);
            System.arraycopy(SilentData,0,SilentDataTemp,SilentData.length,BytesAvailable-SilentData.length);
            Transfer.Fill(SilentDataTemp,BytesAvailable,NumberOfIsoPackets);
            int PacketSize=BytesAvailable/NumberOfIsoPackets;
            Transfer.SetIsoPacketLength(PacketSize);
        }
    }
    //从音频缓冲区读取数据填充传输，数据不足时填充静音
    private void FillTransfer(int TransferIndex,int BytesAvailable) throws Exception
    {
        // Same three size cases as FillSilentTransfer, but it reads audio from AudioDataBuffer
        // without blocking. When readNoWait returns false, the slot falls back to silence of the
        // same size so the isochronous stream never stalls.
        Transfer Transfer=Transfers[TransferIndex];//获取 Transfer 结构
        byte[] Data=TransferBuffer[TransferIndex];
        if (Transfer==null||Data==null)
        {
            return;
        }
        if (BytesAvailable==Data.length)
        {
            // The full-block read goes straight into the slot buffer, which PrepareFillTransfers
            // already bound to the transfer.
            if (!AudioDataBuffer.readNoWait(Data))
            {
                FillSilentTransfer(TransferIndex,BytesAvailable);
                return;
            }
            Transfer.Fill(Data,Data.length,NumberOfIsoPackets);
            Transfer.SetIsoPacketLength(AudioEndpointCurrentPacketSize);
        }
        else if (BytesAvailable<Data.length)
        {
            // Partial reads take exactly BytesAvailable bytes, for example a shorter
            // implicit-feedback length.
            if (!AudioDataBuffer.readNoWait(Data,BytesAvailable))
            {
                FillSilentTransfer(TransferIndex,BytesAvailable);
                return;
            }
            Transfer.Fill(Data,BytesAvailable,NumberOfIsoPackets);
            int PacketSize=BytesAvailable/NumberOfIsoPackets;
            Transfer.SetIsoPacketLength(PacketSize);
        }
        else
        {
            // Sizes above the slot buffer allocate a fresh array on each call, so the transfer
            // then points at that array rather than at TransferBuffer.
            byte[] Buffer=new byte[BytesAvailable];
            if (!AudioDataBuffer.readNoWait(Buffer))
            {
                FillSilentTransfer(TransferIndex,BytesAvailable);
                return;
            }
            Transfer.Fill(Buffer,BytesAvailable,NumberOfIsoPackets);
            int PacketSize=BytesAvailable/NumberOfIsoPackets;
            Transfer.SetIsoPacketLength(PacketSize);
        }
    }

    /*
     * 将音乐数据写入到AudioDataBuffer里
     */
    public int Write(byte[] AudioData, int OffsetInBytes, int SizeInBytes) throws Exception
    {
        // Fails with ERROR_DEAD_OBJECT while stopped or before Play has started the playback
        // thread, and after a transfer error. Otherwise it appends to the circular buffer with the
        // blocking behaviour of CircularBuffer.write.
        if (PlayState == PLAYSTATE_STOPPED||AudioPlaybackThreadExit==true)
        {
            return ERROR_DEAD_OBJECT;
        }
        else
        {
            AudioDataBuffer.write(AudioData,OffsetInBytes,SizeInBytes);
            // The first Write that buffers at least one block loads slot 0 with real audio and
            // releases the waiting playback thread. Later writes only append.
            if (WaitPlaybackBegin&&AudioDataBuffer.getCount()>=MinimumBufferSize)
            {
                FillTransfer(0, AudioDataBufferBlock);
                WaitPlaybackBegin=false;
            }
        }
        return SUCCESS;
    }
    //填充缓冲数据
    private void FillNextTransfer(int TransferIndex, int BytesAvailable) throws Exception
    {
        // Always fills the slot after the one just completed, wrapping from the last index back to
        // 0, for example 9 to 0 with ten transfers.
        int NextTransferIndex=(TransferIndex+1)%Transfers.length;
        // Only PLAYING reads audio. PAUSED, or any other state seen here, sends silence so the
        // device keeps receiving packets.
        switch (PlayState)
        {
            case PLAYSTATE_PLAYING:
                FillTransfer(NextTransferIndex, BytesAvailable);
                break;
            default:
                FillSilentTransfer(NextTransferIndex,BytesAvailable);
                break;
        }
    }

    //更新反馈信息
    private void HandleFeedbackPacket(Transfer Transfer,long Frame)
    {
        // Turns a feedback packet into MomentaryFrequency. The raw value is masked to 24 or 28
        // bits by packet length, scaled once by a power of two to lie near NominalFrequency, and
        // accepted only within a window. A rejected value forces a rescale on the next packet.
        long FrequencyFactorReverse;
        // Packets shorter than 3 bytes are ignored and leave the previous frequency in place.
        if (Transfer.ActualLength<3) // 反馈数据错误
        {
            return;
        }
        else if(Transfer.ActualLength==4)
        {
            // A 4-byte packet keeps 28 bits of the value, and a 3-byte packet keeps 24 bits.
            FrequencyFactorReverse=Frame&0x0FFFFFFF;
        }
        else
        {
            FrequencyFactorReverse=Frame&0x00FFFFFF;
        }
        // Zero would make the scaling loop below run forever, so it is skipped.
        if(FrequencyFactorReverse==0)
        {
            return;
        }
        int SampleRateShift;
        try
        {
            // Integer.MIN_VALUE marks the shift as unknown. With NominalFrequency 0x60000 the
            // target band is 0x48000 to 0x90000, so a raw 0xC000 is doubled three times to 0x60000
            // and FrequencyShift becomes 3.
            if(Feedback.FrequencyShift==Integer.MIN_VALUE) // 初始化操作
            {
                SampleRateShift=0;
                while(FrequencyFactorReverse<Feedback.NominalFrequency-Feedback.NominalFrequency/4)
                {
                    FrequencyFactorReverse<<=1;
                    SampleRateShift++;
                }
                while(FrequencyFactorReverse>Feedback.NominalFrequency+Feedback.NominalFrequency/2)
                {
                    FrequencyFactorReverse>>=1;
                    SampleRateShift--;
                }
                // The shift found here is reused for later packets, so each one costs a single
                // shift until a value falls outside the window.
                Feedback.FrequencyShift=SampleRateShift;
            }
            else
            {
                // A positive shift scales up and a negative one scales down by the same power of
                // two found at start-up.
                if(Feedback.FrequencyShift>=0)
                {
                    FrequencyFactorReverse<<=Feedback.FrequencyShift;
                }
                else
                {
                    FrequencyFactorReverse>>=-Feedback.FrequencyShift;
                }
            }

            // 瞬时频率不在允许范围内时，重置频率变化
            if(FrequencyFactorReverse>=Feedback.NominalFrequency-Feedback.NominalFrequency/8&&
                    FrequencyFactorReverse<=Feedback.MaximumFrequency)
            {
                // The window runs from seven eighths of nominal up to MaximumFrequency. With
                // nominal 0x60000 and maximum 0x90000, 0x54000 through 0x90000 is accepted.
                Feedback.MomentaryFrequency=(int)FrequencyFactorReverse;
            }
            else
            {
                // Out-of-range values are dropped and the shift is re-derived from the next
                // packet.
                Feedback.FrequencyShift=Integer.MIN_VALUE;
            }
        }
        catch(Exception E)
        {

        }
    }

    /**
     * Returns how many frames the next packet carries. The rate and PhaseAccumulator are treated
     * as 16-bit fixed point, and the fraction left over accumulates so average packet sizes follow
     * the device's feedback rate.
     */
    private int NextPacketSize(int Avail)
    {
        // Only the fractional low 16 bits of the stored phase carry over. With a stored fraction
        // of 0xF800, rate 0x60800 and DataInterval 0, r is 0x70000, so this packet gets 7 frames
        // instead of 6.
        int r=(Feedback.PhaseAccumulator&0x0000FFFF)+(Feedback.MomentaryFrequency<<Feedback.DataInterval);
        int Result=Math.min(r>>16,AudioEndpointMaxFrameSize);
        // With Avail above zero, a result that would reach Avail returns -1 and leaves the phase
        // untouched. AsyncPlaybackTask passes 0 to skip this check.
        if(Avail>0&&Result>=Avail)
        {
            return -1;
        }
        // The phase is advanced only when a size is actually returned.
        Feedback.PhaseAccumulator=r;
        return Result;
    }

    /**
     * Restarts the event pump, stopping any previous instance first so only one thread calls
     * HandleEvents from this loop.
     */
    private synchronized void StartHandleEventThread()
    {
        if (HandleEventThread!=null)
        {
            StopHandleEventThread();
        }
        HandleEventThread=new Thread(HandleEventRunnable);
        HandleEventThread.setName("USBHandleEventThread");
        HandleEventThread.setPriority(Thread.MAX_PRIORITY);
        HandleEventThread.start();
    }

    /**
     * Sets the exit flag, busy-waits up to one second for the runnable's finally block to clear
     * the thread field, then joins if it has not. The outer loop ends once the flag is true, which
     * happens on the first pass.
     */
    private synchronized void StopHandleEventThread()
    {
        if (HandleEventThread!=null)
        {
            while(!HandleEventThreadExit)
            {
                try
                {
                    HandleEventThreadExit=true;
                    long OutTime=System.currentTimeMillis()+1000;
                    while(HandleEventThread!=null&&System.currentTimeMillis()<OutTime);
                    if (HandleEventThread!=null)
                    {
                        HandleEventThread.join();
                    }
                }
                catch(Exception E)
                {

                }
            }
            HandleEventThread=null;
        }
    }
    /**
     * AudioPlaybackThreadExit is cleared before start so Write stops returning ERROR_DEAD_OBJECT
     * as soon as this returns, even before the thread runs.
     */
    private synchronized void StartAudioPlaybackThread()
    {
        if (AudioPlaybackThread!=null)
        {
            StopAudioPlaybackThread();
        }
        AudioPlaybackThreadExit=false;
        AudioPlaybackThread=new Thread(AudioPlaybackRunnable);
        AudioPlaybackThread.setName("USBAudioPlaybackThread");
        AudioPlaybackThread.setPriority(Thread.MAX_PRIORITY);
        AudioPlaybackThread.start();
    }
    /**
     * Same shutdown pattern as the event thread but with a two-second busy-wait. It must run
     * before StopHandleEventThread so in-flight transfers still get their callbacks.
     */
    private synchronized void StopAudioPlaybackThread()
    {
        if (AudioPlaybackThread!=null)
        {
            while(!AudioPlaybackThreadExit)
            {
                try
                {
                    AudioPlaybackThreadExit=true;
                    long OutTime=System.currentTimeMillis()+2000;
                    while(AudioPlaybackThread!=null&&System.currentTimeMillis()<OutTime);
                    if (AudioPlaybackThread!=null)
                    {
                        AudioPlaybackThread.join();
                    }
                }
                catch(Exception E)
                {

                }
            }
            AudioPlaybackThread=null;
        }
    }
    /**
     * Fixed-size loop for usage types other than 16 and 32. It submits each slot in order, spins
     * until that slot's status is no longer negative, then fills the following slot with one
     * AudioDataBufferBlock of audio or silence.
     */
    private void SyncPlaybackTask() throws Exception
    {
        while(!AudioPlaybackThreadExit)
        {
            // A stopped state or a closed device ends the loop and stops the buffer, presumably
            // releasing any blocked writer.
            if (Device==null||PlayState==PLAYSTATE_STOPPED)
            {
                if (Device==null)
                {
                    ShowAlertMessage("Device = null",Toast.LENGTH_SHORT);
                }
                AudioDataBuffer.stop();
                break;
            }
            // A null slot or a failed submit sets the exit flag, which ends both the for loop and
            // the outer while loop.
            for (int Index=0;Index<Transfers.length;Index++)
            {
                Transfer Transfer=Transfers[Index];
                if (Transfer==null)
                {
                    AudioPlaybackThreadExit=true;
                    ShowAlertMessage("Transfer == null",Toast.LENGTH_SHORT);
                    AudioDataBuffer.stop();
                    break;
                }
                int Result=Transfer.SubmitTransfer();
                if (Result!=0)
                {
                    AudioPlaybackThreadExit=true;
                    ShowAlertMessage("Submit Result : "+ LibusbException.ValueOf(Result),Toast.LENGTH_SHORT);
                    AudioDataBuffer.stop();
                    break;
                }
                // Waits for TransferCallback to record a non-negative status for the slot just
                // submitted. A stop request or an exit ends the wait without filling.
                while(PlayState!=PLAYSTATE_STOPPED&&!AudioPlaybackThreadExit)
                {
                    if (Transfer.TransferStatus<0)
                    {
                        continue;
                    }
                    try
                    {
                        FillNextTransfer(Index,AudioDataBufferBlock);
                    }
                    catch (Exception E)
                    {
                        throw E;
                    }
                    break;
                }
            }
        }
    }
    /**
     * Implicit-feedback loop. It matches the fixed-size loop, except the next slot is sized by the
     * actual length of the transfer that just completed, and nothing is refilled when that length
     * is 0.
     */
    private void AsyncImplicitFeedbackPlaybackTask() throws Exception
    {
        while(!AudioPlaybackThreadExit)
        {
            if (Device==null||PlayState==PLAYSTATE_STOPPED)
            {
                if (Device==null)
                {
                    ShowAlertMessage("Device = null",Toast.LENGTH_SHORT);
                }
                AudioDataBuffer.stop();
                break;
            }
            for (int Index=0;Index<Transfers.length;Index++)
            {
                Transfer Transfer=Transfers[Index];
                if (Transfer==null)
                {
                    AudioPlaybackThreadExit=true;
                    ShowAlertMessage("Transfer == null",Toast.LENGTH_SHORT);
                    AudioDataBuffer.stop();
                    break;
                }
                int Result=Transfer.SubmitTransfer();
                if (Result!=0)
                {
                    AudioPlaybackThreadExit=true;
                    ShowAlertMessage("Submit Result : "+ LibusbException.ValueOf(Result),Toast.LENGTH_SHORT);
                    AudioDataBuffer.stop();
                    break;
                }
                while(PlayState!=PLAYSTATE_STOPPED&&!AudioPlaybackThreadExit)
                {
                    if (Transfer.TransferStatus<0)
                    {
                        continue;
                    }
                    try
                    {
                        // A zero actual length leaves the next slot with its previous contents and
                        // size.
                        if (Transfer.ActualLength!=0)
                        {
                            FillNextTransfer(Index,Transfer.ActualLength);
                        }
                    }
                    catch (Exception E)
                    {
                        throw E;
                    }
                    break;
                }
            }
        }
    }
    //同步主传输，异步显式反馈传输
    private void AsyncPlaybackTask() throws Exception
    {
        // The feedback transfer is submitted once before the data loop starts. After that,
        // TransferCallbackForUACFeedback keeps resubmitting it, and a failed submit here is only
        // reported.
        if (FeedbackTransfer!=null)
        {
            int Result=FeedbackTransfer.SubmitTransfer();
            if (Result!=0)
            {
                ShowAlertMessage("FT Submit: "+LibusbException.ValueOf(Result),Toast.LENGTH_SHORT);
            }
        }
        while(!AudioPlaybackThreadExit)
        {
            if (Device==null||PlayState==PLAYSTATE_STOPPED)
            {
                if (Device==null)
                {
                    ShowAlertMessage("Device = null",Toast.LENGTH_SHORT);
                }
                AudioDataBuffer.stop();
                break;
            }
            for (int Index=0;Index<Transfers.length;Index++)
            {
                Transfer Transfer=Transfers[Index];
                if (Transfer==null)
                {
                    AudioPlaybackThreadExit=true;
                    ShowAlertMessage("Transfer == null",Toast.LENGTH_SHORT);
                    AudioDataBuffer.stop();
                    break;
                }
                int Result=Transfer.SubmitTransfer();
                if (Result!=0)
                {
                    AudioPlaybackThreadExit=true;
                    ShowAlertMessage("Submit Result : "+ LibusbException.ValueOf(Result),Toast.LENGTH_SHORT);
                    AudioDataBuffer.stop();
                    break;
                }
                while(PlayState!=PLAYSTATE_STOPPED&&!AudioPlaybackThreadExit)
                {
                    if (Transfer.TransferStatus<0)
                    {
                        continue;
                    }
                    try
                    {
                        // Explicit feedback mode begins
                        int Count=NextPacketSize(0);
                        // Bytes for the next slot equal frame bytes times frames per packet times
                        // packets, for example 8 * 6 * 8 = 384. This is the path where feedback
                        // changes the stream rate.
                        FillNextTransfer(Index,AudioEndpointCurrentFrameBytes*Count*NumberOfIsoPackets);
                    }
                    catch (Exception E)
                    {
                        throw E;
                    }
                    break;
                }
            }
        }
    }
    /*
     * 初始化音乐播放参数
     */
    public int InitPlayback(int SampleRate,int Channels,int AudioFormat,int Flags,int BufferSize) throws Exception
    {
        // Selects and programs an alternate setting for the requested format, sizes packets, the
        // circular buffer and silence, and builds the transfer ring. State becomes initialized
        // only if every step succeeds, and a failed SetParams throws IllegalStateException.
        State=STATE_UNINITIALIZED;
        int UsbAudioFormat=AudioUtils.EncodingToUSBAudioFormat(AudioFormat);
        int BitAllocation=AudioUtils.GetUSBAudioBitAllocation(AudioFormat);
        // The bit allocation is the container size, so 24-bit audio in 32-bit slots gives 4 bytes
        // per sample.
        int BytesPerSample = BitAllocation >> 3;
        int FrameBytes = BytesPerSample * Channels;
        int FrameBits = FrameBytes * 8;
        // SetParams claims the interface and sets the clock. After it succeeds, this.SampleRate
        // holds the rate the device confirmed.
        boolean Result=SetParams(SampleRate,Channels,UsbAudioFormat,BitAllocation);
        if (!Result)
        {
            State=STATE_UNINITIALIZED;
            throw new IllegalStateException("USB AUDIO 初始化失败");
        }
        // Example: 48000 Hz, 2 channels, 4-byte samples at high speed give 48000*2*4/8000 = 48
        // bytes per packet. At speed code 2 the divisor is 1000 instead, giving 384.
        AudioEndpointCurrentFrameBytes = FrameBytes;
        //每个高速微帧（每秒 8000 个）或全速帧（每秒 1000 个）的数据字节数
        AudioEndpointCurrentPacketSize = SampleRate * Channels * BytesPerSample / (DeviceSpeed == 2 ? 1000 : HighSpeedTransferFramePerSeconds);
        // Only usage type 16 gets explicit-feedback state and its own IN transfer. Other types
        // keep the nominal packet size computed above.
        if (AudioEndPointUsageType==16)
        {
            if (Feedback==null)
            {
                Feedback=new Feedback();
            }
            Feedback.CurrentSampleRate = this.SampleRate;
            Feedback.DataInterval = CurrentAudioOutputDescriptor.EndpointInterval;
            if (DeviceSpeed==3)
            {
                // The nominal rate comes from the high-speed or full-speed helper. Packets per
                // second are 8000 or 1000 divided by 2 to the power of DataInterval, for example
                // 4000 when DataInterval is 1.
                Feedback.NominalFrequency = AudioUtils.GetUSBHighSpeedRate(this.SampleRate);
                Feedback.PacketsPerSecond = HighSpeedTransferFramePerSeconds >> Feedback.DataInterval; // 对高速USB，每秒有8000个传输帧
            }
            else
            {
                Feedback.NominalFrequency = AudioUtils.GetUSBFullSpeedRate(this.SampleRate);
                Feedback.PacketsPerSecond = 1000 >> Feedback.DataInterval; // 对全速USB，每秒有1000个传输帧
            }
            Feedback.MomentaryFrequency = Feedback.NominalFrequency;
            Feedback.FrequencyShift = Integer.MIN_VALUE;
            Feedback.PhaseAccumulator = 0;
            // MaximumFrequency is nominal plus half, for example 0x90000 for 0x60000. This is also
            // the top of HandleFeedbackPacket's acceptance window.
            Feedback.MaximumFrequency = Feedback.NominalFrequency + (Feedback.NominalFrequency >> 1); // 设置上限为 1.5*标称频率（最大频率）
            // 确保 AudioEndpointCurrentPacketSize 不超过端点的最大数据包大小
            int MaxSize = (((Feedback.MaximumFrequency << Feedback.DataInterval) + 0xFFFF) >> 16) * (FrameBits / 8);
            // The largest packet is the ceiling of the maximum rate in frames times frame bytes:
            // (0x90000 + 0xFFFF) >> 16 = 9 frames, times 8 bytes, is 72. If the endpoint allows
            // only 64, the packet is capped at 64 and MaximumFrequency is lowered to 8 << 16.
            if (AudioEndpointMaxPacketSize < MaxSize)
            {
                MaxSize = AudioEndpointMaxPacketSize;
                Feedback.MaximumFrequency = (MaxSize / (FrameBits / 8)) << (16 - Feedback.DataInterval);
            }
            // With feedback, buffers are sized for the largest possible packet, so faster feedback
            // never overflows a slot.
            AudioEndpointCurrentPacketSize=MaxSize;
            int MinSize=((Feedback.NominalFrequency>>(16-Feedback.DataInterval))*(FrameBits/8));
            MinSize=Math.max(MinSize,1);
            // Any earlier feedback transfer is freed before a new one is allocated below.
            FreeFeedbackTransfer(false);
            // The feedback interface is switched to alternate setting 0 first and then to its
            // streaming setting. FeedbackAlternateSettingSet is recorded only on success, and
            // ReleaseInterface relies on it to undo the switch.
            if (CurrentAudioOutputDescriptor.NeedSetUpFeedback())
            {
                int SetFeedbackInterfaceResult=AudioUtils.SetInterfaceAlternateSetting(Device,CurrentAudioOutputDescriptor.FeedbackInterfaceNumber,0,true);
                if (SetFeedbackInterfaceResult!=0)
                {
                    ShowAlertMessage("SetFeedbackInterface-0-Result: "+SetFeedbackInterfaceResult,Toast.LENGTH_SHORT);
                }
                else
                {
                    SetFeedbackInterfaceResult=AudioUtils.SetInterfaceAlternateSetting(Device,CurrentAudioOutputDescriptor.FeedbackInterfaceNumber,CurrentAudioOutputDescriptor.FeedbackAlternateSetting,true);
                    if (SetFeedbackInterfaceResult!=0)
                    {
                        ShowAlertMessage("SetFeedbackInterface-"+CurrentAudioOutputDescriptor.FeedbackAlternateSetting+"-Result: "+SetFeedbackInterfaceResult,Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        CurrentAudioOutputDescriptor.FeedbackAlternateSettingSet=CurrentAudioOutputDescriptor.FeedbackAlternateSetting;
                    }
                }
            }
            int FeedbackAddress=CurrentAudioOutputDescriptor.IsochronousEndpointDescriptor.FeedbackEndpoint.Address;
            FeedbackTransfer=Transfer.AllocTransfer(1);
            byte[] TransferBuffer=new byte[4];
            // One packet of up to 4 bytes on the feedback endpoint, with a 5000 timeout. 4 bytes
            // is the largest length that HandleFeedbackPacket masks.
            Device.FillIsoTransfer(FeedbackTransfer,FeedbackAddress,TransferBuffer,TransferBuffer.length,1,0,5000);
            FeedbackTransfer.SetIsoPacketLength(4);
        }
        // Frames per packet and the endpoint's frame capacity: a 48-byte packet of 8-byte frames
        // is 6 frames. NextPacketSize caps its result at AudioEndpointMaxFrameSize.
        AudioEndpointCurrentFrameSize=AudioEndpointCurrentPacketSize/AudioEndpointCurrentFrameBytes;
        AudioEndpointMaxFrameSize=AudioEndpointMaxPacketSize/AudioEndpointCurrentFrameBytes;
        AudioDataBufferBlock = AudioEndpointCurrentPacketSize * NumberOfIsoPackets;
        // The buffer holds at least 100 blocks. A 19200-byte request with 384-byte blocks gives
        // 50, raised to 100, so 38400 bytes are allocated.
        int AudioDataBufferCount=BufferSize/AudioDataBufferBlock;
        if (AudioDataBufferCount<100)
        {
            AudioDataBufferCount=100;
        }
        int AudioDataBufferSize=AudioDataBufferBlock*AudioDataBufferCount;
        // One block must be buffered before playback starts, matching the size Write passes to
        // FillTransfer for slot 0.
        MinimumBufferSize=AudioDataBufferBlock;
        if (AudioDataBuffer==null)
        {
            AudioDataBuffer=new CircularBuffer(AudioDataBufferSize);
        }
        else
        {
            AudioDataBuffer.create(AudioDataBufferSize);
        }
        // SilentData must match AudioDataBufferBlock exactly. Otherwise PrepareFillTransfers would
        // skip copying it and FillSilentTransfer's size cases would be wrong.
        if (SilentData==null||SilentData.length!=AudioDataBufferBlock)
        {
            SilentData=new byte[AudioDataBufferBlock];
        }
        //原生 DSD 或 DoP 输出时使用 0x69 作为静音数据
        if (UsbAudioFormat!=0x80000000/*RawDSD*/&&Flags!=0x00200000)
        {
            // PCM formats get zero silence and DOPDSD false. The raw-DSD format bit or Flags equal
            // to 0x00200000 switches to 0x69 silence, and DOPDSD is true only for that flag.
            CurrentAudioOutputDescriptor.DOPDSD=false;
            Arrays.fill(SilentData,(byte)0);
            AudioDataBuffer.fill((byte)0);
        }
        else
        {
            if (Flags==0x00200000)
            {
                CurrentAudioOutputDescriptor.DOPDSD=true;
            }
            else
            {
                CurrentAudioOutputDescriptor.DOPDSD=false;
            }
            Arrays.fill(SilentData,(byte)0x69);
            AudioDataBuffer.fill((byte)0x69);
        }
        // CreateTransfer must follow the block-size and SilentData setup because it sizes buffers
        // from AudioDataBufferBlock. PrepareFillTransfers then needs both the ring and SilentData.
        CreateTransfer();//创建传输结构
        PrepareFillTransfers();//准备传输数据
        State=STATE_INITIALIZED;
        // PlaybackPrepare is set only when no playback thread is running, so re-initializing
        // during playback does not make Play start a second pair of threads.
        WaitPlaybackBegin=false;
        if (State==STATE_INITIALIZED&&AudioPlaybackThreadExit&&!WaitPlaybackBegin)
        {
            PlaybackPrepare=true;
        }
        return SUCCESS;
    }
    /*
           开始播放采样数据，对未能正确初始化的 USB AUDIO 调用此函数抛出 IllegalStateException 异常
    */
    public void Play() throws IllegalStateException
    {
        // Play only changes PlayState when the threads already exist, for example when resuming
        // from Pause. The first Play after InitPlayback also starts the event thread, arms
        // WaitPlaybackBegin and starts the playback thread, in that order.
        if (State!=STATE_INITIALIZED)
            throw new IllegalStateException("对未初始化的 USB Audio 调用了 Play() ");
        if (PlayState == PLAYSTATE_PLAYING)
            return;
        PlayState = PLAYSTATE_PLAYING;
        // WaitPlaybackBegin is set before the playback thread starts so it cannot begin submitting
        // before the first Write has buffered audio.
        if (PlaybackPrepare)
        {
            PlaybackPrepare=false;
            StartHandleEventThread();
            WaitPlaybackBegin=true;
            StartAudioPlaybackThread();
        }
    }
    /*
      暂停播放，对未能正确初始化的 USB AUDIO 调用此函数抛出 IllegalStateException 异常
      */
    public void Pause() throws IllegalStateException
    {
        // Only changes PlayState. Transfers keep cycling and carry silence until Play sets PLAYING
        // again.
        if (State!=STATE_INITIALIZED)
            throw new IllegalStateException("对未初始化的 USB Audio 调用了 Pause() ");
        PlayState = PLAYSTATE_PAUSED;
    }
    /*
        停止播放，对未能正确初始化的 USB AUDIO 调用此函数抛出 IllegalStateException 异常
    */
    public void Stop() throws Exception
    {
        // An already-stopped player returns before the State check. Otherwise it stops the
        // threads, stops the buffer, frees the ring and the feedback transfer (waiting for its
        // cancel), and releases the interface, so InitPlayback must run again before the next
        // Play.
        if (PlayState == PLAYSTATE_STOPPED)
            return;
        if (State!=STATE_INITIALIZED)
            throw new IllegalStateException("对未初始化的 USB Audio 调用了 Stop()");
        PlayState = PLAYSTATE_STOPPED;
        PlaybackPrepare=false;
        // The playback thread is joined before the event thread so pending transfers can still
        // complete while playback exits.
        StopAudioPlaybackThread();
        StopHandleEventThread();
        if (AudioDataBuffer!=null)
        {
            AudioDataBuffer.stop();
        }
        // Both threads have ended, so freeing pumps events on the caller's thread until each
        // cancelled transfer can be freed.
        WaitFreeAllTransfer();
        FreeFeedbackTransfer(true);
        ReleaseInterface();
        State=STATE_UNINITIALIZED;
    }
    /*
        设置音量，对不支持此功能的设备调用此方法无效
     */
    public void SetVolume(int DB)
    {
        // No-op unless SetParams found a volume-and-mute feature unit. The value sent is DB times
        // the resolution at index 2, for example 126 * 0x100 = 32256 with the default range. A
        // failure is only shown as a toast.
        if (!HasAudioVolumeAndMuteFeatureUnit)
            return;
        if (AudioVolumeAndMuteFeatureUnit!=null)
        {
            if (AudioVolumeRange!=null)
            {
                // A reported minimum of 256 is rewritten to 32768 in the stored range before use.
                if (AudioVolumeRange[0]==256)
                {
                    AudioVolumeRange[0]=32768;
                }
                int GetVolumeMin=AudioVolumeRange[0];
                int GetVolumeRes=AudioVolumeRange[2];
                int Volume=DB*GetVolumeRes;
                int Result=AudioUtils.SetUAC2Volume(Device, AudioControlInterfaceNumber, AudioVolumeAndMuteFeatureUnit.UnitID,Volume, 0);
                if (Result<SUCCESS)
                {
                    ShowAlertMessage("设置音量失败："+Result, Toast.LENGTH_SHORT);
                }
            }
        }
    }
    /*
     * 打开设备，获取设备信息
     */
    private boolean CheckDevice(UsbDevice UsbDevice)
    {
        // Opens the connection, a libusb context and a Device on the file descriptor, then parses
        // descriptors to rebuild every table, claims interface 0, reads speed and strings, and
        // builds DeviceInfoLog. Returns false with a toast at the first failure.
        try
        {
            if (UsbDevice==null)
            {
                ShowAlertMessage("未获取 USB 设备",Toast.LENGTH_SHORT);
                return false;
            }
            //Check the interface authority
            if (!UsbManager.hasPermission(UsbDevice))
            {
                ShowAlertMessage("没有权限",Toast.LENGTH_SHORT);
                return false;
            }
            // Any earlier Android connection is closed before a new one is opened, so only one
            // file descriptor is held.
            if (UsbDeviceConnection!=null)
            {
                UsbDeviceConnection.close();
            }
            UsbDeviceConnection=UsbManager.openDevice(UsbDevice);
            if (UsbDeviceConnection==null)
            {
                ShowAlertMessage("USB 设备不可用",Toast.LENGTH_SHORT);
                return false;
            }
            // The file descriptor from the Android connection is all libusb gets, so the
            // connection must stay open as long as Device is in use.
            int FileDescriptor= UsbDeviceConnection.getFileDescriptor();
            //打开上下文
            try
            {
                Context=new Context();
            }
            catch (LibusbException E)
            {
                ShowAlertMessage("创建上下文失败："+E.toString(),Toast.LENGTH_SHORT);
                return false;
            }
            //打开设备
            Device=new Device(Context,FileDescriptor);
            if (Device==null)
            {
                ShowAlertMessage("内存不足，打开设备失败",Toast.LENGTH_SHORT);
                return false;
            }
        }
        catch (Exception E)
        {
            ShowAlertMessage("打开设备失败"+E.toString(),Toast.LENGTH_SHORT);
            return false;
        }
        //获取接口
        try
        {
            // Every descriptor-derived field is reset before parsing, so a reconnect never mixes
            // in data from a previous device.
            AudioControlInterfaceNumber=0;
            AudioInterfaceNumber=-1;
            AudioAlternateSetting=0;
            AudioEndpointAddress=-1;
            AudioEndpointNumber=-1;
            AudioEndpointMaxPacketSize=1024;
            AudioOutputDescriptorList.clear();
            ClockSourceList.clear();
            InputTerminalList.clear();
            OutputTerminalList.clear();
            FeatureUnitList.clear();
            AudioClockSource=null;
            AudioClockSelector=null;
            AudioTerminal=null;
            AudioOutputTerminal=null;
            AudioFeatureUnit=null;
            AudioVolumeAndMuteFeatureUnit=null;
            HasAudioVolumeAndMuteFeatureUnit=false;
            // A kernel driver on interface 0 must be detached before it can be claimed. A failure
            // aborts the connection.
            if(Device.KernelDriverActive(0))
            {
                int Result = Device.DetachKernelDriver(0);
                if(Result!=0)
                {
                    ShowAlertMessage("卸载内核驱动失败！("+Result+")",Toast.LENGTH_SHORT);
                    return false;
                }
            }
            StringBuilder MessageBuilder=new StringBuilder("USB AUDIO 设备信息：\n");
            StringBuilder FormatInfoBuilder=new StringBuilder("\n");
            InterfaceDescriptor FeedbackInterfaceDescriptor=null;
            EndpointDescriptor FeedbackEndpointDescriptor=null;
            ConfigurationDescriptor ConfigurationDescriptor=null;
            String ConfigurationDescriptorDescription;
            try
            {
                byte[] Buffer=new byte[4096];
                //标准 GET_DESCRIPTOR 请求，读取配置描述符
                Device.ControlTransfer(128, 6, 512, 0, Buffer, Buffer.length, 2000);
                // A 4096-byte GET_DESCRIPTOR with request type 128 and value 512, which is
                // configuration descriptor index 0. ParseConfigDescriptorForAudio walks only as
                // far as the returned total length and the buffer allow.
                ConfigurationDescriptorDescription=ParseConfigDescriptorForAudio(Buffer);
            }
            catch (Exception E)
            {
                ShowAlertMessage("解析配置描述符失败："+E.toString(),Toast.LENGTH_SHORT);
                CloseDevice();
                return false;
            }
            // A null configuration list closes the device. An empty list only shows a toast and
            // falls through with nothing to scan.
            DeviceDescriptor DeviceDescriptor=Device.GetDeviceDescriptor();
            List<ConfigurationDescriptor> UsbConfigurationDescriptorList = DeviceDescriptor.GetConfigDescriptors();
            if (UsbConfigurationDescriptorList==null||UsbConfigurationDescriptorList.isEmpty())
            {
                ShowAlertMessage("无法获取配置",Toast.LENGTH_SHORT);
                if (UsbConfigurationDescriptorList==null)
                {
                    CloseDevice();
                    return false;
                }
            }
            MessageBuilder.append("获取到 ").append(UsbConfigurationDescriptorList.size()).append(" 个配置\n");
            // Only class 1 interfaces with protocol 0x20 are used. One with subclass 1 becomes the
            // control interface number, and one with subclass 2 yields output formats and feedback
            // endpoints.
            for (int Index=0;Index<UsbConfigurationDescriptorList.size();Index++)
            {
                ConfigurationDescriptor = UsbConfigurationDescriptorList.get(Index);
                MessageBuilder.append("ConfigValue : ").append(ConfigurationDescriptor.GetConfigurationValue()).append('\n');
                List<Interface> InterfaceList = ConfigurationDescriptor.GetAllInterfaces();
                MessageBuilder.append("接口数量 : ").append(InterfaceList.size()).append('\n');
                //控制接口和流接口
                for (int InterfaceListIndex=0;InterfaceListIndex<InterfaceList.size();InterfaceListIndex++)
                {
                    FormatInfoBuilder.append("InterfaceIndex : ").append(InterfaceListIndex).append('\n');
                    Interface Interface=InterfaceList.get(InterfaceListIndex);
                    List<InterfaceDescriptor> InterfaceDescriptorList = Interface.GetAlternateSettings();
                    FormatInfoBuilder.append("NumberOfInterfaceDescriptor : ").append(InterfaceDescriptorList.size()).append('\n');
                    //所有音频接口
                    for(int InterfaceDescriptorListIndex=0;InterfaceDescriptorListIndex<InterfaceDescriptorList.size();InterfaceDescriptorListIndex++)
                    {
                        InterfaceDescriptor InterfaceDescriptor=InterfaceDescriptorList.get(InterfaceDescriptorListIndex);
                        //音频控制接口
                        if ((InterfaceDescriptor.InterfaceClass==1&&InterfaceDescriptor.InterfaceSubClass==1&&InterfaceDescriptor.InterfaceProtocol==0x20/*IP_VERSION_02_00*/))
                        {
                            // When several control interfaces match, the last one scanned wins.
                            AudioControlInterfaceNumber=InterfaceDescriptor.InterfaceNumber;
                        }
                        else if (InterfaceDescriptor.InterfaceClass==1)
                        {
                            //音频流接口
                            if (InterfaceDescriptor.InterfaceSubClass==2)
                            {
                                // Each streaming alternate setting is scanned endpoint by
                                // endpoint. Isochronous OUT endpoints become
                                // AudioOutputDescriptors, and an IN endpoint with attributes 17
                                // becomes the feedback candidate.
                                if(InterfaceDescriptor.InterfaceProtocol==0x20/*IP_VERSION_02_00*/)
                                {
                                    List<EndpointDescriptor> EndpointDescriptorList=InterfaceDescriptor.GetEndpointDescriptors();
                                    FormatInfoBuilder.append("NumberOfEndpointDescriptor : ").append(EndpointDescriptorList.size()).append('\n').append('\n');
                                    //解析音频格式
                                    for(int EndpointDescriptorIndex=0;EndpointDescriptorIndex<EndpointDescriptorList.size();EndpointDescriptorIndex++)
                                    {
                                        EndpointDescriptor EndpointDescriptor=EndpointDescriptorList.get(EndpointDescriptorIndex);
                                        //使用同步事务的音频流，非控制
                                        if(EndpointDescriptor.GetTransferType()==1)
                                        {
                                            if(EndpointDescriptor.IsEndpointDirectionOut())
                                            {
                                                //音频流解析
                                                Format AudioFormat=ParseUAC2ExtraDescriptor(InterfaceDescriptor.Extra,InterfaceDescriptor.ExtraLength);
                                                // The interface's class-specific bytes give the
                                                // format, and the endpoint's class-specific bytes
                                                // give the isochronous and any embedded feedback
                                                // endpoint.
                                                IsochronousEndpointDescriptor IsochronousEndpointDescriptor=ParseUAC2EndpointExtraDescriptor(EndpointDescriptor.Extra,EndpointDescriptor.ExtraLength,0);
                                                AudioOutputDescriptor AudioOutputDescriptor=new AudioOutputDescriptor();
                                                AudioOutputDescriptor.InterfaceNumber=InterfaceDescriptor.InterfaceNumber;
                                                AudioOutputDescriptor.AlternateSetting=InterfaceDescriptor.AlternateSetting;
                                                AudioOutputDescriptor.InterfaceExtra=InterfaceDescriptor.Extra;
                                                AudioOutputDescriptor.EndpointAddress=EndpointDescriptor.EndpointAddress;
                                                AudioOutputDescriptor.EndpointAttributes=EndpointDescriptor.Attributes;
                                                AudioOutputDescriptor.EndpointNumber=EndpointDescriptor.GetEndpointNumber();
                                                AudioOutputDescriptor.EndpointMaxPacketSize=EndpointDescriptor.MaxPacketSize;
                                                AudioOutputDescriptor.EndpointExtra=EndpointDescriptor.Extra;
                                                AudioOutputDescriptor.AudioFormat=AudioFormat;
                                                AudioOutputDescriptor.IsochronousEndpointDescriptor=IsochronousEndpointDescriptor;
                                                // A setting whose format block cannot be parsed is
                                                // skipped and never added to the list.
                                                if(AudioFormat==null)
                                                {
                                                    ShowAlertMessage("不支持此设备",Toast.LENGTH_SHORT);
                                                    continue;
                                                }
                                                else if ((AudioFormat.Formats&0x80000000)==0x80000000)
                                                {
                                                    // Bit 31 of the format bitmap marks raw DSD. This is
                                                    // the same bit IsSupportNativeDSD and InitPlayback
                                                    // check.
                                                    AudioOutputDescriptor.RawDSD=true;
                                                }
                                                AudioOutputDescriptorList.add(AudioOutputDescriptor);
                                                //显示流信息
                                                StringBuilder FormatInfo=new StringBuilder();
                                                String FormatType=AudioClass20.GetNameForFormatType(AudioFormat.FormatType);
                                                String Formats;
                                                if(AudioFormat.FormatType==1)
                                                {
                                                    Formats=AudioClass20.GetNameForDataFormatTypeI(AudioFormat.Formats);
                                                }
                                                else
                                                {
                                                    Formats=AudioClass20.GetNameForDataFormatTypeII(AudioFormat.Formats);
                                                }
                                                FormatInfo.append("DescriptorType : ").append(AudioFormat.DescriptorType);
                                                FormatInfo.append("\nDescriptorSubtype : ").append(AudioFormat.DescriptorSubtype);
                                                FormatInfo.append("\nFormatType : ").append(FormatType);
                                                FormatInfo.append("\nTerminalLink : ").append(AudioFormat.TerminalLink);
                                                FormatInfo.append("\nControls : ").append(AudioFormat.Controls);
                                                FormatInfo.append("\nFormats : ").append(Formats);
                                                FormatInfo.append("\nChannels : ").append(AudioFormat.Channels);
                                                FormatInfo.append("\nChannelConfig : ").append(AudioClass20.GetNameForChannelConfig(AudioFormat.ChannelConfig));
                                                FormatInfo.append("\nIChannelNames : ").append(AudioFormat.IChannelNames);
                                                FormatInfo.append("\nSubslotSize : ").append(AudioFormat.SubslotSize);
                                                FormatInfo.append("\nBitResolution : ").append(AudioFormat.BitResolution);
                                                FormatInfo.append("\n\n");
                                                FormatInfoBuilder.append("InterfaceNumber : ").append(InterfaceDescriptor.InterfaceNumber).append('\n');
                                                FormatInfoBuilder.append("AlternateSetting : ").append(InterfaceDescriptor.AlternateSetting).append('\n');
                                                FormatInfoBuilder.append("EndpointAddress : ").append(EndpointDescriptor.EndpointAddress).append('\n');
                                                FormatInfoBuilder.append("EndpointAttributes : ").append(EndpointDescriptor.Attributes).append('\n');
                                                FormatInfoBuilder.append("EndpointNumber : ").append(EndpointDescriptor.GetEndpointNumber()).append('\n');
                                                FormatInfoBuilder.append("MaxPacketSize : ").append(EndpointDescriptor.MaxPacketSize).append('\n');
                                                FormatInfoBuilder.append("Interval : ").append(EndpointDescriptor.Interval).append('\n');
                                                FormatInfoBuilder.append("EndpointType : ").append(Constants.GetNameForEndpointType(EndpointDescriptor.Attributes&3)).append('\n');//LIBUSB_TRANSFER_TYPE
                                                FormatInfoBuilder.append("IsoSyncType : ").append(Constants.GetNameForIsoSyncType(EndpointDescriptor.Attributes&0b1100)).append('\n');
                                                FormatInfoBuilder.append("IsoUsageType : ").append(Constants.GetNameForIsoUsageType(EndpointDescriptor.Attributes&0b110000)).append('\n');
                                                if (IsochronousEndpointDescriptor!=null)
                                                {
                                                    if (IsochronousEndpointDescriptor.IsochronousAudioDataEndpointDescriptor!=null)
                                                    {
                                                        int Attributes=IsochronousEndpointDescriptor.IsochronousAudioDataEndpointDescriptor.Attributes;
                                                        FormatInfoBuilder.append("AudioDataIsoUsageType : ").append(Constants.GetNameForIsoUsageType(Attributes&0b110000)).append('\n');
                                                    }
                                                    if (IsochronousEndpointDescriptor.FeedbackEndpoint!=null)
                                                    {
                                                        int Attributes=IsochronousEndpointDescriptor.FeedbackEndpoint.Attributes;
                                                        FormatInfoBuilder.append("FeedbackIsoUsageType : ").append(Constants.GetNameForIsoUsageType(Attributes&0b110000)).append('\n');
                                                    }
                                                }
                                                FormatInfoBuilder.append(FormatInfo);
                                            }
                                        }
                                        // 17 has transfer-type bits 1 (isochronous) and usage bits
                                        // 0b010000. This is checked independently of the OUT
                                        // branch above.
                                        if(EndpointDescriptor.IsEndpointDirectionIn()&&EndpointDescriptor.Attributes==17)
                                        {
                                            //找到反馈端点
                                            FeedbackInterfaceDescriptor=InterfaceDescriptor;
                                            FeedbackEndpointDescriptor=EndpointDescriptor;
                                        }
                                    }
                                    //AS接口查找完成，处理反馈端点
                                    if(AudioOutputDescriptorList.size()>0&&FeedbackEndpointDescriptor!=null)
                                    {
                                        // A feedback endpoint found in this setting is attached to
                                        // every output descriptor collected so far that has none
                                        // yet, including ones from earlier interfaces. Its
                                        // interface number and alternate setting come from the
                                        // current interface descriptor.
                                        for(int AudioOutputDescriptorListIndex=0;AudioOutputDescriptorListIndex<AudioOutputDescriptorList.size();AudioOutputDescriptorListIndex++)
                                        {
                                            AudioOutputDescriptor AudioOutputDescriptor=AudioOutputDescriptorList.get(AudioOutputDescriptorListIndex);
                                            if (AudioOutputDescriptor.IsochronousEndpointDescriptor!=null&&AudioOutputDescriptor.IsochronousEndpointDescriptor.FeedbackEndpoint==null)
                                            {
                                                FeedbackEndpoint FeedbackEndpoint=new FeedbackEndpoint();
                                                FeedbackEndpoint.Length=FeedbackEndpointDescriptor.Length;
                                                FeedbackEndpoint.DescriptorType=FeedbackEndpointDescriptor.DescriptorType;
                                                FeedbackEndpoint.Address=FeedbackEndpointDescriptor.EndpointAddress;
                                                FeedbackEndpoint.Attributes=FeedbackEndpointDescriptor.Attributes;
                                                FeedbackEndpoint.MaxPacketSize=FeedbackEndpointDescriptor.MaxPacketSize;
                                                FeedbackEndpoint.Interval=FeedbackEndpointDescriptor.Interval;
                                                AudioOutputDescriptor.IsochronousEndpointDescriptor.FeedbackEndpoint=FeedbackEndpoint;
                                                AudioOutputDescriptor.HasFeedbackEndpoint=true;
                                                if(AudioUtils.IsImplicitFeedback(FeedbackEndpoint.Attributes))
                                                {
                                                    AudioOutputDescriptor.ImplicitFeebackDataEndpoint=true;
                                                }
                                                if(FeedbackInterfaceDescriptor!=null)
                                                {
                                                    AudioOutputDescriptor.FeedbackInterfaceNumber=InterfaceDescriptor.InterfaceNumber;
                                                    AudioOutputDescriptor.FeedbackAlternateSetting=InterfaceDescriptor.AlternateSetting;
                                                }
                                            }
                                        }
                                        int FeedbackEndpointType=FeedbackEndpointDescriptor.Attributes;
                                        FormatInfoBuilder.append("FeedbackRefresh : ").append(FeedbackEndpointDescriptor.Refresh).append('\n');
                                        FormatInfoBuilder.append("FeedbackSynchAddress : ").append(FeedbackEndpointDescriptor.SynchAddress).append('\n');
                                        FormatInfoBuilder.append("FeedbackAddress : ").append(FeedbackEndpointDescriptor.EndpointAddress).append('\n');
                                        FormatInfoBuilder.append("FeedbackAttributes : ").append(FeedbackEndpointDescriptor.Attributes).append('\n');
                                        FormatInfoBuilder.append("FeedbackInterval : ").append(FeedbackEndpointDescriptor.Interval).append('\n');
                                        FormatInfoBuilder.append("FeedbackEndpointType : ").append(Constants.GetNameForEndpointType(FeedbackEndpointType&3)).append('\n');//LIBUSB_TRANSFER_TYPE
                                        FormatInfoBuilder.append("FeedbackIsoSyncType : ").append(Constants.GetNameForIsoSyncType(FeedbackEndpointType&0b1100)).append('\n');
                                        FormatInfoBuilder.append("FeedbackIsoUsageType : ").append(Constants.GetNameForIsoUsageType(FeedbackEndpointType&0b110000)).append('\n');
                                        FormatInfoBuilder.append("\n\n\n");
                                    }
                                    // Cleared per alternate setting so a feedback endpoint is
                                    // never carried over to later settings.
                                    FeedbackInterfaceDescriptor = null;
                                    FeedbackEndpointDescriptor=null;
                                }
                            }
                        }
                    }
                }
                MessageBuilder.append("\n\n\n");
            }
            // After the loop, ConfigurationDescriptor holds the last configuration scanned. It is
            // made active only when there are several, and interface 0 is claimed either way.
            if (ConfigurationDescriptor!=null)
            {
                if (UsbConfigurationDescriptorList.size()>1)
                {
                    Device.SetConfiguration(ConfigurationDescriptor.ConfigurationValue);
                }
                Device.ClaimInterface(0);
            }
            else
            {
                Device.ClaimInterface(0);
            }
            // The speed is copied into every descriptor because SetParams uses
            // AudioOutputDescriptor.Speed to decode high-speed packet sizes.
            int Speed=Device.GetDeviceSpeed();
            DeviceSpeed=Speed;
            for(int AudioOutputDescriptorListIndex=0;AudioOutputDescriptorListIndex<AudioOutputDescriptorList.size();AudioOutputDescriptorListIndex++)
            {
                AudioOutputDescriptor AudioOutputDescriptor=AudioOutputDescriptorList.get(AudioOutputDescriptorListIndex);
                AudioOutputDescriptor.Speed=Speed;
            }
            // String index 0 means no string, so only positive indexes are read. Missing strings
            // stay null and appear as "null" in the log.
            int ManufacturerStringIndex= DeviceDescriptor.GetManufacturerDescriptorStringIndex();
            if (ManufacturerStringIndex>0)
            {
                Manufacturer=Device.GetStringDescriptorAscii(ManufacturerStringIndex);
            }
            int ProductStringIndex= DeviceDescriptor.GetProductDescriptorStringIndex();
            if (ProductStringIndex>0)
            {
                Product=Device.GetStringDescriptorAscii(ProductStringIndex);
            }
            int SerialNumberStringIndex= DeviceDescriptor.GetSerialNumberIndex();
            if (SerialNumberStringIndex>0)
            {
                SerialNumber=Device.GetStringDescriptorAscii(SerialNumberStringIndex);
            }
            MessageBuilder.append(ConfigurationDescriptorDescription);
            MessageBuilder.append(FormatInfoBuilder);
            MessageBuilder.append("制造商：").append(Manufacturer).append('\n');
            MessageBuilder.append("设备名称：").append(Product).append('\n');
            MessageBuilder.append("序列号：").append(SerialNumber).append('\n');
            DeviceInfoLog=MessageBuilder.toString();
            return true;
        }
        catch (Exception E)
        {
            ShowAlertMessage("配置设备时出错："+E.toString(),Toast.LENGTH_SHORT);
            return false;
        }
    }

    /**
     * Reads the clock's current rate and writes it only when it differs, then reads it back. A
     * read-back of 0 counts as the previous rate, and success needs the read-back to equal the
     * request. Example: request 96000, previous 48000, read-back 0 gives false.
     */
    private boolean InitSampleRate(int SampleRate)
    {
        if (Device==null||AudioClockSource==null)
            return false;
        if (!IsSupportedSampleRate(SampleRate))
        {
            return false;
        }
        // Requires a device and a clock source. IsSupportedSampleRate has already rejected rates
        // the clock does not list.
        int PreviousSampleRate=AudioUtils.GetCurrentAudioSampleRateV2(Device,AudioClockSource.ClockID,0);
        if (PreviousSampleRate!=SampleRate)
        {
            int Result=AudioUtils.SetCurrentAudioSampleRateV2(Device,SampleRate, AudioClockSource.ClockID,0);
            if (Result>=SUCCESS)
            {
                int CurrentSampleRate=AudioUtils.GetCurrentAudioSampleRateV2(Device, AudioClockSource.ClockID,0);
                if (CurrentSampleRate==0)
                {
                    CurrentSampleRate=PreviousSampleRate;
                }
                if (CurrentSampleRate==SampleRate)
                {
                    this.SampleRate=CurrentSampleRate;
                    return true;
                }
            }
            else
            {
                ShowAlertMessage(LibusbException.ValueOf(Result),Toast.LENGTH_SHORT);
            }
            return false;
        }
        // An unchanged rate is accepted without a write.
        this.SampleRate=SampleRate;
        return true;
    }
    /**
     * Asks whether any type-I setting advertises the raw-DSD format bit at a 32-bit resolution.
     */
    public boolean IsSupportNativeDSD()
    {
        return IsSupportFormat(0b10000000000000000000000000000000, 32);
    }
    /**
     * Reports whether GetAudioOutputDescriptor finds a type-I setting with exactly this format
     * bitmap and bit resolution.
     */
    public boolean IsSupportFormat(int Format,int BitResolution)
    {
        try
        {
            AudioOutputDescriptor AudioOutputDescriptor=GetAudioOutputDescriptor(Format,BitResolution,false);
            if (AudioOutputDescriptor!=null)
            {
                return true;
            }
        }
        catch (Exception E)
        {
            ShowAlertMessage("获取支持格式时出错："+E.toString(),Toast.LENGTH_SHORT);
        }
        return false;
    }
    /*
        设置播放参数
    */
    private boolean SetParams(int SamplingRate,int Channels,int Format,int BitResolution) throws Exception
    {
        // Picks the matching alternate setting, claims and switches its interface, then resolves
        // the terminal, output terminal and clock source from the parsed tables. It sets the
        // clock, sample rate and volume, decodes the packet size and builds FormatInfoLog. Any
        // false return leaves State uninitialized in InitPlayback.
        try
        {
            AudioOutputDescriptor AudioOutputDescriptor=GetAudioOutputDescriptor(Format,BitResolution,false);
            if (AudioOutputDescriptor==null)
            {
                ShowAlertMessage("USB 设备不支持此音频格式！ ("+AudioClass20.GetNameForDataFormatTypeI(Format)+" "+BitResolution+"）",Toast.LENGTH_SHORT);
                return false;
            }
            else
            {
                // The descriptor fields are reset and then loaded, so AudioInterfaceNumber and the
                // endpoint values below belong to the chosen setting.
                CurrentAudioOutputDescriptor=null;
                SetAudioOutputDescriptor(null);
                SetAudioOutputDescriptor(AudioOutputDescriptor);
            }
            // The stream interface's kernel driver is detached, with a 1 ms pause, before
            // claiming. A failure aborts.
            if (Device.KernelDriverActive(AudioInterfaceNumber))
            {
                int Result = Device.DetachKernelDriver(AudioInterfaceNumber);
                if (Result!=0)
                {
                    ShowAlertMessage("卸载内核驱动返回结果："+Result,Toast.LENGTH_SHORT);
                    return false;
                }
                AudioUtils.DelayForMilli(1);
            }
            int Result=Device.ClaimInterface(AudioInterfaceNumber);
            if(Result!=0)
            {
                ShowAlertMessage("请求使用接口失败，返回结果："+Result,Toast.LENGTH_SHORT);
                return false;
            }
            AudioUtils.DelayForMilli(1);
            // The interface is switched with false and then with true through SetInterfaceMust.
            // The toasts call these steps releasing and setting the interface.
            int SetInterfaceMustResult=AudioUtils.SetInterfaceMust(Device,AudioOutputDescriptor,false);
            if (SetInterfaceMustResult!=0)
            {
                ShowAlertMessage("释放接口失败: "+SetInterfaceMustResult,Toast.LENGTH_SHORT);
                return false;
            }
            SetInterfaceMustResult=AudioUtils.SetInterfaceMust(Device,AudioOutputDescriptor,true);
            if (SetInterfaceMustResult!=0)
            {
                ShowAlertMessage("设置接口失败: "+SetInterfaceMustResult,Toast.LENGTH_SHORT);
                return false;
            }
            //可获取输入和输出端设置
            int TerminalLink=AudioOutputDescriptor.AudioFormat.TerminalLink;
            String InputTerminalName=null;
            // The format's TerminalLink names the input terminal feeding this stream. Without it
            // the format cannot be routed and setup fails.
            AudioTerminal=GetInputTerminal(TerminalLink);
            if (AudioTerminal==null)
            {
                ShowAlertMessage("未找到输入端",Toast.LENGTH_SHORT);
                return false;
            }
           // The output terminal is matched by the terminal's clock ID when it has one, otherwise
           // by the same ID as the input terminal.
           if (AudioTerminal.CSourceID!=0)
           {
               AudioOutputTerminal=GetOutputTerminalByCSource(AudioTerminal.CSourceID);
           }
           else
           {
               AudioOutputTerminal=GetOutputTerminal(TerminalLink);
           }
            // With any clock sources parsed, the one named by the input terminal must exist. This
            // replaces the one picked during parsing.
            if (ClockSourceList.size()>0)
            {
                AudioClockSource=GetClockSource(AudioTerminal.CSourceID);
                if (AudioClockSource==null)
                {
                    ShowAlertMessage("未找到时钟源",Toast.LENGTH_SHORT);
                    return false;
                }
            }
            // A clock selector, when parsed, is pointed at the chosen source. Otherwise the
            // terminal's clock ID is used as the target.
            if (AudioClockSelector!=null)
            {
                AudioUtils.SetUAC2ClockSource(Device,AudioClockSelector.ClockID,AudioClockSource.ClockID);
            }
            else if(AudioTerminal!=null)
            {
                AudioUtils.SetUAC2ClockSource(Device,AudioTerminal.CSourceID,AudioClockSource.ClockID);
                if(AudioTerminal.ITerminal>0)
                {
                    InputTerminalName=Device.GetStringDescriptorAscii(AudioTerminal.ITerminal);
                }
            }
            else
            {
                AudioUtils.SetUAC2ClockSource(Device,AudioClockSource.ClockID,AudioClockSource.ClockID);
            }
            //ChannelConfig
            if(AudioOutputDescriptor.AudioFormat.ChannelConfig==0)
            {
                // A zero channel configuration in the format is filled from the input terminal.
                AudioOutputDescriptor.AudioFormat.ChannelConfig=AudioTerminal.ChannelConfig;
            }
            //获取采样率
            if (AudioClockSource!=null&&(SupportedSampleRates==null||SupportedSampleRates.length==1))
            {
                // The rate list is queried only once per device, while it still has its single
                // default entry. The min and max bounds follow from the list.
                SupportedSampleRates=AudioUtils.GetUAC2SampleRates(Device,AudioClockSource.ClockID);
                if (SupportedSampleRates==null)
                {
                    return false;
                }
                else
                {
                    MinSupportedSampleRate=AudioUtils.GetMinSampleRate(SupportedSampleRates);
                    MaxSupportedSampleRate=AudioUtils.GetMaxSampleRate(SupportedSampleRates);
                }
            }
            // The requested rate must be in the queried list and confirmed by the device.
            if (!InitSampleRate(SamplingRate))
            {
                ShowAlertMessage("设置采样率失败："+SamplingRate, Toast.LENGTH_SHORT);
                return false;
            }
            // The volume unit is the feature unit feeding the output terminal, found by the
            // terminal's SourceID.
            if(!HasAudioVolumeAndMuteFeatureUnit)
            {
                if(AudioOutputTerminal!=null)
                {
                    AudioVolumeAndMuteFeatureUnit=GetAudioVolumeAndMuteFeatureUnit(AudioOutputTerminal.SourceID);
                    if(AudioVolumeAndMuteFeatureUnit!=null)
                    {
                        HasAudioVolumeAndMuteFeatureUnit=true;
                    }
                }
            }
            if (HasAudioVolumeAndMuteFeatureUnit&&AudioVolumeAndMuteFeatureUnit!=null)
            {
                int[] Temp=AudioUtils.GetUAC2VolumeRange(Device,AudioVolumeAndMuteFeatureUnit.UnitID);
                if (Temp!=null)
                {
                    AudioVolumeRange=Temp;
                }
                // After reading the unit's range, the volume is set to 126 in the same units
                // SetVolume uses.
                SetVolume(126);
            }
            if (AudioOutputDescriptor.Speed==3)
            {
                //高速端点：bit 12..11 为每微帧附加事务数，bit 10..0 为包大小
                int MaxPacketSize=AudioOutputDescriptor.EndpointMaxPacketSize;
                // High-speed wMaxPacketSize packs extra transactions in bits 12..11 and the size
                // in bits 10..0. For example, 0x1400 gives (2+1)*1024 = 3072 bytes.
                AudioOutputDescriptor.MaxPacketSize=((3&(MaxPacketSize>>11))+1)*(MaxPacketSize&0b0000011111111111);
                AudioEndpointMaxPacketSize=AudioOutputDescriptor.MaxPacketSize;
            }
            // The usage type is reset to 0 here, so AudioPlaybackRunnable takes its default branch
            // unless it is changed after this call.
            AudioEndPointUsageType=0;
            CurrentAudioOutputDescriptor=AudioOutputDescriptor;
            Format AudioFormat=AudioOutputDescriptor.AudioFormat;
            StringBuilder FormatInfo=new StringBuilder();
            String FormatType=AudioClass20.GetNameForFormatType(AudioFormat.FormatType);
            String Formats;
            if(AudioFormat.FormatType==1)
            {
                Formats=AudioClass20.GetNameForDataFormatTypeI(AudioFormat.Formats);
            }
            else
            {
                Formats=AudioClass20.GetNameForDataFormatTypeII(AudioFormat.Formats);
            }
            FormatInfo.append("DescriptorType : ").append(AudioFormat.DescriptorType);
            FormatInfo.append("\nDescriptorSubtype : ").append(AudioFormat.DescriptorSubtype);
            FormatInfo.append("\nFormatType : ").append(FormatType);
            FormatInfo.append("\nTerminalLink : ").append(AudioFormat.TerminalLink);
            FormatInfo.append("\nControls : ").append(AudioFormat.Controls);
            FormatInfo.append("\nFormats : ").append(Formats);
            FormatInfo.append("\nChannels : ").append(AudioFormat.Channels);
            FormatInfo.append("\nChannelConfig : ").append(AudioClass20.GetNameForChannelConfig(AudioFormat.ChannelConfig));
            FormatInfo.append("\nIChannelNames : ").append(AudioFormat.IChannelNames);
            FormatInfo.append("\nSubslotSize : ").append(AudioFormat.SubslotSize);
            FormatInfo.append("\nBitResolution : ").append(AudioFormat.BitResolution);
            FormatInfo.append("\nSampleRates : ").append(Arrays.toString(SupportedSampleRates));
            FormatInfo.append("\n\nCurrentSampleRate : ").append(SampleRate);
            FormatInfo.append("\n\nEndpointMaxPacketSize : ").append(AudioOutputDescriptor.MaxPacketSize);
            if (InputTerminalName!=null)
            {
                FormatInfo.append("\n\nTerminalName: ").append(InputTerminalName);
            }
            FormatInfo.append('\n');
            FormatInfoLog=FormatInfo.toString();
        }
        catch(Exception E)
        {
            throw E;
        }
        return true;
    }

    /**
     * Parses the class-specific interface bytes. The first descriptor supplies terminal link,
     * controls, the 32-bit format bitmap, channels and channel configuration. The descriptor
     * starting at the first one's length supplies format type, subslot size and bit resolution. It
     * returns null when the bytes are too short.
     */
    private Format ParseUAC2ExtraDescriptor(byte[] DescriptorBuffer,int Length)
    {
        if (DescriptorBuffer!=null&&Length>=22)
        {
            int FormatTypeISize=DescriptorBuffer[0]&0xFF;
            byte Size=DescriptorBuffer[0];
            int DescriptorType=DescriptorBuffer[1]&0xFF;
            int DescriptorSubtype=DescriptorBuffer[2]&0xFF;
            int TerminalLink=DescriptorBuffer[3]&0xFF;
            int Controls=DescriptorBuffer[4]&0xFF;
            int FormatType=DescriptorBuffer[5]&0xFF;
            // Multi-byte fields are little-endian, so bytes 6..9 form the format bitmap with byte
            // 9 in bits 24..31.
            int Formats=(DescriptorBuffer[6]&0xFF)|(DescriptorBuffer[7]&0xFF)<<8|(DescriptorBuffer[8]&0xFF)<<16|(DescriptorBuffer[9]&0xFF)<<24;
            int Channels=DescriptorBuffer[10]&0xFF;
            int ChannelConfig=(DescriptorBuffer[11]&0xFF)|(DescriptorBuffer[12]&0xFF)<<8|(DescriptorBuffer[13]&0xFF)<<16|(DescriptorBuffer[14]&0xFF)<<24;
            int IChannelNames=DescriptorBuffer[15]&0xFF;
            // The second descriptor's six fields must fit inside both the reported length and the
            // array. A first descriptor of length 16 needs 22 bytes.
            if (FormatTypeISize+6>Length||FormatTypeISize+6>DescriptorBuffer.length)
            {
                return null;
            }

            // The format type, subslot size and resolution stored come from the second descriptor,
            // not the first.
            byte FormatTypeIISize=DescriptorBuffer[FormatTypeISize];
            int FormatTypeIIDescriptorType=DescriptorBuffer[FormatTypeISize+1]&0xFF;
            int FormatTypeIIDescriptorSubtype=DescriptorBuffer[FormatTypeISize+2]&0xFF;
            int FormatTypeIIFormatType=DescriptorBuffer[FormatTypeISize+3]&0xFF;
            int FormatTypeIISubslotSize=DescriptorBuffer[FormatTypeISize+4]&0xFF;
            int FormatTypeIIBitResolution=DescriptorBuffer[FormatTypeISize+5]&0xFF;
            Format AudioFormat=new Format();
            AudioFormat.DescriptorType=FormatTypeIIDescriptorType;
            AudioFormat.DescriptorSubtype=FormatTypeIIDescriptorSubtype;
            AudioFormat.FormatType=FormatTypeIIFormatType;
            AudioFormat.TerminalLink=TerminalLink;
            AudioFormat.Controls=Controls;
            AudioFormat.Formats=Formats;
            AudioFormat.Channels=Channels;
            AudioFormat.ChannelConfig=ChannelConfig;
            AudioFormat.IChannelNames=IChannelNames;
            AudioFormat.SubslotSize=FormatTypeIISubslotSize;
            AudioFormat.BitResolution=FormatTypeIIBitResolution;
            return AudioFormat;
        }
        return null;
    }
    /**
     * Parses the class-specific isochronous endpoint descriptor at Position. If at least 7 bytes
     * follow it, they are read as a standard endpoint descriptor and stored as the feedback
     * endpoint, so extra bytes of any other kind would also be read as a feedback endpoint.
     */
    private IsochronousEndpointDescriptor ParseUAC2EndpointExtraDescriptor(final byte[] DescriptorBuffer,final int Length,int Position)
    {
        if (DescriptorBuffer!=null&&Length>=7&&Position>=0&&Position+8<=DescriptorBuffer.length)
        {
            int FormatTypeISize=DescriptorBuffer[Position]&0xFF;
            int DescriptorType=DescriptorBuffer[Position+1]&0xFF;
            int DescriptorSubtype=DescriptorBuffer[Position+2]&0xFF;
            int Attributes=DescriptorBuffer[Position+3]&0xFF;
            int Controls=DescriptorBuffer[Position+4]&0xFF;
            int LockDelayUnits=DescriptorBuffer[Position+5]&0xFF;
            // The lock delay is a 16-bit little-endian value in bytes 6..7.
            int LockDelay=(DescriptorBuffer[Position+6]&0xFF)|(DescriptorBuffer[Position+7]&0xFF)<<8;
            // Advancing by the descriptor's own length byte lands on the next descriptor in the
            // extra bytes.
            Position=Position+FormatTypeISize;//指向额外类特定端点描述符
            IsochronousEndpointDescriptor IsochronousEndpointDescriptor=new IsochronousEndpointDescriptor();
            IsochronousAudioDataEndpointDescriptor IsochronousAudioDataEndpointDescriptor=new IsochronousAudioDataEndpointDescriptor();
            IsochronousAudioDataEndpointDescriptor.Length=FormatTypeISize;
            IsochronousAudioDataEndpointDescriptor.DescriptorType=DescriptorType;
            IsochronousAudioDataEndpointDescriptor.DescriptorSubtype=DescriptorSubtype;
            IsochronousAudioDataEndpointDescriptor.Attributes=Attributes;
            IsochronousAudioDataEndpointDescriptor.Controls=Controls;
            IsochronousAudioDataEndpointDescriptor.LockDelayUnits=LockDelayUnits;
            IsochronousAudioDataEndpointDescriptor.LockDelay=LockDelay;
            IsochronousEndpointDescriptor.IsochronousAudioDataEndpointDescriptor=IsochronousAudioDataEndpointDescriptor;
            //存在反馈端点信息
            if (DescriptorBuffer.length>8&&Position+7<=DescriptorBuffer.length)
            {
                // Standard endpoint layout: length, type, address, attributes, a 16-bit
                // little-endian max packet size, and interval.
                FormatTypeISize=DescriptorBuffer[Position]&0xFF;//长度
                DescriptorType=DescriptorBuffer[Position+1]&0xFF;//描述符类型
                int Address=DescriptorBuffer[Position+2]&0xFF;
                Attributes=DescriptorBuffer[Position+3]&0xFF;
                int MaxPacketSize=(DescriptorBuffer[Position+4]&0xFF)|(DescriptorBuffer[Position+5]&0xFF)<<8;
                int Interval=DescriptorBuffer[Position+6]&0xFF;
                FeedbackEndpoint FeedbackEndpoint=new FeedbackEndpoint();
                FeedbackEndpoint.Length=FormatTypeISize;
                FeedbackEndpoint.DescriptorType=DescriptorType;
                FeedbackEndpoint.Address=Address;
                FeedbackEndpoint.Attributes=Attributes;
                FeedbackEndpoint.MaxPacketSize=MaxPacketSize;
                FeedbackEndpoint.Interval=Interval;
                IsochronousEndpointDescriptor.FeedbackEndpoint=FeedbackEndpoint;
            }
            return IsochronousEndpointDescriptor;
        }
        return null;
    }
    /**
     * Among type-I settings matching the format bitmap and resolution exactly, returns the one
     * with the smallest raw max packet size, or the largest when BigPackSize is true. The first
     * one found wins ties. Returns null when nothing matches.
     */
    private AudioOutputDescriptor GetAudioOutputDescriptor(int Format,int BitResolution,boolean BigPackSize)
    {
        if (AudioOutputDescriptorList==null||AudioOutputDescriptorList.isEmpty())
        {
            return null;
        }
        AudioOutputDescriptor PreviousAudioOutputDescriptor=null;
        for (int Index=0;Index<AudioOutputDescriptorList.size();Index++)
        {
            AudioOutputDescriptor AudioOutputDescriptor=AudioOutputDescriptorList.get(Index);
            if (AudioOutputDescriptor!=null)
            {
                if (AudioOutputDescriptor.AudioFormat!=null)
                {
                    // Only format type 1 is matched. Type-II settings are never returned.
                    if (AudioOutputDescriptor.AudioFormat.FormatType==1&&
                            AudioOutputDescriptor.AudioFormat.Formats==Format&&AudioOutputDescriptor.AudioFormat.BitResolution==BitResolution)
                    {
                        if (PreviousAudioOutputDescriptor==null)
                        {
                            PreviousAudioOutputDescriptor=AudioOutputDescriptor;
                        }
                        else
                        {
                            if(BigPackSize)
                            {
                                if (AudioOutputDescriptor.EndpointMaxPacketSize>PreviousAudioOutputDescriptor.EndpointMaxPacketSize)
                                {
                                    PreviousAudioOutputDescriptor=AudioOutputDescriptor;
                                }
                            }
                            else if (AudioOutputDescriptor.EndpointMaxPacketSize<PreviousAudioOutputDescriptor.EndpointMaxPacketSize)
                            {
                                PreviousAudioOutputDescriptor=AudioOutputDescriptor;
                            }
                        }
                    }
                }
            }
        }
        return PreviousAudioOutputDescriptor;
    }
    /**
     * Copies a descriptor's interface and endpoint identity into the fields used for claiming and
     * transfers. A null descriptor restores the defaults, -1 for unset and 1024 bytes.
     */
    private void SetAudioOutputDescriptor(AudioOutputDescriptor AudioOutputDescriptor)
    {
        if (AudioOutputDescriptor==null)
        {
            AudioInterfaceNumber=-1;
            AudioAlternateSetting=0;
            AudioEndpointAddress=-1;
            AudioEndpointNumber=-1;
            AudioEndpointMaxPacketSize=1024;
        }
        else
        {
            AudioInterfaceNumber=AudioOutputDescriptor.InterfaceNumber;
            AudioAlternateSetting=AudioOutputDescriptor.AlternateSetting;
            AudioEndpointAddress=AudioOutputDescriptor.EndpointAddress;
            AudioEndpointNumber=AudioOutputDescriptor.EndpointNumber;
            AudioEndpointMaxPacketSize=AudioOutputDescriptor.EndpointMaxPacketSize;
        }
    }
    /**
     * Linear scan returning the first input terminal with this ID, or null.
     */
    private InputTerminal GetInputTerminal(int TerminalID)
    {
        if (InputTerminalList==null||InputTerminalList.isEmpty())
        {
            return null;
        }
        InputTerminal Temp;
        for (int Index=0,Count=InputTerminalList.size();Index<Count;Index++)
        {
            Temp = InputTerminalList.get(Index);
            if (Temp.TerminalID==TerminalID)
                return Temp;
        }
        return null;
    }
    private OutputTerminal GetOutputTerminal(int TerminalID)
    {
        if (OutputTerminalList==null||OutputTerminalList.isEmpty())
        {
            return null;
        }
        OutputTerminal Temp;
        for (int Index=0,Count=OutputTerminalList.size();Index<Count;Index++)
        {
            Temp = OutputTerminalList.get(Index);
            if (Temp.TerminalID==TerminalID)
                return Temp;
        }
        return null;
    }
    private OutputTerminal GetOutputTerminalBySourceID(int SourceID)
    {
        if (OutputTerminalList==null||OutputTerminalList.isEmpty())
        {
            return null;
        }
        OutputTerminal Temp;
        for (int Index=0,Count=OutputTerminalList.size();Index<Count;Index++)
        {
            Temp = OutputTerminalList.get(Index);
            if (Temp.SourceID==SourceID)
                return Temp;
        }
        return null;
    }
    /**
     * Returns the first output terminal with this clock source ID, or null.
     */
    private OutputTerminal GetOutputTerminalByCSource(int CSourceID)
    {
        if (OutputTerminalList==null||OutputTerminalList.isEmpty())
        {
            return null;
        }
        OutputTerminal Temp;
        for (int Index=0,Count=OutputTerminalList.size();Index<Count;Index++)
        {
            Temp = OutputTerminalList.get(Index);
            if (Temp.CSourceID==CSourceID)
                return Temp;
        }
        return null;
    }

    /**
     * Returns the first parsed clock source with this ID, or null.
     */
    private ClockSource GetClockSource(int ClockID)
    {
        if (ClockSourceList==null||ClockSourceList.isEmpty())
        {
            return null;
        }
        ClockSource Temp;
        for (int Index=0,Count=ClockSourceList.size();Index<Count;Index++)
        {
            Temp = ClockSourceList.get(Index);
            if (Temp.ClockID==ClockID)
                return Temp;
        }
        return null;
    }
    /**
     * Picks between the newly parsed clock and the best so far. Either one when the other is null,
     * the same object when both are, otherwise the one whose low two attribute bits are higher.
     * For example, 0x02 beats 0x01.
     */
    private ClockSource CompareClockSource(ClockSource ClockSourceO,ClockSource ClockSourceT)
    {
        if (ClockSourceO==null)
        {
            return ClockSourceT;
        }
        if (ClockSourceT==null)
        {
            return ClockSourceO;
        }
        else if (ClockSourceO==ClockSourceT)
        {
            return ClockSourceO;
        }
        int AttributeO=ClockSourceO.Attributes&0x03;
        int AttributeT=ClockSourceT.Attributes&0x03;
        if (AttributeO>AttributeT)
        {
            return ClockSourceO;
        }
        else if (AttributeO<AttributeT)
        {
            return ClockSourceT;
        }
        else if(AttributeO==AttributeT)
        {
            boolean ExternalO=false;
            boolean InternalVariableO=(ClockSourceO.Attributes&0x02)==0x02;
            boolean ExternalT=false;
            boolean InternalVariableT=(ClockSourceT.Attributes&0x02)==0x02;
            if (ExternalO&&!ExternalT)
            {
                return ClockSourceT;
            }
            else if (!ExternalO&&ExternalT)
            {
                return ClockSourceO;
            }
            else if((ExternalO&&ExternalT))
            {
                if (InternalVariableO&&!InternalVariableT)
                {
                    return ClockSourceO;
                }
                else if (!InternalVariableO&&InternalVariableT)
                {
                    return ClockSourceT;
                }
                else if (ClockSourceO.ClockID==ClockSourceT.ClockID)
                {
                    return ClockSourceO;
                }
                else if (ClockSourceO.ClockID<ClockSourceT.ClockID)
                {
                    return ClockSourceO;
                }
                else if (ClockSourceO.ClockID>ClockSourceT.ClockID)
                {
                    return ClockSourceT;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first feature unit with this ID that has any control word with both bit 0 and
     * bit 1 set, or null.
     */
    private FeatureUnit GetAudioVolumeAndMuteFeatureUnit(int UnitID)
    {
        if (FeatureUnitList==null||FeatureUnitList.isEmpty())
        {
            return null;
        }
        FeatureUnit FeatureUnit=null;
        for (int Index=0;Index<FeatureUnitList.size();Index++)
        {
            FeatureUnit Temp = FeatureUnitList.get(Index);
            if (Temp!=null)
            {
                if (Temp.UnitID==UnitID)
                {
                    if (Temp.Controls!=null)
                    {
                        int[] Controls=Temp.Controls;
                        for(int I=0;I<Controls.length;I++)
                        {
                            boolean HasAudioVolume=(Controls[I]&0x02)==0x02;
                            boolean HasAudioMute=(Controls[I]&0x01)==0x01;
                            if (HasAudioVolume&&HasAudioMute)
                            {
                                return Temp;
                            }
                        }
                    }
                }
            }
        }
        return FeatureUnit;
    }

    //解析配置描述符中的音频类描述符
    private String ParseConfigDescriptorForAudio(byte[] Descriptor)
    {
        // Walks the raw configuration descriptor. It logs the header and each audio class-specific
        // descriptor, and as a side effect fills ClockSourceList, InputTerminalList,
        // OutputTerminalList and FeatureUnitList, sets AudioClockSelector and picks
        // AudioClockSource.
        StringBuilder MessageBuilder=new StringBuilder();
        // The total length is little-endian in bytes 2..3.
        int TotalLength = Descriptor[2] & 0xFF | (Descriptor[3] & 0xFF) << 8;
        int ConfigurationValue = Descriptor[4] & 0xFF;
        int NumInterfaces = Descriptor[5] & 0xFF;
        int IConfiguration = Descriptor[6] & 0xFF;
        int Attributes = Descriptor[7] & 0xFF;
        // The USB configuration descriptor gives max power in 2 mA units, so a byte of 50 is
        // logged as 100mA.
        int MaxPower = (Descriptor[8] & 0xFF) * 2;
        // 输出配置描述符信息内容
        MessageBuilder.append("Configuration Descriptor:\n");
        MessageBuilder.append("Length: " + TotalLength + " bytes\n");
        MessageBuilder.append("ConfigurationValue: " + ConfigurationValue + "\n");
        MessageBuilder.append("Interfaces: " + NumInterfaces + "\n");
        MessageBuilder.append("IConfiguration: " + IConfiguration + "\n");
        MessageBuilder.append(String.format("Attributes:%s%s%s\n", (Attributes & 0x80) == 0x80 ? " BusPowered" : "", (Attributes & 0x40) == 0x40 ? " SelfPowered" : "", (Attributes & 0x20) == 0x20 ? " RemoteWakeup" : ""));
        MessageBuilder.append("Max Power: " + MaxPower + "mA\n\n");
        // The walk is capped at the smaller of the reported total length and the 4096-byte buffer.
        int DescriptorLimit = Math.min(TotalLength, Descriptor.length);
        for(int DescriptorPosition=9;DescriptorPosition<DescriptorLimit;) {
            int DescriptorSize = Descriptor[DescriptorPosition] & 0xFF;
            // A length below 2 or one running past the limit ends the walk, so a zero-length
            // descriptor cannot loop forever.
            if (DescriptorSize < 2 || DescriptorPosition + DescriptorSize > DescriptorLimit)
            {
                break;
            }
            int DescriptorType = Descriptor[DescriptorPosition + 1] & 0xFF;
            // The subtype is read only when the descriptor has a third byte.
            int DescriptorSubType = DescriptorSize > 2 ? Descriptor[DescriptorPosition + 2] & 0xFF : 0;
            switch(DescriptorType)
            {
                // Only class-specific interface descriptors (type 0x24) are parsed. Everything
                // else is stepped over by its length.
                case 0x24:
                    if (DescriptorSubType == 0x0a)
                    {
                        //音频控制接口下的时钟源描述符
                        int ClockId=Descriptor[DescriptorPosition+3]&0xFF;
                        int ClockAttributes=Descriptor[DescriptorPosition+4]&0xFF;
                        int ClockControls=Descriptor[DescriptorPosition+5]&0xFF;
                        int AssocTerminal=Descriptor[DescriptorPosition+6]&0xFF;
                        int IClockSource=Descriptor[DescriptorPosition+7]&0xFF;
                        // 输出时钟源描述符
                        ClockSource ClockSource=new ClockSource();
                        ClockSource.ClockID=ClockId;
                        ClockSource.Attributes=ClockAttributes;
                        ClockSource.Controls=ClockControls;
                        ClockSource.AssocTerminal=AssocTerminal;
                        ClockSource.IClockSource=IClockSource;
                        if (ClockSourceList!=null)
                        {
                            ClockSourceList.add(ClockSource);
                        }
                        // Each new clock source is compared with the best so far, so the last pick
                        // reflects every source seen.
                        AudioClockSource=CompareClockSource(ClockSource,AudioClockSource);
                        MessageBuilder.append("Clock Source Descriptor:\n");
                        MessageBuilder.append(String.format("  Clock ID: %d\n", ClockId));
                        MessageBuilder.append("  Attributes: ").append(ClockAttributes).append("\n\n");
                        MessageBuilder.append("    - Frequency Accuracy: ");
                        switch(ClockAttributes&0x03)
                        {
                            case 0x00:
                                MessageBuilder.append("Low\n");
                                break;
                            case 0x01:
                                MessageBuilder.append("Medium\n");
                                break;
                            case 0x02:
                                MessageBuilder.append("High\n");
                                break;
                            case 0x03:
                                MessageBuilder.append("Very High\n");
                                break;
                            default:
                                MessageBuilder.append("Unknown\n");
                                break;
                        }
                        MessageBuilder.append("    - Clock Types:\n");
                        MessageBuilder.append(String.format("      - External: %s\n", "No"));
                        MessageBuilder.append(String.format("      - Internal Fixed: %s\n", (ClockAttributes&0x01)!=0 ?"Yes":"No"));
                        MessageBuilder.append(String.format("      - Internal Variable: %s\n", (ClockAttributes&0x02)!=0 ?"Yes":"No"));
                        MessageBuilder.append("\n\n");
                        MessageBuilder.append("ClockControls: ").append(ClockControls).append('\n');
                        MessageBuilder.append("AssocTerminal: ").append(AssocTerminal).append('\n');
                        MessageBuilder.append("IClockSource: ").append(IClockSource).append('\n');
                        MessageBuilder.append("\n\n");
                    }
                    else if(DescriptorSubType == 0x0b)
                    {
                        //时钟选择器描述符
                        int ClockId=Descriptor[DescriptorPosition+3]&0xFF;
                        int NumberOfPins=Descriptor[DescriptorPosition+4]&0xFF;
                        MessageBuilder.append("Clock Selector Descriptor:\n");
                        MessageBuilder.append(String.format("Clock ID :  %d\n",ClockId));
                        MessageBuilder.append("NumberOfClocks : ").append(NumberOfPins).append('\n');
                        AudioClockSelector =new ClockSelector();
                        AudioClockSelector.ClockID=ClockId;
                        // Source pins are stored only when the descriptor is long enough to hold
                        // them and there is at least one.
                        if (DescriptorSize-7>=NumberOfPins&&NumberOfPins>=1)
                        {
                            int[]Pins=new int[NumberOfPins];
                            for (int Index=0;Index<NumberOfPins;Index++)
                            {
                                Pins[Index]=Descriptor[DescriptorPosition+5+Index]&0xFF;
                            }
                            AudioClockSelector.ClockSourceID=Pins;
                        }
                        // The control and string index follow the pin list, at offsets 5+N and 6+N
                        // from the descriptor start.
                        int tempPosition=DescriptorPosition+4+NumberOfPins;
                        int ClockControl=Descriptor[tempPosition+1]&0xFF;
                        int IClockSelector=Descriptor[tempPosition+2]&0xFF;
                        AudioClockSelector.NumberOfClocks=NumberOfPins;
                        AudioClockSelector.Control=ClockControl;
                        AudioClockSelector.IClockSelector=IClockSelector;
                        MessageBuilder.append("ClockSourceID : ").append(Arrays.toString(AudioClockSelector.ClockSourceID)).append('\n');
                        MessageBuilder.append("ClockControl : ").append(ClockControl).append('\n');
                        MessageBuilder.append("IClockSelector : ").append(IClockSelector).append('\n');
                        MessageBuilder.append('\n');
                    }
                    else if (DescriptorSubType== 0x02)
                    {
                        //音频控制接口下的输入终端描述符
                        int TerminalId=Descriptor[DescriptorPosition+3]&0xFF;
                        int TerminalType=(Descriptor[DescriptorPosition+4]&0xFF)|(Descriptor[DescriptorPosition+5]&0xFF)<<8;
                        int AssocTerminal=Descriptor[DescriptorPosition+6]&0xFF;
                        int CSourceID=0;
                        int ChannelConfig=0;
                        int IChannelName=0;
                        int Controls=0;
                        int ITerminal=0;
                        int Channels=0;
                        // A 12-byte input terminal uses the shorter layout with no clock ID or
                        // controls. Any other size is read with the 17-byte layout, which has a
                        // clock ID at offset 7 and 32-bit channel configuration.
                        if(DescriptorSize==12)
                        {
                            Channels=Descriptor[DescriptorPosition+7]&0xFF;
                            ChannelConfig=(Descriptor[DescriptorPosition+8]&0xFF)|(Descriptor[DescriptorPosition+9]&0xFF)<<8;
                            IChannelName=Descriptor[DescriptorPosition+10]&0xFF;
                            ITerminal=Descriptor[DescriptorPosition+11]&0xFF;
                        }
                        else
                        {
                            CSourceID=Descriptor[DescriptorPosition+7]&0xFF;
                            Channels=Descriptor[DescriptorPosition+8]&0xFF;
                            ChannelConfig=(Descriptor[DescriptorPosition+9]&0xFF)|(Descriptor[DescriptorPosition+10]&0xFF)<<8|(Descriptor[DescriptorPosition+11]&0xFF)<<16|(Descriptor[DescriptorPosition+12]&0xFF)<<24;
                            IChannelName=Descriptor[DescriptorPosition+13]&0xFF;
                            Controls=(Descriptor[DescriptorPosition+14]&0xFF)|(Descriptor[DescriptorPosition+15]&0xFF)<<8;
                            ITerminal=Descriptor[DescriptorPosition+16]&0xFF;
                        }
                        InputTerminal InputTerminal=new InputTerminal();
                        InputTerminal.TerminalID=TerminalId;
                        InputTerminal.TerminalType=TerminalType;
                        InputTerminal.AssocTerminal=AssocTerminal;
                        InputTerminal.CSourceID=CSourceID;
                        InputTerminal.Channels=Channels;
                        InputTerminal.ChannelConfig=ChannelConfig;
                        InputTerminal.IChannelName=IChannelName;
                        InputTerminal.Controls=Controls;
                        InputTerminal.ITerminal=ITerminal;
                        InputTerminalList.add(InputTerminal);
                        MessageBuilder.append("Input Terminal Descriptor:\n");
                        MessageBuilder.append("DescriptorSubType : ").append("Input Terminal").append('\n');
                        MessageBuilder.append(String.format("Terminal ID :  %d\n", TerminalId));
                        MessageBuilder.append("TerminalType : ").append(AudioClass20.GetNameForTerminalType(TerminalType)).append('\n');
                        MessageBuilder.append("AssocTerminal : ").append(AssocTerminal).append('\n');
                        MessageBuilder.append("CSourceID : ").append(CSourceID).append('\n');
                        MessageBuilder.append("Channels : ").append(Channels).append('\n');
                        MessageBuilder.append("ChannelConfig : ").append(ChannelConfig).append('\n');
                        MessageBuilder.append("IChannelName : ").append(IChannelName).append('\n');
                        MessageBuilder.append("Controls : ").append(Controls).append('\n');
                        MessageBuilder.append("ITerminal : ").append(ITerminal).append('\n');
                        MessageBuilder.append('\n');
                    }
                    else if (DescriptorSubType== 0x03)
                    {
                        //音频控制接口下的输出终端描述符
                        int TerminalId=Descriptor[DescriptorPosition+3]&0xFF;
                        int TerminalType=(Descriptor[DescriptorPosition+4]&0xFF)|(Descriptor[DescriptorPosition+5]&0xFF)<<8;
                        int AssocTerminal=Descriptor[DescriptorPosition+6]&0xFF;
                        int SourceID=Descriptor[DescriptorPosition+7]&0xFF;
                        int CSourceID=0;
                        int Controls=0;
                        int ITerminal=0;
                        // A 9-byte output terminal has only a string index after its source ID.
                        // Any other size is read with clock ID, 16-bit controls and string index.
                        if(DescriptorSize==9)
                        {
                            ITerminal=Descriptor[DescriptorPosition+8]&0xFF;
                        }
                        else
                        {
                            CSourceID=Descriptor[DescriptorPosition+8]&0xFF;
                            Controls=(Descriptor[DescriptorPosition+9]&0xFF)|(Descriptor[DescriptorPosition+10]&0xFF)<<8;
                            ITerminal=Descriptor[DescriptorPosition+11]&0xFF;
                        }
                        OutputTerminal OutputTerminal=new OutputTerminal();
                        OutputTerminal.TerminalID=TerminalId;
                        OutputTerminal.TerminalType=TerminalType;
                        OutputTerminal.AssocTerminal=AssocTerminal;
                        OutputTerminal.SourceID=SourceID;
                        OutputTerminal.CSourceID=CSourceID;
                        OutputTerminal.Controls=Controls;
                        OutputTerminal.ITerminal=ITerminal;
                        OutputTerminalList.add(OutputTerminal);
                        MessageBuilder.append("Output Terminal Descriptor:\n");
                        MessageBuilder.append("DescriptorSubType : ").append("Output Terminal").append('\n');
                        MessageBuilder.append(String.format("Terminal ID :  %d\n", TerminalId));
                        MessageBuilder.append("TerminalType : ").append(AudioClass20.GetNameForTerminalType(TerminalType)).append('\n');
                        MessageBuilder.append("AssocTerminal : ").append(AssocTerminal).append('\n');
                        MessageBuilder.append("SourceID : ").append(SourceID).append('\n');
                        MessageBuilder.append("CSourceID : ").append(CSourceID).append('\n');
                        MessageBuilder.append("Controls : ").append(Controls).append('\n');
                        MessageBuilder.append("ITerminal : ").append(ITerminal).append('\n');
                        MessageBuilder.append('\n');
                    }
                    else if(DescriptorSubType== 0x06)
                    {
                        //特性单元描述符
                        int UnitID=Descriptor[DescriptorPosition+3]&0xFF;
                        int SourceID =Descriptor[DescriptorPosition+4]&0xFF;
                        // One 4-byte control word per channel plus master: an 18-byte unit gives
                        // (18-6)/4 = 3 words, read from offset 5. The string index follows at
                        // 5+4N.
                        int NumberControls=(DescriptorSize-6)/4;
                        int tempPosition=4+NumberControls*4;
                        int[]Controls=new int[NumberControls];
                        int ControlPoint;
                        for (int Index=0;Index<NumberControls;Index++)
                        {
                            ControlPoint=DescriptorPosition+5+Index*4;
                            Controls[Index]=(Descriptor[ControlPoint]&0xFF)|(Descriptor[ControlPoint+1]&0xFF)<<8|(Descriptor[ControlPoint+2]&0xFF)<<16|(Descriptor[ControlPoint+3]&0xFF)<<24;
                        }
                        int IFeature=Descriptor[DescriptorPosition+tempPosition+1]&0xFF;
                        FeatureUnit FeatureUnit=new FeatureUnit();
                        FeatureUnit.UnitID=UnitID;
                        FeatureUnit.SourceID=SourceID;
                        FeatureUnit.Controls=Controls;
                        FeatureUnit.IFeature=IFeature;
                        FeatureUnitList.add(FeatureUnit);
                        MessageBuilder.append("Feature Unit Descriptor:\n");
                        MessageBuilder.append(String.format("UnitID :  %d\n", UnitID));
                        MessageBuilder.append("SourceID : ").append(SourceID).append('\n');
                        MessageBuilder.append("Controls : ").append(Arrays.toString(Controls)).append('\n');
                        MessageBuilder.append("IFeature : ").append(IFeature).append('\n');
                        MessageBuilder.append('\n');
                    }
                    else if (DescriptorSubType== 0x09)
                    {
                        //扩展单元描述符
                        int UnitID=Descriptor[DescriptorPosition+3]&0xFF;
                        int ExtensionCode =(Descriptor[DescriptorPosition+4]&0xFF)|(Descriptor[DescriptorPosition+5]&0xFF)<<8;
                        int NumberIDs=Descriptor[DescriptorPosition+6]&0xFF;
                        // Source IDs start at offset 7. Channel count, 32-bit channel
                        // configuration, channel-name index, controls and extension string follow
                        // at 7+N onward.
                        int tempPosition=6+NumberIDs;
                        int []IDs=new int[NumberIDs];
                        int ControlPoint;
                        for (int Index=0;Index<NumberIDs;Index++)
                        {
                            ControlPoint=DescriptorPosition+7+Index;
                            IDs[Index]=Descriptor[ControlPoint]&0xFF;
                        }
                        int ChannelId=Descriptor[DescriptorPosition+tempPosition+1]&0xFF;
                        int ChannelConfig=(Descriptor[DescriptorPosition+tempPosition+2]&0xFF)|(Descriptor[DescriptorPosition+tempPosition+3]&0xFF)<<8|(Descriptor[DescriptorPosition+tempPosition+4]&0xFF)<<16|(Descriptor[DescriptorPosition+tempPosition+5]&0xFF)<<24;
                        int IChannleName=Descriptor[DescriptorPosition+tempPosition+6]&0xFF;
                        int Controls=Descriptor[DescriptorPosition+tempPosition+7]&0xFF;
                        int IExtension=Descriptor[DescriptorPosition+tempPosition+8]&0xFF;
                        MessageBuilder.append("Extension Unit Descriptor:\n");
                        MessageBuilder.append(String.format("Unit ID :  %d\n", UnitID));
                        MessageBuilder.append("ExtensionCode : ").append(ExtensionCode).append('\n');
                        MessageBuilder.append("SourceIDs : ").append(Arrays.toString(IDs)).append('\n');
                        MessageBuilder.append("Channels : ").append(ChannelId).append('\n');
                        MessageBuilder.append("ChannelConfig : ").append(ChannelConfig).append('\n');
                        MessageBuilder.append("IChannelNames : ").append(IChannleName).append('\n');
                        MessageBuilder.append("Controls : ").append(Controls).append('\n');
                        MessageBuilder.append("IExtension : ").append(IExtension).append('\n');
                        MessageBuilder.append('\n');
                    }
                    break;
                default:
                    break;
            }
            // Each descriptor advances the walk by its own length byte, including ones of types
            // that are not parsed.
            DescriptorPosition+=DescriptorSize;
        }
        return MessageBuilder.toString();
    }
    /*
     * 搜索音频设备
     */
    public synchronized void SearchDevice()
    {
        // Restarts the background search. The result reaches the caller only through OnFoundDevice
        // or a toast.
        StartSearchUSBAudioDeviceThread();
    }

    /*
     * 检测是否存在设备
     */
    public boolean HasDevice()
    {
        // Reports whether any USB device at all is attached, audio or not.
        if (UsbManager==null)
            return false;
        HashMap<String,UsbDevice> DeviceMap=UsbManager.getDeviceList();
        if (DeviceMap.isEmpty())
            return false;
        return true;
    }
    /**
     * Any running search is stopped first so only one search thread exists.
     */
    private synchronized void StartSearchUSBAudioDeviceThread()
    {
        StopSearchUSBAudioDeviceThread();
        SearchUSBAudioDeviceThread=new Thread(SearchAudioDeviceRunnable);
        SearchUSBAudioDeviceThread.setName("SearchUSBAudioDeviceThread");
        SearchUSBAudioDeviceThread.setPriority(Thread.MAX_PRIORITY);
        SearchUSBAudioDeviceThread.start();
    }
    private synchronized void StopSearchUSBAudioDeviceThread()
    {
        if (SearchUSBAudioDeviceThread!=null)
        {
            // Same flag-then-busy-wait-then-join pattern as the other Stop methods, with a
            // one-second wait.
            while (!SearchUSBAudioDeviceThreadExit)
            {
                try
                {
                    SearchUSBAudioDeviceThreadExit=true;
                    long OutTime=System.currentTimeMillis()+1000;
                    while(SearchUSBAudioDeviceThread!=null&&System.currentTimeMillis()<OutTime);
                    if (SearchUSBAudioDeviceThread!=null)
                    {
                        SearchUSBAudioDeviceThread.join();
                    }
                }
                catch(Exception E)
                {

                }
            }
        }
        SearchUSBAudioDeviceThread=null;
    }

    /*
     * 搜索音频设备
     */
    public void SearchDevice_()
    {
        // A device already found is reported again without rescanning. Otherwise it scans the
        // attached devices and keeps the first one whose device class is 1, or that has a class-1
        // interface in any configuration or in its interface list. It then reports OnFoundDevice
        // or shows a toast.
        if (UsbDevice!=null)
        {
            CallbackOnFoundDevice();
            return;
        }
        // UsbManager comes from Init, so this call needs the instance to be initialized and not
        // released.
        HashMap<String,UsbDevice> DeviceMap=UsbManager.getDeviceList();
        if (!DeviceMap.isEmpty())
        {
            StringBuilder MessageBuilder=new StringBuilder("检测到以下设备：\n");
            for(Map.Entry<String, UsbDevice> Entry:DeviceMap.entrySet())
            {
                UsbDevice Device=Entry.getValue();
                String DeviceID=Entry.getKey();
                MessageBuilder.append(DeviceID);
                MessageBuilder.append(" Device Class = ").append(Device.getDeviceClass());
                MessageBuilder.append("：");
                MessageBuilder.append(Device);
                MessageBuilder.append("\n\n\n\n");
            }
            MessageBuilder=new StringBuilder("USB AUDIO 设备信息：\n");
            UsbDevice ActiveGetUsbDevice=null;
            for (UsbDevice Device: DeviceMap.values())
            {
                if (Device==null)
                {
                    continue;
                }
                // Device class 1 is the audio class and is taken at once. Devices declaring class
                // 0 are then checked interface by interface.
                if (Device.getDeviceClass()==1)
                {
                    ActiveGetUsbDevice=Device;
                    break;
                }
                if(Device.getDeviceClass()==1&&Device.getDeviceSubclass() == 1)
                {
                    ActiveGetUsbDevice=Device;
                    break;
                }
                // Configurations are scanned first and the device's own interface list after that.
                // The loop over devices stops at the first match.
                int ConfigurationCount = Device.getConfigurationCount();
                if (ConfigurationCount>0)
                {
                    for (int ConfigurationCountIndex=0;ConfigurationCountIndex<ConfigurationCount;ConfigurationCountIndex++)
                    {
                        UsbConfiguration Configuration=Device.getConfiguration(ConfigurationCountIndex);
                        int InterfaceCount=Configuration.getInterfaceCount();
                        for (int InterfaceIndex=0;InterfaceIndex<InterfaceCount;InterfaceIndex++)
                        {
                            UsbInterface Interface=Configuration.getInterface(InterfaceIndex);
                            if (Interface.getInterfaceClass() == 1)
                            {
                                ActiveGetUsbDevice=Device;
                                break;
                            }
                            else if(Interface.getInterfaceClass() == 1&&Interface.getInterfaceSubclass() == 1)
                            {
                                ActiveGetUsbDevice=Device;
                                break;
                            }
                        }
                    }
                }
                int InterfaceCount=Device.getInterfaceCount();
                if (InterfaceCount>0)
                {
                    for (int InterfaceIndex=0;InterfaceIndex<InterfaceCount;InterfaceIndex++)
                    {
                        UsbInterface Interface=Device.getInterface(InterfaceIndex);
                        if (Interface.getInterfaceClass() == 1)
                        {
                            ActiveGetUsbDevice=Device;
                            break;
                        }
                        else if(Interface.getInterfaceClass() == 1&&Interface.getInterfaceSubclass() == 1)
                        {
                            ActiveGetUsbDevice=Device;
                            break;
                        }
                    }
                }
                if (ActiveGetUsbDevice!=null)
                {
                    break;
                }
            }
            // The found device is stored only if none was set in the meantime, and the listener is
            // told in either case.
            if (ActiveGetUsbDevice!=null)
            {
                if (UsbDevice!=null)
                {
                    CallbackOnFoundDevice();
                }
                else
                {
                    UsbDevice=ActiveGetUsbDevice;
                    CallbackOnFoundDevice();
                }
            }
            else
            {
                MessageBuilder.append("找不到 USB AUDIO 设备");
                ShowAlertMessage("找不到 USB AUDIO 设备",Toast.LENGTH_SHORT);
            }
            MessageBuilder.append("\n\n");

        }
        else
        {
            // No attached devices at all leads to the same not-found toast and no callback.
            ShowAlertMessage("找不到 USB AUDIO 设备",Toast.LENGTH_SHORT);
        }
    }
}
