package Player;

import App.Alert;
import Audio.EqualizerParameters;

import Util.AndroidUtil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioMixerAttributes;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class AudioPlayer {

    public interface OnBeginPlaybackListener
    {
        void OnBegin(boolean Side, long Start, long Duration);
    }
    private OnBeginPlaybackListener _OnBeginPlaybackListener;

    public interface OnPlaybackStateChangeListener
    {
        void OnStateChange(boolean IsPlaying);
    }
    private OnPlaybackStateChangeListener _OnPlaybackStateChangeListener;

    public interface OnPlaybackProcessListener
    {
        void OnProcess(long CurrentPosition, long TotalDuration);
    }
    private OnPlaybackProcessListener _OnPlaybackProcessListener;

    private Runnable PlaybackCompleteRunnable;

    public interface HiResOutputTest
    {
        void OnTestBegin();
        void OnTestEnd();
    }

    public static final int PlayerAPI_JavaAudioTrack = 0x00;
    public static final int PlayerAPI_HiResAudioTrack = 0x01;
    public static final int PlayerAPI_MediaPlayer = 0x02;

    public static final int PlayerAPI_USBAudioTrack = 0x03;
    /*
        本类播放的输出设备分类 取值: HiRes_Output_Audio，AudioTrack，MediaPlayer, USBAudio
    */
    public static final String AudioPlayByHiResOutput = "Hi-Res Output";
    public static final String AudioPlayByAudioTrack = "AudioTrack";
    public static final String AudioPlayByMediaPlayer = "MediaPlayer";
    public static final String AudioPlayByUSBAudio = "USB Audio";

    public String AudioPlay = AudioPlayByAudioTrack;

    private HiResOutputTest HiResOutputTest;
    public void SetHiResOutputTest(HiResOutputTest HiResOutputTest)
    {
        this.HiResOutputTest = HiResOutputTest;
    }
    public void RunHiResOutputTestBegin()
    {
        // SetHiResOutputTest must have been called first; there is no null check here.
        HiResOutputTest.OnTestBegin();
    }
    public void RunHiResOutputTestEnd()
    {
        HiResOutputTest.OnTestEnd();
    }

    public void SetOnPlaybackCompleteCallback(Runnable Runnable)
    {
        PlaybackCompleteRunnable = Runnable;
    }
    public void RunPlaybackCompleteRunnable()
    {
        if(PlaybackCompleteRunnable != null)
            PlaybackCompleteRunnable.run();
    }
    public void SetOnBeginPlaybackListener(OnBeginPlaybackListener OnBeginPlaybackListener)
    {
        _OnBeginPlaybackListener = OnBeginPlaybackListener;
    }
    /**
     * Exceptions from the listener are swallowed so a failing callback cannot interrupt playback.
     * The first argument is passed through as the listener's Side.
     */
    public void RunOnBegin(final boolean IsPlaying, final long Start, final long Duration)
    {
        try
        {
            if(_OnBeginPlaybackListener != null)
            {
                _OnBeginPlaybackListener.OnBegin(IsPlaying, Start, Duration);
            }
        }
        catch(Exception E)
        {

        }
    }
    public void SetOnPlaybackProcessListener(OnPlaybackProcessListener OnPlaybackProcessListener)
    {
        _OnPlaybackProcessListener = OnPlaybackProcessListener;
    }
    /**
     * Unlike the begin and state callbacks, exceptions from this listener propagate to the caller.
     */
    public void RunOnProcess(final long PlaybackPosition, final long TotalDuration)
    {
        if(_OnPlaybackProcessListener != null)
        {
            _OnPlaybackProcessListener.OnProcess(PlaybackPosition, TotalDuration);
        }
    }
    public void SetOnPlaybackStateChangeListener(OnPlaybackStateChangeListener OnPlaybackStateChangeListener)
    {
        _OnPlaybackStateChangeListener = OnPlaybackStateChangeListener;
    }
    public void RunOnStateChange(final boolean IsPlaying)
    {
        try
        {
            if(_OnPlaybackStateChangeListener != null)
            {
                _OnPlaybackStateChangeListener.OnStateChange(IsPlaying);
            }
        }
        catch(Exception E)
        {

        }
    }
    public static final int PCMFormatFromSource = 0;
    public static final int PCMFormatInt16Bit = 2;
    public static final int PCMFormatInt32BitPacked = 3;
    public static final int PCMFormatInt8_24BitPacked = 4;
    public static final int PCMFormatFloat = 5;
    public static final int PCMFormatInt24BitPacked = 6;

    public static final float PitchFactor_0_982 = 0.982F;

    public static final int DSDMethodNative = 0;
    public static final int DSDMethodNative_System = 1;
    public static final int DSDMethodDOP = 2;
    public static final int DSDMethodD2P = 3;

    public static final int Decoder_AudioFileReader = 0x00;
    public static final int Decoder_MediaCodec = 0x01;
    public static final int Decoder_MediaPlayer = 0x02;


    private Context Context;

    protected String AudioName;

    private int Frequence = 0;
    private int PlayChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    private int AudioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    protected int _PlayerAPI = PlayerAPI_JavaAudioTrack;
    protected int _OutputPCMFormat = PCMFormatFromSource;
    protected int _USBOutputPCMFormat = PCMFormatFromSource;
    protected int _OutputDSDMethod = DSDMethodNative_System;
    protected int _USBOutputDSDMethod = DSDMethodD2P;
    protected int _OutputDSD2PCMSampleRate = 0;

    private AudioManager audioManager;
    final boolean IsAndroid12 = Build.VERSION.SDK_INT >= 31;
    final boolean IsAndroid14 = Build.VERSION.SDK_INT >= 34;

    private static AudioPlayer _AudioPlayer_ = null;

    public static AudioPlayer GetAudioPlayer(Context Context)
    {
        // Double-checked creation: the unlocked test skips the lock once an instance exists, and
        // the locked test stops two threads that both saw null from building two players. Returns
        // null if no player exists yet and Context is null.
        if((_AudioPlayer_ == null) && (Context != null))
        {
            synchronized (AudioPlayer.class)
            {
                if(_AudioPlayer_ == null)
                    _AudioPlayer_ = new AudioPlayer(Context);
            }
        }
        return _AudioPlayer_;
    }

    protected boolean HiResAudioTrackWorkable = false;
    protected volatile boolean IsLoading = false;

    protected float TestNumber = 0;

    public boolean SeamlessPlayback = true; //Audio Source without gap between tracks
    protected float PlaybackPitch = 1F;
    protected float PlaybackSpeed = 1F;

    protected boolean EnableDigitalSignalProcessing = false;
    protected boolean EnableSystemEffect = false;
    protected boolean EnableLowPitchEffect = false;
    protected boolean EnableEqualizer = false;
    protected float EqualizerPreamp = 1F;
    public boolean ReplayGainPreferencesFromAlbum = false;
    protected boolean EnablePreferredMixerAttributes = true;
    protected boolean PriorityReadLyricsFromFile = true;

    public AudioInformation AudioInformation = new AudioInformation();
    public AudioOutputInformation AudioOutputInformation = new AudioOutputInformation();

    protected EqualizerParameters EqualizerParameters;

    protected DigitalSignalProcessing _DigitalSignalProcessing;

    private NativeAudio.AudioTrack HiResAudioTrack;

    private AudioTrack AudioTrack_2;
    private static UUID VolumeEffectUUID;
    private static UUID VolumeEffectType;
    private AudioEffect AudioEffect;

    private MediaPlayer MediaPlayer_;

    private boolean IsPlaying;

    private USB.Audio.AudioTrack USBAudioTrack;
    public static final int FLAG_FROM_MEDIA_CONTROLLER = 1 << 18;
    public static final int FLAG_HIFI_DAC_VOLUME = 1 << 17;
    public static final String EXTRA_VOLUME_STREAM_HIFI_VALUE = "com.lge.media.EXTRA_VOLUME_STREAM_HIFI_VALUE";

    public static final int AudioDataSource_PCM = 1;
    public static final int AudioDataSource_DSD = 2;

    boolean IsInitNextAudioPlaybackTrackComplete = true;

    // Use in Android 6+
    protected AudioDeviceInfo usbAudioDeviceInfo;
    private AudioPlaybackTrack AudioPlaybackTrack;
    private AudioPlaybackTrack NextAudioPlaybackTrack;

    AudioPlaybackThread AudioPlaybackThread;

    public AudioPlayer(Context Context)
    {
        // With a null Context every other field stays unset, including the playback thread and the
        // DSP.
        if(Context == null) return;
        this.Context = Context.getApplicationContext();
        if (this.Context != null) {
            if (audioManager == null)
                audioManager = (AudioManager) this.Context.getSystemService(Context.AUDIO_SERVICE);
        }
        if(Build.VERSION.SDK_INT >= 26)
            { //SDK 8.0
            // Android 8.0+ only. The op package name is handed to the native track before any
            // playback track is initialised.
            NativeAudio.AudioTrack.setCurrentOpPackageName(this.Context.getOpPackageName());
        }

        AudioPlaybackThread = new AudioPlaybackThread(this);
        InitAudioPlaybackTrack();
        _DigitalSignalProcessing = new DigitalSignalProcessing();

        if(IsAndroid14)
        {
            // Registered only on Android 14+, where mixer attributes are used. A null handler
            // delivers callbacks on the main looper, so usbAudioDeviceInfo can change while other
            // threads are reading it.
            audioManager.registerAudioDeviceCallback(new AudioDeviceCallback()
            {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices)
                {
                    super.onAudioDevicesAdded(addedDevices);

                    int DeviceType;
                    // Takes the first USB device, accessory or headset in the array's order and
                    // stops there. Later USB entries in the same batch are ignored.
                    for(AudioDeviceInfo AudioDeviceInfo : addedDevices)
                    {
                        DeviceType = AudioDeviceInfo.getType();
                        if(DeviceType == AudioDeviceInfo.TYPE_USB_DEVICE)
                        {
                            usbAudioDeviceInfo = AudioDeviceInfo;
                            break;
                        }
                        else if(DeviceType == AudioDeviceInfo.TYPE_USB_ACCESSORY)
                        {
                            usbAudioDeviceInfo = AudioDeviceInfo;
                            break;
                        }
                        else if(DeviceType == AudioDeviceInfo.TYPE_USB_HEADSET)
                        {
                            usbAudioDeviceInfo = AudioDeviceInfo;
                            break;
                        }
                    }
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    super.onAudioDevicesRemoved(removedDevices);

                    // Clears the stored USB device only when a device of the same type is reported
                    // as removed. Other removals leave it in place.
                    if (hasAudioDeviceInfo(removedDevices, usbAudioDeviceInfo))
                    {
                        usbAudioDeviceInfo = null;
                        Alert.showAlertMessageInUIThread("已断开 USB DAC");
                    }
                }
            }, null);
        }

    }
    public void Release()
    {
        // Listeners are cleared before the track is stopped, so nothing triggered during shutdown
        // reaches them through the Run methods.
        _OnBeginPlaybackListener = null;
        _OnPlaybackStateChangeListener = null;
        _OnPlaybackProcessListener = null;
        PlaybackCompleteRunnable = null;
        if(AudioPlaybackTrack != null)
        {
            AudioPlaybackTrack.StopPlaybackThread();
            AudioPlaybackTrack.Release();
        }
        LoadEqualizer(null);
        if(IsAndroid14)
        {
            if(preferredMixerAttributesChangedListener != null)
            {
                audioManager.removeOnPreferredMixerAttributesChangedListener(preferredMixerAttributesChangedListener);
                preferredMixerAttributesChangedListener = null;
            }
        }
        // After this the instance has no Context or AudioManager and must not be reused. Clearing
        // the static field lets GetAudioPlayer build a fresh player.
        audioManager = null;
        this.Context = null;
        _AudioPlayer_ = null;
    }

    //
    // Android 6+
    //

    void findUSBAudioDeviceInfo()
    {
        // Probes in a fixed order: USB device, then accessory, then headset. The first type
        // present becomes the stored device, and if none is present the field is left unchanged.
        if (audioOutputAvailable(11))
        {
            // usb device has audio output
            usbAudioDeviceInfo = getAudioOutputDeviceInfo(11);
        }
        else if (audioOutputAvailable(12))
        {
            // usb accessory has audio output
            usbAudioDeviceInfo = getAudioOutputDeviceInfo(12);
        }
        else if (audioOutputAvailable(22))
        {
            // usb headset has audio output
            usbAudioDeviceInfo = getAudioOutputDeviceInfo(22);
        }
    }
    boolean audioOutputAvailable(int DeviceType)
    {
        // Returns false on devices without the audio output feature, without listing any outputs.
        // Needs a live Context, so it cannot run after Release.
        final boolean IsAndroid = this.Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
        if (!IsAndroid) {
            return false;
        }

        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        if (audioDeviceInfos != null)
        {
            for (AudioDeviceInfo audioDeviceInfo : audioDeviceInfos)
            {
                if (audioDeviceInfo.getType() == DeviceType)
                {
                    return true;
                }
            }
        }

        return false;
    }
    boolean hasAudioDeviceInfo(AudioDeviceInfo[] audioDeviceInfos, int DeviceType)
    {
        if (audioDeviceInfos != null)
        {
            for (AudioDeviceInfo audioDeviceInfo : audioDeviceInfos)
            {
                if(audioDeviceInfo.getType() == DeviceType)
                    return true;
            }
        }
        return false;
    }
    boolean hasAudioDeviceInfo(AudioDeviceInfo[] audioDeviceInfos, AudioDeviceInfo audioDeviceInfo)
    {
        if(audioDeviceInfos != null && audioDeviceInfo != null)
        {
            for (AudioDeviceInfo DeviceInfo : audioDeviceInfos)
            {
                // Devices are compared by type only, so a removed device of the same USB type as
                // the stored one counts as a match even if it is a different device.
                if(DeviceInfo.getType() == audioDeviceInfo.getType())
                    return true;
            }
        }
        return false;
    }
    AudioDeviceInfo getAudioOutputDeviceInfo(int DeviceType)
    {
        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        if (audioDeviceInfos != null) {
            for (AudioDeviceInfo audioDeviceInfo : audioDeviceInfos) {
                if (audioDeviceInfo.getType() == DeviceType) {
                    return audioDeviceInfo;
                }
            }
        }
        return null;
    }

    AudioMixerAttributes findAudioMixerAttributes(AudioFormat Format)
    {
        // Returns null when there is no USB device, no requested format, or the device reports no
        // mixer attributes.
        if(usbAudioDeviceInfo == null || Format == null)
            return null;
        List<AudioMixerAttributes> MixerAttributesList = audioManager.getSupportedMixerAttributes(usbAudioDeviceInfo);
        if(MixerAttributesList == null || MixerAttributesList.isEmpty())
            return null;
        // Exact format match, or same sample rate with a 32-bit / 24-bit packed encoding
        AudioMixerAttributes TmpAudioMixerAttributes;
        AudioFormat TmpFormat;
        for(Iterator<AudioMixerAttributes> Iterator = MixerAttributesList.iterator(); Iterator.hasNext();)
        {
            TmpAudioMixerAttributes = Iterator.next();

            TmpFormat = TmpAudioMixerAttributes.getFormat();
            // && binds tighter than ||, so this means an exact format match, or the same sample
            // rate with a 32-bit or 24-bit packed encoding. The first entry in the list that
            // passes wins. For example, a 96000 Hz 16-bit request takes a listed 96000 Hz
            // PCM_32BIT entry if no earlier entry matched.
            if(Format.equals(TmpFormat) ||
               (TmpFormat.getSampleRate() == Format.getSampleRate()) &&
               (TmpFormat.getEncoding() == AudioFormat.ENCODING_PCM_32BIT || TmpFormat.getEncoding() == AudioFormat.ENCODING_PCM_24BIT_PACKED))
            {
                return TmpAudioMixerAttributes;
            }
        }
        return null;
    }
    protected AudioAttributes  audioAttributesForPreferredMixerAttributes;
    void setPreferredMixerAttributes(AudioAttributes AudioAttributes, AudioFormat Format)
    {
        //For Android 14+ only
        try
        {
            if(IsAndroid14)
            {
                if(!EnablePreferredMixerAttributes) return;

                if(AudioAttributes == null || Format == null) return;

                // The device is looked up lazily when the callback has not supplied one. It can
                // still be null if no USB output is present.
                if(usbAudioDeviceInfo == null)
                    findUSBAudioDeviceInfo();
                if(usbAudioDeviceInfo == null) return; //Maybe disconnected

                // A local copy keeps the device passed to setPreferredMixerAttributes fixed, even
                // if the removal callback nulls the field in the meantime.
                AudioDeviceInfo AudioDeviceInfo = usbAudioDeviceInfo;
                AudioMixerAttributes AudioMixerAttributes = findAudioMixerAttributes(Format);
                if (AudioMixerAttributes != null)
                {
                    audioManager.setPreferredMixerAttributes(AudioAttributes, AudioDeviceInfo, AudioMixerAttributes);
                    // Remembered so clearPreferredMixerAttributes can undo this exact preference
                    // later.
                    audioAttributesForPreferredMixerAttributes = AudioAttributes;
                    Alert.showAlertMessageInUIThread("正在使用 " + AudioMixerAttributes.getFormat().getSampleRate()+" Hz");
                }
                else Alert.showAlertMessageInUIThread("未找到有效配置");
            }
        }
        catch (Exception E)
        {
            ShowAlertMessage(E.toString());
        }
    }
    void clearPreferredMixerAttributes()
    {
        if(IsAndroid14)
        {
            AudioAttributes preferredAttr = audioAttributesForPreferredMixerAttributes;
            AudioDeviceInfo AudioDeviceInfo = usbAudioDeviceInfo;
            // Does nothing unless both remembered attributes and a device are present. If the
            // device was already removed, the remembered attributes stay set.
            if (preferredAttr != null && AudioDeviceInfo != null)
            {
                audioManager.clearPreferredMixerAttributes(preferredAttr, AudioDeviceInfo);
                audioAttributesForPreferredMixerAttributes = null;
            }
        }
    }
    void ClearAudioFocus()
    {
        audioManager.abandonAudioFocus(null);
    }
    protected PreferredMixerAttributesChangedListener preferredMixerAttributesChangedListener;
    /** @RequiresApi(api = 34)*/
    static private class PreferredMixerAttributesChangedListener implements AudioManager.OnPreferredMixerAttributesChangedListener {
        @Override
        public void onPreferredMixerAttributesChanged(AudioAttributes AudioAttributes,AudioDeviceInfo AudioDeviceInfo, AudioMixerAttributes MixerAttributes) {
        }
    }

    public void setEnablePreferredMixerAttributes(boolean Enable)
    {
        EnablePreferredMixerAttributes = Enable;
        if(IsAndroid14)
        {
            // Disabling also drops the active preference. Enabling does not reapply it; that
            // happens on the next setPreferredMixerAttributes call.
            if(!Enable)
                clearPreferredMixerAttributes();
        }
    }
    public AudioDeviceInfo getUSBAudioDeviceInfo()
    {
        // Always returns null below Android 6, whatever the field holds.
        if(AndroidUtil.isAndroid6)
        {
            return usbAudioDeviceInfo;
        }
        else return null;
    }

    private void ShowAlertMessage(Object Message)
    {
        ShowAlertMessage(Message, 0);
    }
    /**
     * Null messages are dropped. Once Release has cleared Context, it falls back to the
     * context-free alert.
     */
    private void ShowAlertMessage(final Object Message, final int Duration)
    {
        if(Message == null) return;
        if(Context != null) Alert.showAlertMessageInUIThread(this.Context, Message, Duration);
        else
            Alert.showAlertMessageInUIThread(Message, Duration);
    }

    public boolean HasLowLatency()
    {
        // Queried on every call and needs a live Context, so it is valid only before Release.
        boolean HasLowLatency = this.Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        return HasLowLatency;
    }
    public boolean HasAudioPro()
    {
        boolean HasAudioPro = this.Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
        return HasAudioPro;
    }

}
