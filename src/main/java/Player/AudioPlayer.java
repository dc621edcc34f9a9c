/*
 * Plays one audio file at a time through one of four routes: a Java AudioTrack, a native hi-res
 * track, a USB audio track or MediaPlayer. A shared instance is kept by GetAudioPlayer. PlayTask
 * builds or reuses an AudioPlaybackTrack, either the current one or one prepared ahead by
 * CreateNextPlaybackTask. StartPlaybackTrack then derives the output rate, encoding, bit width and
 * channel mask from the source and the user's format choices, reuses or rebuilds the matching
 * output object, fills AudioOutputInformation and queues the track. The single AudioPlaybackThread
 * decodes with MediaCodec or AudioFileReader, converts samples, passes them through
 * DigitalSignalProcessing when enabled and writes them out, or only polls position for
 * MediaPlayer. Control calls steer that thread through shared track flags such as Playing and
 * SeekMicroseconds, and setters push new values only into tracks that are not playing.
 */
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
import App.Application;
import Audio.AudioChannelsMixer;
import Audio.DataUtils;
import USB.Audio.USBAudioManager;
import Util.Exception.ExceptionHandler;
import Util.FileHelper;
import Util.Pools;
import Util.StringUtil;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.PlaybackParams;
import android.widget.Toast;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import util_Exception.ExceptionActivity;

/**
 * Holds both the user-selected output settings and the live output objects. These are shared
 * between caller threads and the one AudioPlaybackThread each instance starts. That thread reads
 * the output objects and the DSP flag directly, and reads the format settings through each track.
 */
public class AudioPlayer {

    /**
     * Notified once per track from the playback thread, after the output has been started and
     * before the first chunk is decoded.
     */
    public interface OnBeginPlaybackListener
    {
        /**
         * Side receives the track's Playing flag. Start receives the pending seek offset when it
         * is positive, else 0. Duration receives EndMicroseconds minus StartMicroseconds. All
         * three are in microseconds.
         */
        void OnBegin(boolean Side, long Start, long Duration);
    }
    private OnBeginPlaybackListener _OnBeginPlaybackListener;

    /**
     * Fired from the playback thread: false when it notices Playing cleared and pauses the output,
     * true when it resumes.
     */
    public interface OnPlaybackStateChangeListener
    {
        /**
         * Not called when a track ends; completion goes through the Runnable set with
         * SetOnPlaybackCompleteCallback.
         */
        void OnStateChange(boolean IsPlaying);
    }
    private OnPlaybackStateChangeListener _OnPlaybackStateChangeListener;

    /**
     * CurrentPosition and TotalDuration are microseconds relative to the track's
     * StartMicroseconds, so a section of a file reports from 0. Called after each decoded chunk,
     * or about every 20 ms on the MediaPlayer path.
     */
    public interface OnPlaybackProcessListener
    {
        void OnProcess(long CurrentPosition, long TotalDuration);
    }
    private OnPlaybackProcessListener _OnPlaybackProcessListener;

    /**
     * Run on the playback thread once a track ends with PlaybackComplete set, after the track has
     * been released if it was still flagged as playing.
     */
    private Runnable PlaybackCompleteRunnable;

    /**
     * Brackets construction of the native hi-res track until one construction succeeds; see
     * HiResAudioTrackWorkable.
     */
    public interface HiResOutputTest
    {
        void OnTestBegin();
        void OnTestEnd();
    }

    /**
     * The four output routes. Several switches below match them with the plain literals 0 to 3, so
     * the values must stay as they are.
     */
    public static final int PlayerAPI_JavaAudioTrack = 0x00;
    public static final int PlayerAPI_HiResAudioTrack = 0x01;
    public static final int PlayerAPI_MediaPlayer = 0x02;

    public static final int PlayerAPI_USBAudioTrack = 0x03;
    /*
        本类播放的输出设备分类 取值: HiRes_Output_Audio，AudioTrack，MediaPlayer, USBAudio
    */
    public static final String AudioPlayByHiResOutput = "Hi-Res Output";
    /**
     * StartPlayTask writes literal strings equal to these into AudioPlay rather than the constants
     * themselves.
     */
    public static final String AudioPlayByAudioTrack = "AudioTrack";
    public static final String AudioPlayByMediaPlayer = "MediaPlayer";
    public static final String AudioPlayByUSBAudio = "USB Audio";

    /**
     * Label of the route the current track actually uses; set only when a track starts for the
     * first time.
     */
    public String AudioPlay = AudioPlayByAudioTrack;

    private HiResOutputTest HiResOutputTest;
    public void SetHiResOutputTest(HiResOutputTest HiResOutputTest)
    {
        this.HiResOutputTest = HiResOutputTest;
    }
    /**
     * Calls the listener without a null check, so SetHiResOutputTest must be called before the
     * first native hi-res track is built. Otherwise the NullPointerException lands in
     * StartPlaybackTrack's catch and no hi-res track is created.
     */
    public void RunHiResOutputTestBegin()
    {
        HiResOutputTest.OnTestBegin();
    }
    public void RunHiResOutputTestEnd()
    {
        HiResOutputTest.OnTestEnd();
    }

    /**
     * A later call replaces the earlier callback; null removes it.
     */
    public void SetOnPlaybackCompleteCallback(Runnable Runnable)
    {
        PlaybackCompleteRunnable = Runnable;
    }
    /**
     * Exceptions from the callback propagate to the caller; Playback catches them and shows an
     * alert.
     */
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
     * Listener exceptions are swallowed, so a failing listener cannot abort the playback thread's
     * setup of a track.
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
     * Unlike RunOnBegin, listener exceptions propagate. Inside Playback they reach a catch that
     * ends the track through StartEndEvent, so a throwing progress listener stops playback.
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
    /**
     * Listener exceptions are swallowed, so pause and resume of the output go ahead regardless of
     * the listener.
     */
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
    /**
     * App-level PCM format choices, not AudioFormat encodings; StartPlaybackTrack maps them to an
     * encoding per route. The setters accept only subsets: the built-in routes have no 32-bit
     * packed choice, and the USB route folds Float into 24-bit packed.
     */
    public static final int PCMFormatFromSource = 0;
    public static final int PCMFormatInt16Bit = 2;
    public static final int PCMFormatInt32BitPacked = 3;
    public static final int PCMFormatInt8_24BitPacked = 4;
    public static final int PCMFormatFloat = 5;
    public static final int PCMFormatInt24BitPacked = 6;

    /**
     * The same factor SetLowPitchEffect passes as a literal. 12 × log2(0.982) ≈ −0.31, so the
     * pitch drops by about a third of a semitone.
     */
    public static final float PitchFactor_0_982 = 0.982F;

    /**
     * DSD output methods. For DSD files read by the built-in reader, only D2P triggers conversion
     * on the built-in routes, while on USB every method except Native is converted to PCM.
     */
    public static final int DSDMethodNative = 0;
    public static final int DSDMethodNative_System = 1;
    public static final int DSDMethodDOP = 2;
    public static final int DSDMethodD2P = 3;

    /**
     * Which decoder a track uses. GetAudioPlayerInformation labels 0 and 2 by literal and every
     * other value as MediaCodec.
     */
    public static final int Decoder_AudioFileReader = 0x00;
    public static final int Decoder_MediaCodec = 0x01;
    public static final int Decoder_MediaPlayer = 0x02;


    /**
     * Application context, so the shared instance holds no Activity. Release nulls it, after which
     * context-based calls such as HasLowLatency throw.
     */
    private Context Context;

    protected String AudioName;

    private int Frequence = 0;
    private int PlayChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    private int AudioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Pending settings. They are copied into a track by InitAudioPlaybackTrack, by
     * InitNextAudioPlaybackTrack, by the handover in PlayTask, and by the setters when the track
     * is not playing. A playing track keeps the values it started with.
     */
    protected int _PlayerAPI = PlayerAPI_JavaAudioTrack;
    protected int _OutputPCMFormat = PCMFormatFromSource;
    protected int _USBOutputPCMFormat = PCMFormatFromSource;
    protected int _OutputDSDMethod = DSDMethodNative_System;
    protected int _USBOutputDSDMethod = DSDMethodD2P;
    /**
     * Stays 0 until SetAudioTrackPlayOutputDSD2PCMSampleRate is first called. With 0, D2P plays at
     * the reader's own DSD-per-PCM rate instead of downsampling.
     */
    protected int _OutputDSD2PCMSampleRate = 0;

    private AudioManager audioManager;
    /**
     * SDK levels 31 and 34. IsAndroid12 widens where 24-bit packed output is chosen on the Java
     * route; IsAndroid14 gates the USB device callback and the mixer-attribute calls.
     */
    final boolean IsAndroid12 = Build.VERSION.SDK_INT >= 31;
    final boolean IsAndroid14 = Build.VERSION.SDK_INT >= 34;

    /**
     * Release clears this, so the next GetAudioPlayer call with a Context builds a new instance.
     */
    private static AudioPlayer _AudioPlayer_ = null;

    /**
     * Returns null when no instance exists and Context is null. The first non-null Context creates
     * the instance; Contexts passed later are ignored.
     */
    public static AudioPlayer GetAudioPlayer(Context Context)
    {
        // The outer check skips the lock once an instance exists; the inner check stops two first
        // callers from both constructing one.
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

    /**
     * Becomes true after the first native hi-res track is constructed without throwing; from then
     * on the HiResOutputTest callbacks are skipped.
     */
    protected boolean HiResAudioTrackWorkable = false;
    /**
     * True while PlayTask creates a decoder on the calling thread; volatile because other threads
     * poll it through IsAudioPlayerLoading.
     */
    protected volatile boolean IsLoading = false;

    protected float TestNumber = 0;

    public boolean SeamlessPlayback = true; //Audio Source without gap between tracks
    /**
     * Last requested pitch and speed. They are stored before the output is asked, so they are
     * remembered even when no PlaybackParams are available.
     */
    protected float PlaybackPitch = 1F;
    protected float PlaybackSpeed = 1F;

    /**
     * Cached result of DigitalSignalProcessing.Enable(). The playback loop reads this field for
     * every chunk, so each DSP setter refreshes it through GetEnableDigitalSignalProcessingState.
     */
    protected boolean EnableDigitalSignalProcessing = false;
    protected boolean EnableSystemEffect = false;
    protected boolean EnableLowPitchEffect = false;
    protected boolean EnableEqualizer = false;
    /**
     * Linear gain derived from EqualizerParameters.Preamp in dB as 10^(dB/20); for example −6 dB
     * gives about 0.501 and 0 dB gives 1.0.
     */
    protected float EqualizerPreamp = 1F;
    public boolean ReplayGainPreferencesFromAlbum = false;
    /**
     * Only consulted on Android 14 and later, when a Java AudioTrack is built.
     */
    protected boolean EnablePreferredMixerAttributes = true;
    protected boolean PriorityReadLyricsFromFile = true;

    /**
     * Replaced by the track's own information object when a track first starts, so references held
     * elsewhere go stale after each track change.
     */
    public AudioInformation AudioInformation = new AudioInformation();
    /**
     * Reset and refilled by StartPlaybackTrack for each started track. The playback thread then
     * updates its timing, data-size and replay-gain fields per chunk.
     */
    public AudioOutputInformation AudioOutputInformation = new AudioOutputInformation();

    /**
     * Set by LoadEqualizer. It is released and nulled when LoadEqualizer receives null or a set
     * without a Parameters array.
     */
    protected EqualizerParameters EqualizerParameters;

    /**
     * Shared DSP chain. The playback thread resets it and sets replay gain at the start of each
     * track, and every chunk passes through it while EnableDigitalSignalProcessing is set.
     */
    protected DigitalSignalProcessing _DigitalSignalProcessing;

    /**
     * Native hi-res output. After a rebuild at most one of the three output objects exists,
     * because each rebuild first releases all of them through ReleaseAudioTrackWaitAMoment.
     */
    private NativeAudio.AudioTrack HiResAudioTrack;

    /**
     * Java output. SetVolume and the playback loop's writes synchronize on this same object.
     */
    private AudioTrack AudioTrack;
    /**
     * Filled from fixed strings on the first CreateVolumeEffect call and then shared by all
     * instances.
     */
    private static UUID VolumeEffectUUID;
    private static UUID VolumeEffectType;
    /**
     * Created through IsCreateVolumeEffect and released by ReleaseVolumeEffect.
     */
    private AudioEffect AudioEffect;

    private MediaPlayer MediaPlayer_;

    /**
     * Mirror of the last requested play state; the public IsPlaying() reads the current track's
     * Playing flag instead.
     */
    private boolean IsPlaying;

    /**
     * USB output. SetVolume locks it, while the playback loop writes to it without a lock.
     */
    private USB.Audio.AudioTrack USBAudioTrack;
    public static final int FLAG_FROM_MEDIA_CONTROLLER = 1 << 18;
    public static final int FLAG_HIFI_DAC_VOLUME = 1 << 17;
    public static final String EXTRA_VOLUME_STREAM_HIFI_VALUE = "com.lge.media.EXTRA_VOLUME_STREAM_HIFI_VALUE";

    /**
     * Values of AudioPlaybackTrack.AudioDataSource; the reader branch of the playback loop picks
     * its PCM or DSD decode path from them.
     */
    public static final int AudioDataSource_PCM = 1;
    public static final int AudioDataSource_DSD = 2;

    /**
     * False only while CreateNextPlaybackTask creates the next track's decoder. If decoder
     * creation throws, the catch leaves it false.
     */
    boolean IsInitNextAudioPlaybackTrackComplete = true;

    // Use in Android 6+
    protected AudioDeviceInfo usbAudioDeviceInfo;
    /**
     * Registered on Android 14 and later. Together with usbAudioDeviceInfo it tracks the USB
     * output that preferred mixer attributes are set on; findUSBAudioDeviceInfo also fills that
     * field on demand.
     */
    private AudioDeviceCallback usbAudioDeviceCallback;
    /**
     * The track being played and the one prepared ahead for the next file. PlayTask promotes
     * NextAudioPlaybackTrack to current when the paths match, which avoids building a second
     * decoder.
     */
    private AudioPlaybackTrack AudioPlaybackTrack;
    private AudioPlaybackTrack NextAudioPlaybackTrack;

    /**
     * Started by its own constructor and kept for the instance's lifetime; Release stops it.
     */
    AudioPlaybackThread AudioPlaybackThread;

    /**
     * Gets the audio service, starts the playback thread, creates an idle current track and the
     * DSP chain, and on Android 14 and later listens for USB outputs being added or removed.
     */
    public AudioPlayer(Context Context)
    {
        // With a null Context nothing else is set up. audioManager, the thread, the tracks and the
        // DSP object all stay null, so most later calls throw.
        if(Context == null) return;
        this.Context = Context.getApplicationContext();
        if (this.Context != null) {
            if (audioManager == null)
                audioManager = (AudioManager) this.Context.getSystemService(Context.AUDIO_SERVICE);
        }
        // From SDK 26 the native track is given the app's op package name before any native track
        // is built.
        if(Build.VERSION.SDK_INT >= 26)
            { //SDK 8.0
            NativeAudio.AudioTrack.setCurrentOpPackageName(this.Context.getOpPackageName());
        }

        AudioPlaybackThread = new AudioPlaybackThread(this);
        InitAudioPlaybackTrack();
        _DigitalSignalProcessing = new DigitalSignalProcessing();

        // A null Handler makes the callbacks run on the main looper, so usbAudioDeviceInfo is
        // written from that thread while other threads read it.
        if(IsAndroid14)
        {
            audioManager.registerAudioDeviceCallback(usbAudioDeviceCallback = new AudioDeviceCallback()
            {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices)
                {
                    super.onAudioDevicesAdded(addedDevices);

                    int DeviceType;
                    // The first USB device, accessory or headset in an added batch wins. Later
                    // entries in the same batch are ignored, and a later batch overwrites the
                    // field.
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

                    // Matching is by device type only. Removing any device of the same type as the
                    // stored one clears the field and shows a disconnect alert.
                    if (hasAudioDeviceInfo(removedDevices, usbAudioDeviceInfo))
                    {
                        usbAudioDeviceInfo = null;
                        Alert.showAlertMessageInUIThread("已断开 USB DAC");
                    }
                }
            }, null);
        }

    }
    /**
     * Tears the instance down in order: callbacks, then playback, then outputs and registrations,
     * and finally the shared reference.
     */
    public void Release()
    {
        // Listeners are cleared before the track is stopped, so no callback fires into a caller
        // that is going away.
        _OnBeginPlaybackListener = null;
        _OnPlaybackStateChangeListener = null;
        _OnPlaybackProcessListener = null;
        PlaybackCompleteRunnable = null;
        if(AudioPlaybackTrack != null)
        {
            AudioPlaybackTrack.StopPlaybackThread();
            AudioPlaybackTrack.Release();
        }
        // Quit is set before interrupt. RunInner, woken from Queue.take, then returns without an
        // alert and run's loop ends.
        if(AudioPlaybackThread != null)
        {
            AudioPlaybackThread.Quit = true;
            AudioPlaybackThread.interrupt();
        }
        // Releases the prepared next track and then every output object; ReleaseAudioTrack closes
        // the system effect session before the outputs go.
        ReleaseNextPlaybackTask();
        ReleaseAudioTrack();
        // null disables the equalizer, releases its parameters and resets the preamp to 1.
        LoadEqualizer(null);
        // Device and mixer registrations exist only on Android 14 and later.
        if(IsAndroid14)
        {
            if(usbAudioDeviceCallback != null)
            {
                audioManager.unregisterAudioDeviceCallback(usbAudioDeviceCallback);
                usbAudioDeviceCallback = null;
            }
            if(preferredMixerAttributesChangedListener != null)
            {
                audioManager.removeOnPreferredMixerAttributesChangedListener(preferredMixerAttributesChangedListener);
                preferredMixerAttributesChangedListener = null;
            }
        }
        // Later calls that use audioManager or Context on this instance throw, so it must not be
        // used again.
        audioManager = null;
        this.Context = null;
        // After this, GetAudioPlayer with a Context creates a fresh instance.
        _AudioPlayer_ = null;
    }

    //
    // Android 6+
    //

    void findUSBAudioDeviceInfo()
    {
        // Checks USB device, accessory and headset outputs (types 11, 12 and 22, the same three
        // the device callback accepts) in that order. When none is present the field keeps its
        // previous value.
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
    /**
     * False whenever the device lacks the audio-output feature; otherwise true if any current
     * output has the given type.
     */
    boolean audioOutputAvailable(int DeviceType)
    {
        // The local IsAndroid holds the result of the audio-output feature check.
        final boolean IsAndroid = this.Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
        if (!IsAndroid) {
            return false;
        }

        // Lists current outputs only; input devices are not considered.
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
    /**
     * Matches by type code; a null array gives false.
     */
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
    /**
     * Compares device types rather than identity, so any device of the same kind counts as
     * present; a null argument gives false.
     */
    boolean hasAudioDeviceInfo(AudioDeviceInfo[] audioDeviceInfos, AudioDeviceInfo audioDeviceInfo)
    {
        if(audioDeviceInfos != null && audioDeviceInfo != null)
        {
            for (AudioDeviceInfo DeviceInfo : audioDeviceInfos)
            {
                if(DeviceInfo.getType() == audioDeviceInfo.getType())
                    return true;
            }
        }
        return false;
    }
    /**
     * Returns the first current output of that type, or null.
     */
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

    /**
     * Returns the first entry, in the platform's order, that either equals Format or shares its
     * sample rate with a 32-bit or 24-bit packed encoding. Because && binds tighter than ||, an
     * earlier same-rate 24-bit entry wins over a later exact match. Example: 96000 Hz float
     * against [48000/16-bit, 96000/24-bit packed] returns the second entry.
     */
    AudioMixerAttributes findAudioMixerAttributes(AudioFormat Format)
    {
        // Without a known USB output or a requested format there is nothing to match.
        if(usbAudioDeviceInfo == null || Format == null)
            return null;
        // The platform lists the mixer settings the USB output supports; with none, no preference
        // can be set.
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
            if(Format.equals(TmpFormat) ||
               (TmpFormat.getSampleRate() == Format.getSampleRate()) &&
               (TmpFormat.getEncoding() == AudioFormat.ENCODING_PCM_32BIT || TmpFormat.getEncoding() == AudioFormat.ENCODING_PCM_24BIT_PACKED))
            {
                return TmpAudioMixerAttributes;
            }
        }
        return null;
    }
    /**
     * The attributes last passed to the platform are kept, because clearing the preference needs
     * the same attributes.
     */
    protected AudioAttributes  audioAttributesForPreferredMixerAttributes;
    /**
     * Asks the platform to open the USB output with mixer settings that match Format. It acts only
     * on Android 14 and later, when enabled, with non-null arguments and a USB output found. It
     * announces the chosen rate or that no setting fits, and any exception becomes an alert.
     */
    void setPreferredMixerAttributes(AudioAttributes AudioAttributes, AudioFormat Format)
    {
        //For Android 14+ only
        try
        {
            if(IsAndroid14)
            {
                if(!EnablePreferredMixerAttributes) return;

                if(AudioAttributes == null || Format == null) return;

                // Looks the USB output up on demand when the field is still empty.
                if(usbAudioDeviceInfo == null)
                    findUSBAudioDeviceInfo();
                if(usbAudioDeviceInfo == null) return; //Maybe disconnected

                AudioDeviceInfo AudioDeviceInfo = usbAudioDeviceInfo;
                // A local copy keeps the device fixed for this call even if the callback clears
                // the field meanwhile.
                AudioMixerAttributes AudioMixerAttributes = findAudioMixerAttributes(Format);
                if (AudioMixerAttributes != null)
                {
                    // On success the attributes are remembered for clearPreferredMixerAttributes
                    // and the chosen rate is announced.
                    audioManager.setPreferredMixerAttributes(AudioAttributes, AudioDeviceInfo, AudioMixerAttributes);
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
    /**
     * Clears only when both the stored attributes and a USB output are known; if the device is
     * already gone the stored attributes stay.
     */
    void clearPreferredMixerAttributes()
    {
        if(IsAndroid14)
        {
            AudioAttributes preferredAttr = audioAttributesForPreferredMixerAttributes;
            AudioDeviceInfo AudioDeviceInfo = usbAudioDeviceInfo;
            if (preferredAttr != null && AudioDeviceInfo != null)
            {
                audioManager.clearPreferredMixerAttributes(preferredAttr, AudioDeviceInfo);
                audioAttributesForPreferredMixerAttributes = null;
            }
        }
    }
    /**
     * Called at the start of every output setup in StartPlaybackTrack, including when the output
     * is reused.
     */
    void ClearAudioFocus()
    {
        audioManager.abandonAudioFocus(null);
    }
    protected PreferredMixerAttributesChangedListener preferredMixerAttributesChangedListener;
    /** @RequiresApi(api = 34)*/
    static private class PreferredMixerAttributesChangedListener implements AudioManager.OnPreferredMixerAttributesChangedListener {
        /**
         * The callback body is empty; Release unregisters the listener when the field is set.
         */
        @Override
        public void onPreferredMixerAttributesChanged(AudioAttributes AudioAttributes,AudioDeviceInfo AudioDeviceInfo, AudioMixerAttributes MixerAttributes) {
        }
    }

    /**
     * Disabling clears any active preference at once; enabling only affects the next Java
     * AudioTrack that is built.
     */
    public void setEnablePreferredMixerAttributes(boolean Enable)
    {
        EnablePreferredMixerAttributes = Enable;
        if(IsAndroid14)
        {
            if(!Enable)
                clearPreferredMixerAttributes();
        }
    }
    /**
     * Null unless AndroidUtil.isAndroid6 is set.
     */
    public AudioDeviceInfo getUSBAudioDeviceInfo()
    {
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
     * Null messages are dropped. With a Context the context-based overload is used, otherwise the
     * context-free one; the one-argument form passes duration 0.
     */
    private void ShowAlertMessage(final Object Message, final int Duration)
    {
        if(Message == null) return;
        if(Context != null) Alert.showAlertMessageInUIThread(this.Context, Message, Duration);
        else
            Alert.showAlertMessageInUIThread(Message, Duration);
    }

    /**
     * Both feature checks need the Context, so they throw after Release.
     */
    public boolean HasLowLatency()
    {
        boolean HasLowLatency = this.Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        return HasLowLatency;
    }
    public boolean HasAudioPro()
    {
        boolean HasAudioPro = this.Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
        return HasAudioPro;
    }




	/**
	 * Broadcasts the opening or closing of an effect control session for SessionId, tagged as
	 * music with this package name, so system effect apps can attach to it. A null Context does
	 * nothing and failures are swallowed.
	 */
	public void AudioEffectControlSession(Context Context,boolean IsStart, int SessionId) {
		if(Context==null)return;
		try {
			Intent intent=new Intent();
			intent.setAction(IsStart?AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION:
					AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
			intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, Context.getPackageName());
			intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
			intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,SessionId);
			Context.sendBroadcast(intent);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Opens the system effect panel for SessionId; failures, such as no activity handling the
	 * action, become an alert.
	 */
	public void DisplayAudioEffectControlPanel(Context Context,int SessionId) {
		if(Context==null)return;
		try {
			Intent intent;
			intent = new Intent(android.media.audiofx.AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
			intent.putExtra(android.media.audiofx.AudioEffect.EXTRA_PACKAGE_NAME,
					Context.getApplicationInfo().packageName);
			intent.putExtra(android.media.audiofx.AudioEffect.EXTRA_CONTENT_TYPE, android.media.audiofx.AudioEffect.CONTENT_TYPE_MUSIC);
			intent.putExtra(android.media.audiofx.AudioEffect.EXTRA_AUDIO_SESSION,SessionId);
			// startActivity from a non-activity Context throws unless the intent carries a
			// new-task flag; the catch then shows the message.
			Context.startActivity(intent);
		}
		catch (Exception E) {
			ShowAlertMessage(E.toString());
		}
	}

	/**
	 * Returns the platform's property string, or null once audioManager is gone.
	 */
	private String GetOutputFramesPerBuffer() {
		if(audioManager!=null)
			return audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
		return null;
	}

	private String GetOutputSampleRate() {
		if(audioManager!=null)
			return audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		return null;
	}






	// Builds the volume effect through the AudioEffect(UUID type, UUID uuid, int priority, int audioSession) constructor via reflection
	public AudioEffect CreateVolumeEffect(int AudioSession) {

		// Looks the four-argument constructor up by signature on every call and creates the effect
		// with priority 0 on AudioSession. Any reflection or creation failure is shown as an alert
		// and yields null.
		try {
			Constructor Constructor = null ;
			// The UUIDs are parsed once and cached in the static fields.
			if(VolumeEffectType==null ||
					VolumeEffectUUID==null) {
				VolumeEffectUUID=UUID.fromString("119341a0-8469-11df-81f9-0002a5d5c51b");
				VolumeEffectType=UUID.fromString("09e8ede0-ddde-11db-b4f6-0002a5d5c51b");
			}

			if(Constructor==null) {
				Constructor=android.media.audiofx.AudioEffect.class.getConstructor(
				new Class[]{UUID.class, UUID.class, int.class, int.class}
				);
				Constructor.setAccessible(true);
			}
			if(Constructor!=null)
			return (android.media.audiofx.AudioEffect)Constructor.newInstance(
					VolumeEffectType,VolumeEffectUUID, 0/*priority*/,
					AudioSession);


		}
		catch (Exception E) {
			Alert.showAlertMessage(E.toString());
		}
		return null;
	}

	/**
	 * True when an effect already exists or the creation call returned. CreateVolumeEffect catches
	 * its own failures, so a null result also yields true and leaves AudioEffect null, and a later
	 * call tries again.
	 */
	public boolean IsCreateVolumeEffect(int AudioSession) {
		try {
			if (AudioEffect!=null)
				return true;
			AudioEffect=CreateVolumeEffect(AudioSession);
			return true;
		}
		catch (Exception E) {
			Alert.showAlertMessage(E.toString());
		}
		return false;
	}

	/**
	 * enable the Audio Effects
	 * @return true if the volume effect was switched on by this call
	 */
	public boolean EnableVolumeEffect() {
		// Returns true only when this call switched the effect on. It returns false when there is
		// no effect, when this instance lacks control of it, when it was already enabled, or when
		// setEnabled failed.
		try {
			if(AudioEffect!=null)
			{
				// Without control, another client owns the effect and enabling is refused.
				if (AudioEffect.hasControl()!=true)
					return false;
				if (AudioEffect.getEnabled()!=true) {
					if (AudioEffect.setEnabled(true) == android.media.audiofx.AudioEffect.SUCCESS) {
						return true;
					}
				}
			}
		} catch (Exception E)
		{
			Alert.showAlertMessage(E.toString());
		}
		return false;
	}

	/**
	 * True only when the disable call reported success.
	 */
	public boolean DisableVolumeEffect() {
		try {
			if(AudioEffect!=null)
			{
				if (AudioEffect.setEnabled(false) == android.media.audiofx.AudioEffect.SUCCESS) {
					return true;
				}
			}
		} catch (Exception E)
		{
			Alert.showAlertMessage(E.toString());
		}
		return false;
	}

	/**
	 * Releases and forgets the effect; true only when one existed.
	 */
	public boolean ReleaseVolumeEffect() {
		try {
			if(AudioEffect!=null)
			{
				AudioEffect.release();
				AudioEffect=null;
				return true;
			}
		} catch (Exception E)
		{
			Alert.showAlertMessage(E.toString());
		}
		return false;
	}


	/**
	 * Only records the request; the playback thread consumes it on its next pass and resets it to
	 * −1. The offset is relative to StartMicroseconds: with a section starting at 60 s,
	 * SeekTo(5_000_000) moves the source to 65 s.
	 */
	public void SeekTo(long TimeUs)
	{
		if(AudioPlaybackTrack!=null)
			AudioPlaybackTrack.SeekMicroseconds=TimeUs;


	}

	/**
	 * Stops the current track's playback and releases its resources but keeps the object, which
	 * InitAudioPlaybackTrack reuses.
	 */
	public void Stop() {
		if(AudioPlaybackTrack!=null) {
			AudioPlaybackTrack.StopPlaybackThread();
			AudioPlaybackTrack.Release();
		}


	}

	/**
	 * True while PlayTask is creating a decoder.
	 */
	public boolean IsAudioPlayerLoading() {
		return IsLoading;
	}

	/**
	 * Creates the current track only when absent and always copies the pending settings into it,
	 * so a reused track picks up changes made since it last played.
	 */
	public void InitAudioPlaybackTrack(){
		if(AudioPlaybackTrack==null) {
			AudioPlaybackTrack = new AudioPlaybackTrack(this);
		}
		if(AudioPlaybackTrack!=null) {
			AudioPlaybackTrack.PlayerAPI=_PlayerAPI;
			AudioPlaybackTrack.OutputPCMFormat=_OutputPCMFormat;
			AudioPlaybackTrack.OutputDSDMethod=_OutputDSDMethod;
			AudioPlaybackTrack.USBOutputPCMFormat=_USBOutputPCMFormat;
			AudioPlaybackTrack.USBOutputDSDMethod=_USBOutputDSDMethod;
			AudioPlaybackTrack.OutputDSD2PCMSampleRate=_OutputDSD2PCMSampleRate;
		}
	}

	/**
	 * Same as InitAudioPlaybackTrack, for the track prepared ahead.
	 */
	public void InitNextAudioPlaybackTrack(){
		if(NextAudioPlaybackTrack==null){
			NextAudioPlaybackTrack=new AudioPlaybackTrack(this);
		}
		if(NextAudioPlaybackTrack!=null) {
			NextAudioPlaybackTrack.PlayerAPI=_PlayerAPI;
			NextAudioPlaybackTrack.OutputPCMFormat=_OutputPCMFormat;
			NextAudioPlaybackTrack.OutputDSDMethod=_OutputDSDMethod;
			NextAudioPlaybackTrack.USBOutputPCMFormat=_USBOutputPCMFormat;
			NextAudioPlaybackTrack.USBOutputDSDMethod=_USBOutputDSDMethod;
			NextAudioPlaybackTrack.OutputDSD2PCMSampleRate=_OutputDSD2PCMSampleRate;
		}
	}

	// Unknown values fall back to the defaults
	public void SetAudioPlayerAPI(final int API){
		// Unknown codes fall back to the Java AudioTrack route. A track already playing keeps its
		// route; the new value applies when a track next starts.
		switch (API){
			case PlayerAPI_JavaAudioTrack:
				_PlayerAPI=API;
				break;
			case PlayerAPI_HiResAudioTrack:
				_PlayerAPI=API;
				break;
			case PlayerAPI_MediaPlayer:
				_PlayerAPI=API;
				break;
			case PlayerAPI_USBAudioTrack:
				_PlayerAPI=API;
				break;
			default:
				_PlayerAPI=PlayerAPI_JavaAudioTrack;
				break;
		}

		// Only non-playing tracks receive the new value; every setter below follows the same rule.
		if(AudioPlaybackTrack!=null && !AudioPlaybackTrack.Playing) {
			AudioPlaybackTrack.PlayerAPI=_PlayerAPI;
		}
		if(NextAudioPlaybackTrack!=null && !NextAudioPlaybackTrack.Playing) {
			NextAudioPlaybackTrack.PlayerAPI = _PlayerAPI;
		}
	}


	/**
	 * Accepts FromSource, 16-bit, Float and 24-bit packed for the built-in routes. Any other code,
	 * including 32-bit packed (3), becomes FromSource.
	 */
	public void SetAudioTrackPlayOutputPCMFormat(final int Format){
		switch (Format){
			case PCMFormatFromSource:
				_OutputPCMFormat=PCMFormatFromSource;
				break;
			case PCMFormatInt16Bit:
				_OutputPCMFormat=PCMFormatInt16Bit;
				break;
			case PCMFormatFloat:
				_OutputPCMFormat=PCMFormatFloat;
				break;
			case PCMFormatInt24BitPacked:
				_OutputPCMFormat=PCMFormatInt24BitPacked;
				break;
			default:
				_OutputPCMFormat=PCMFormatFromSource;
				break;
		}

		if(AudioPlaybackTrack!=null && !AudioPlaybackTrack.Playing) {
			AudioPlaybackTrack.OutputPCMFormat=_OutputPCMFormat;
		}

		if(NextAudioPlaybackTrack!=null && !NextAudioPlaybackTrack.Playing) {
			NextAudioPlaybackTrack.OutputPCMFormat = _OutputPCMFormat;
		}
	}

	/**
	 * Reports the current track's value whenever a track exists, which can differ from the pending
	 * field while that track plays.
	 */
	public int GetAudioTrackPlayOutputPCMFormat(){

		if(AudioPlaybackTrack!=null) {
			return AudioPlaybackTrack.OutputPCMFormat;
		}
		else
			return _OutputPCMFormat;
	}


	/**
	 * The USB route has no float output, so Float is stored as 24-bit packed. 32-bit packed is
	 * accepted here, and unknown codes become FromSource.
	 */
	public void SetAudioTrackPlayUSBOutputPCMFormat(final int Format){
		switch (Format){
			case PCMFormatFromSource:
				_USBOutputPCMFormat=PCMFormatFromSource;
				break;
			case PCMFormatInt16Bit:
				_USBOutputPCMFormat=PCMFormatInt16Bit;
				break;
			case PCMFormatInt32BitPacked:
				_USBOutputPCMFormat=PCMFormatInt32BitPacked;
				break;
			case PCMFormatFloat:
			case PCMFormatInt24BitPacked:
				_USBOutputPCMFormat=PCMFormatInt24BitPacked;
				break;
			default:
				_USBOutputPCMFormat=PCMFormatFromSource;
				break;
		}

		if(AudioPlaybackTrack!=null  && !AudioPlaybackTrack.Playing) {
			AudioPlaybackTrack.USBOutputPCMFormat=_USBOutputPCMFormat;
		}
		if(NextAudioPlaybackTrack!=null  && !NextAudioPlaybackTrack.Playing) {
			NextAudioPlaybackTrack.USBOutputPCMFormat=_USBOutputPCMFormat;
		}
	}

	public int GetAudioTrackPlayUSBOutputPCMFormat(){

		if(AudioPlaybackTrack!=null) {
			return AudioPlaybackTrack.USBOutputPCMFormat;
		}
		else
			return _USBOutputPCMFormat;
	}

	/**
	 * Unknown codes become Native_System.
	 */
	public void SetAudioTrackPlayOutputDSDMethod(final int DSDMethod){
		switch (DSDMethod){
			case DSDMethodNative:
				_OutputDSDMethod=DSDMethodNative;
				break;
			case DSDMethodNative_System:
				_OutputDSDMethod=DSDMethodNative_System;
				break;
			case DSDMethodDOP:
				_OutputDSDMethod=DSDMethodDOP;
				break;
			case DSDMethodD2P:
				_OutputDSDMethod=DSDMethodD2P;
				break;
			default:
				_OutputDSDMethod=DSDMethodNative_System;
				break;
		}

		if(AudioPlaybackTrack!=null && !AudioPlaybackTrack.Playing) {
			AudioPlaybackTrack.OutputDSDMethod=_OutputDSDMethod;
		}
		if(NextAudioPlaybackTrack!=null && !NextAudioPlaybackTrack.Playing) {
			NextAudioPlaybackTrack.OutputDSDMethod = _OutputDSDMethod;
		}
	}

	public int GetAudioTrackPlayOutputDSDMethod(){

		if(AudioPlaybackTrack!=null) {
			return AudioPlaybackTrack.OutputDSDMethod;
		}
		else
			return _OutputDSDMethod;
	}

	/**
	 * Native_System is not offered on USB and, like any unknown code, becomes Native.
	 */
	public void SetAudioTrackPlayUSBOutputDSDMethod(final int DSDMethod){
		switch (DSDMethod){
			case DSDMethodNative:
				_USBOutputDSDMethod=DSDMethodNative;
				break;
			case DSDMethodDOP:
			case DSDMethodD2P:
				_USBOutputDSDMethod=DSDMethod;
				break;
			default:
				_USBOutputDSDMethod=DSDMethodNative;
				break;
		}
		if(AudioPlaybackTrack!=null && !AudioPlaybackTrack.Playing) {
			AudioPlaybackTrack.USBOutputDSDMethod=_USBOutputDSDMethod;
		}
		if(NextAudioPlaybackTrack!=null && !NextAudioPlaybackTrack.Playing) {
			NextAudioPlaybackTrack.USBOutputDSDMethod = _USBOutputDSDMethod;
		}
	}

	public int GetAudioTrackPlayUSBOutputDSDMethod(){

		if(AudioPlaybackTrack!=null) {
			return AudioPlaybackTrack.USBOutputDSDMethod;
		}
		else
			return _USBOutputDSDMethod;
	}

	// Rates that are not a positive multiple of 44100 fall back to 176400
	public void SetAudioTrackPlayOutputDSD2PCMSampleRate(int SampleRate){
		// Example: 352800 passes (8 × 44100). 192000 leaves a remainder of 15600 and becomes
		// 176400, and 0 or a negative value does too.
		if((SampleRate<=0) || ((SampleRate % 44100)!=0))
			SampleRate=176400;

		_OutputDSD2PCMSampleRate=SampleRate;

		if(AudioPlaybackTrack!=null && !AudioPlaybackTrack.Playing) {
			AudioPlaybackTrack.OutputDSD2PCMSampleRate=_OutputDSD2PCMSampleRate;
		}
		if(NextAudioPlaybackTrack!=null && !NextAudioPlaybackTrack.Playing) {
			NextAudioPlaybackTrack.OutputDSD2PCMSampleRate = _OutputDSD2PCMSampleRate;
		}
	}


	// Digital Signal Processing begin------------------------------------------------------

	public boolean GetEnableDigitalSignalProcessingState(){
		// Asks the DSP chain whether any stage is active and caches the answer. The playback loop
		// then skips float conversion for formats that can pass through unchanged.
		EnableDigitalSignalProcessing=_DigitalSignalProcessing.Enable();
		return EnableDigitalSignalProcessing;
	}

	// Replay Gain
	public void SetEnableReplayGain(final boolean Enable){
		// Each DSP setter forwards to DigitalSignalProcessing and then refreshes the cached enable
		// flag, since the loop reads only the cache.
		_DigitalSignalProcessing.SetEnableReplayGain(Enable);
		GetEnableDigitalSignalProcessingState();
	}


	public void SetEnableAutoMeasurementReplayGainPeak(final boolean Enable){
		_DigitalSignalProcessing.SetEnableAutoMeasurementReplayGainPeak(Enable);
		GetEnableDigitalSignalProcessingState();
	}

	// DSD To PCM Gain(dB)
	public void SetDSD2PCMGain(final float DB){
		// The value is forwarded in dB, unchanged.
		_DigitalSignalProcessing.SetDSD2PCMGain(DB);
		GetEnableDigitalSignalProcessingState();
	}

	// Default Replay Gain(dB)
	public void SetDefaultReplayGain(final float DB){
		_DigitalSignalProcessing.SetDefaultReplayGain(DB);
		GetEnableDigitalSignalProcessingState();
	}

	// preamp gain(dB)
	public void SetPlaybackPreamp(final float DB){
		_DigitalSignalProcessing.SetPlaybackPreamp(DB);
		GetEnableDigitalSignalProcessingState();
	}


	/**
	 * Enabling with parameters loaded recomputes the preamp from their dB value and initializes
	 * the equalizer on any track that has not loaded it; without parameters only the flag changes.
	 * Disabling resets the preamp to 1.
	 */
	public void SetEnableEqualizer(final boolean Is)
	{
		EnableEqualizer=Is;
		if(EnableEqualizer)
		{
			if(EqualizerParameters!=null)
			{
				// Example: a Preamp of −3 dB gives about 0.708.
				EqualizerPreamp=(float)Math.pow(10, EqualizerParameters.Preamp/20.0);
				if(AudioPlaybackTrack!=null && !AudioPlaybackTrack.IsLoadEQ())
					AudioPlaybackTrack.InitEQ();
				if(NextAudioPlaybackTrack!=null && !NextAudioPlaybackTrack.IsLoadEQ())
					NextAudioPlaybackTrack.InitEQ();
			}
		}
		else
			EqualizerPreamp=1.0f;
		// Refreshes the cached DSP flag so the playback loop sees the change.
		GetEnableDigitalSignalProcessingState();
	}



	/**
	 * True once parameters are loaded.
	 */
	public boolean IsLoadEqualizerParameters(){
		return EqualizerParameters!=null && EqualizerParameters!=null;
	}

	/**
	 * Parameters with a Parameters array replace the current set, recompute the preamp and
	 * reinitialize the equalizer on both tracks. Null, or a set without an array, disables the
	 * equalizer and releases the loaded set.
	 */
	public void LoadEqualizer(EqualizerParameters EqualizerParameters){
		if(EqualizerParameters!=null && EqualizerParameters.Parameters!=null) {
			this.EqualizerParameters=EqualizerParameters;
			EqualizerPreamp=(float)Math.pow(10, EqualizerParameters.Preamp/20.0);

			// Both tracks reinitialize, including one that is already playing, so the next
			// processed chunk uses the new set.
			if(AudioPlaybackTrack!=null) {
				AudioPlaybackTrack.InitEQ();
			}
			if(NextAudioPlaybackTrack!=null) {
				NextAudioPlaybackTrack.InitEQ();
			}
		}
		else {
			// The flag is cleared too, so loading parameters later does not enable the equalizer
			// by itself.
			EnableEqualizer = false;

			if (this.EqualizerParameters != null) {
				this.EqualizerParameters.Release();
				this.EqualizerParameters = null;
			}
			EqualizerPreamp=1.0f;
		}

		GetEnableDigitalSignalProcessingState();
	}

	// Digital Signal Processing end------------------------------------------------------



	public void EnableSystemEffect(final boolean Enable){
		// The flag is stored so StartPlaybackTrack can reapply it to each newly built output,
		// which has a new session id.
		EnableSystemEffect=Enable;
		SetSystemAudioEffect(Enable);
	}

	/**
	 * Needs an audio session. When the current route has none (−1) nothing is sent, and errors are
	 * swallowed.
	 */
	public void SetSystemAudioEffect(final boolean Enable){
		try {
			int Sessionid=GetAudioSessionId();
			if(Sessionid==-1)
				return ;
			AudioPlayerUtils.AudioEffectControl(Context, Enable, Sessionid);
		} catch (Exception e) {
		}


	}

	/**
	 * The flag is kept so StartPlaybackTrack reapplies the pitch after rebuilding an output.
	 */
	public void EnableLowPitchEffect(final boolean Enable){
		EnableLowPitchEffect=Enable;
		SetLowPitchEffect();
	}

	public void SetLowPitchEffect(){

		// Any pitch set directly with SetPlaybackPitch is overwritten here with 0.982 or 1.0.
		SetPlaybackPitch(EnableLowPitchEffect?0.982f:1.0f);

	}

	// Returns -1 when the current player API has no audio session
	public int GetAudioSessionId(){

		// Starts at −1 and stays there when the route's output is missing. The USB route (3) has
		// no case and always yields −1.
		int Sessionid=-1;
		try {
			// Plain codes: 0 is the Java route, 1 the hi-res route and 2 MediaPlayer.
			switch (_PlayerAPI) {
				case 0:
					if(AudioTrack!=null)
						Sessionid=AudioTrack.getAudioSessionId();
					break;
				case 1:
					if (HiResAudioTrack != null)
						Sessionid= HiResAudioTrack.getAudioSessionId();
					break;
				case 2:
					if (AudioPlaybackTrack != null && AudioPlaybackTrack.MediaPlayer!=null)
						Sessionid= AudioPlaybackTrack.MediaPlayer.getAudioSessionId();
					break;
			}
		}catch (Exception e){

		}
		return Sessionid;
	}


    public boolean IsAndroid6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Reads the route's PlaybackParams from the Java track, from the Java track behind the native
     * hi-res object, or from the current MediaPlayer. Returns null for USB or when the object is
     * missing. Callers check for Android 6 first.
     */
    public PlaybackParams GetPlaybackParams() {
        PlaybackParams PlaybackParams = null;
        switch (_PlayerAPI) {
            case 0:
                if (AudioTrack != null)
                    PlaybackParams = AudioTrack.getPlaybackParams();
                break;
            case 1:
                if (HiResAudioTrack != null) {
                    android.media.AudioTrack JavaAudioTrack = HiResAudioTrack.getJavaAudioTrack();
                    if (JavaAudioTrack != null)
                        PlaybackParams = JavaAudioTrack.getPlaybackParams();
                }
                break;
            case 2:
                if (AudioPlaybackTrack != null && AudioPlaybackTrack.MediaPlayer != null)
                    PlaybackParams = AudioPlaybackTrack.MediaPlayer.getPlaybackParams();
                break;
        }
        return PlaybackParams;

    }

    /**
     * Null params are ignored; the route selection matches GetPlaybackParams.
     */
    public void SetPlaybackParams(PlaybackParams PlaybackParams) {
        if (PlaybackParams == null)
            return;
        switch (_PlayerAPI) {
            case 0:
                if (AudioTrack != null)
                    AudioTrack.setPlaybackParams(PlaybackParams);
                break;
            case 1:
                if (HiResAudioTrack != null) {
                    android.media.AudioTrack JavaAudioTrack = HiResAudioTrack.getJavaAudioTrack();
                    if (JavaAudioTrack != null)
                        JavaAudioTrack.setPlaybackParams(PlaybackParams);
                }
                break;
            case 2:
                if (AudioPlaybackTrack != null && AudioPlaybackTrack.MediaPlayer != null)
                    AudioPlaybackTrack.MediaPlayer.setPlaybackParams(PlaybackParams);
                break;
        }
    }

    //设置变调
    public void SetPlaybackPitch(final float Pitch) {
        // Below Android 6 nothing is stored or applied. Failures from the output, such as a
        // rejected pitch, are swallowed and leave the stored value changed.
        try {
            if (IsAndroid6()) {
                PlaybackPitch = Pitch;
                PlaybackParams PlaybackParams = GetPlaybackParams();
                if (PlaybackParams == null)
                    return;
                PlaybackParams.setPitch(PlaybackPitch);
                SetPlaybackParams(PlaybackParams);
            }
        } catch (Exception E) {
        }
    }

    //设置播放速度
    public void SetPlaybackSpeed(final float Speed) {
        // Same flow as SetPlaybackPitch, for speed.
        try {
            if (IsAndroid6()) {
                PlaybackSpeed = Speed;
                PlaybackParams PlaybackParams = GetPlaybackParams();
                if (PlaybackParams == null)
                    return;
                PlaybackParams.setSpeed(PlaybackSpeed);
                SetPlaybackParams(PlaybackParams);
            }
        } catch (Exception E) {
        }
    }

    //获取歌词
    public Object GetLyrics() {
        // Lyrics, cover and tags come from the current track as filled by its decoder setup; each
        // getter returns null without a track.
        if (AudioPlaybackTrack != null) {
            return AudioPlaybackTrack.Lyrics;
        }
        return null;
    }

    //获取封面
    public Bitmap GetPicture() {
        if (AudioPlaybackTrack == null)
            return null;
        return AudioPlaybackTrack.Picture;
    }

    //获取歌曲名称
    public String GetTitleName() {
        if (AudioPlaybackTrack == null)
            return null;
        // An empty tag counts as missing and yields null.
        if (StringUtil.IsNotEmpty(AudioPlaybackTrack.TagTitle))
            return AudioPlaybackTrack.TagTitle;
        return null;
    }

    //获取歌手名称
    public String GetArtistName() {
        if (AudioPlaybackTrack == null)
            return null;
        if (StringUtil.IsNotEmpty(AudioPlaybackTrack.TagArtist))
            return AudioPlaybackTrack.TagArtist;
        return null;
    }

    //获取音频播放器信息
    public String GetAudioPlayerInformation() {
        // Reads AudioPlaybackTrack.Decoder without a null check, so it needs a current track.
        StringBuilder Info = new StringBuilder();
        Info.append("解码器：");
        switch (AudioPlaybackTrack.Decoder) {
            case 0:
                Info.append("AudioFileReader");
                break;
            case 2:
                Info.append("Android.MediaPlayer");
                break;
            default:
                Info.append("Android.MediaCodec");
                break;
        }
        Info.append('\n').append('\n');
        Info.append("AudioTrack 信息：\n");
        Info.append(AudioOutputInformation.getAllInformation());

        Info.append('\n').append('\n');
        Info.append("音频信息：\n");
        Info.append(AudioInformation.getAllInformation());
        return Info.toString();
    }

    //创建下一首的播放任务
    public void CreateNextPlaybackTask(final String Path, final long StartTime, final long EndTime, final long SeekTime) {

        // Prepares the following file ahead of time so PlayTask can hand it over. A null path, or
        // a path that does not exist, does nothing.
        if (Path == null)
            return;
        try {
            File File = new File(Path);
            if (!File.exists() && !File.isFile())
                return;
            String AudioFilePath = File.getAbsolutePath();
            if (NextAudioPlaybackTrack != null) {
                // An existing next track is kept only when it is for the same file (ignoring case)
                // with the same section bounds, is not MediaPlayer-decoded, and both it and the
                // current setting use the USB route. Otherwise it is released and rebuilt; for
                // example, the same path on the Java route is rebuilt on every call.
                if (NextAudioPlaybackTrack.PlayerAPI == _PlayerAPI && NextAudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack && NextAudioPlaybackTrack.Decoder != Decoder_MediaPlayer && NextAudioPlaybackTrack.StartMicroseconds == StartTime && NextAudioPlaybackTrack.EndMicroseconds == EndTime && NextAudioPlaybackTrack.AudioFilePath != null && AudioFilePath.equalsIgnoreCase(NextAudioPlaybackTrack.AudioFilePath)) {
                    if (!NextAudioPlaybackTrack.IsCanPlayback)
                        ShowAlertMessage("NextAudioPlaybackTrack 已创建，但未创建解码器或创建解码器时出错", Toast.LENGTH_LONG);
                    return;
                }
                // A mismatching prepared track is released before a new one is built.
                ReleaseNextPlaybackTask();
            }
            InitNextAudioPlaybackTrack();
            IsInitNextAudioPlaybackTrackComplete = false;
            // Decoder creation runs on the caller's thread.
            NextAudioPlaybackTrack.CreateAudioDecoder(Context, Path, StartTime, EndTime, SeekTime);
            IsInitNextAudioPlaybackTrackComplete = true;
        } catch (Exception E) {
            ShowAlertMessage(E.toString(), Toast.LENGTH_LONG);
        }
    }

    //释放下一首任务
    public void ReleaseNextPlaybackTask() {
        // The release and the null assignment happen under the instance lock, so other code that
        // synchronizes on this player never sees a released next track still referenced.
        try {
            if (NextAudioPlaybackTrack != null) {
                synchronized (this) {
                    NextAudioPlaybackTrack.Release();
                    NextAudioPlaybackTrack = null;
                }
            }
        } catch (Exception E) {
            ShowAlertMessage("释放资源时出错：" + E.toString());
        }
    }

    /**
     * Loads Path as the current track and starts it when IsStartPlaying is set. StartTime and
     * EndTime bound a section of the file in microseconds, and SeekTime is relative to StartTime.
     * There are three outcomes: the same loaded file only toggles play state, a matching prepared
     * track is promoted, or a new decoder is built on the caller's thread.
     */
    public void PlayTask(final String Path, final boolean IsStartPlaying, long StartTime, long EndTime, long SeekTime) {

        if (Path == null)
            return;
        try {
            // Recorded first, so the IsPlaying field reflects the request even when setup fails.
            IsPlaying = IsStartPlaying;
            // Path comparison ignores case. In this case the section and seek arguments are
            // ignored and only play state changes.
            if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic && Path.equalsIgnoreCase(AudioPlaybackTrack.AudioFilePath)) {
                AudioPlaybackTrack.Playing = IsStartPlaying;
                return;
            }
            // The previous track is stopped before any new work starts.
            Stop();

            //获取歌曲名称（无扩展名时取到末尾）
            int NameStart = Path.lastIndexOf("/") + 1;
            // The name runs from after the last '/' to before the last '.'. For "/music/song.flac"
            // it is "song". For "/music/a.b/track" the last '.' lies before the name starts, so
            // all of "track" is used.
            int NameEnd = Path.lastIndexOf(".");
            AudioName = Path.substring(NameStart, NameEnd >= NameStart ? NameEnd : Path.length());

            //音频切换
            if (NextAudioPlaybackTrack != null && (NextAudioPlaybackTrack.StartMicroseconds != StartTime || NextAudioPlaybackTrack.PlayerAPI != _PlayerAPI || (NextAudioPlaybackTrack.PlayerAPI == PlayerAPI_MediaPlayer && NextAudioPlaybackTrack.Decoder != Decoder_MediaPlayer) || (NextAudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack && NextAudioPlaybackTrack.Decoder == Decoder_MediaPlayer))) {
                // The prepared track is unusable when its section start differs, its route differs
                // from the current setting, or its decoder does not fit the route. The MediaPlayer
                // route needs the MediaPlayer decoder, and the USB route must not use it. An
                // unusable track is discarded and the current track is built fresh.
                IsLoading = true;
                //不可回放，重新创建任务
                ReleaseNextPlaybackTask();
                // The current track object is reused and receives the pending settings before its
                // decoder is created.
                InitAudioPlaybackTrack();
                AudioPlaybackTrack.CreateAudioDecoder(Context, Path, StartTime, EndTime, SeekTime);
                IsLoading = false;
                StartPlayTask(IsStartPlaying);
                return;
            }

            String AudioFilePath = Path;
            // Promotion requires the same route and the same path, ignoring case. The former
            // current track is released only if it had reached a playable state.
            if (NextAudioPlaybackTrack != null && NextAudioPlaybackTrack.PlayerAPI == _PlayerAPI && NextAudioPlaybackTrack.AudioFilePath != null && NextAudioPlaybackTrack.AudioFilePath.equalsIgnoreCase(AudioFilePath)) {
                try {
                    if (AudioPlaybackTrack != null && AudioPlaybackTrack.IsCanPlayback) {
                        AudioPlaybackTrack.StopPlaybackThread();
                        AudioPlaybackTrack.Release();
                    }
                } catch (Exception E) {
                    ShowAlertMessage("释放资源出错：" + E.toString());
                }
                // From here the former next track is current, and NextAudioPlaybackTrack stays
                // empty until CreateNextPlaybackTask runs again.
                AudioPlaybackTrack = NextAudioPlaybackTrack;
                NextAudioPlaybackTrack = null;

                // Settings are copied again because they may have changed while the track waited.
                AudioPlaybackTrack.PlayerAPI = _PlayerAPI;
                AudioPlaybackTrack.OutputPCMFormat = _OutputPCMFormat;
                AudioPlaybackTrack.OutputDSDMethod = _OutputDSDMethod;
                AudioPlaybackTrack.OutputDSD2PCMSampleRate = _OutputDSD2PCMSampleRate;
                AudioPlaybackTrack.USBOutputPCMFormat = _USBOutputPCMFormat;
                AudioPlaybackTrack.USBOutputDSDMethod = _USBOutputDSDMethod;


                // A promoted track that cannot play gets a new decoder on the same object, an
                // alert is shown, and start is still attempted. StartPlayTask returns early if the
                // track is still not playable.
                if (!AudioPlaybackTrack.IsCanPlayback) {
                    AudioPlaybackTrack.CreateAudioDecoder(Context, Path, StartTime, EndTime, SeekTime);
                    ShowAlertMessage("无法回放");
                    StartPlayTask(IsStartPlaying);
                    return;
                }

                // The prepared section bounds are replaced only for a positive StartTime.
                if (StartTime > 0) {
                    AudioPlaybackTrack.StartMicroseconds = StartTime;
                    AudioPlaybackTrack.EndMicroseconds = EndTime;
                }
                // The seek is always copied: 0 seeks to the section start, and −1 means no seek.
                AudioPlaybackTrack.SeekMicroseconds = SeekTime;
                StartPlayTask(IsStartPlaying);
                return;
            }

            // Fallback when there is no usable prepared track: the next track is discarded and the
            // current one is rebuilt.
            IsLoading = true;
            ReleaseNextPlaybackTask();
            InitAudioPlaybackTrack();
            AudioPlaybackTrack.CreateAudioDecoder(Context, Path, StartTime, EndTime, SeekTime);
            IsLoading = false;
            StartPlayTask(IsStartPlaying);
        } catch (Exception E) {
            ShowAlertMessage("创建音频解码器出错：" + E.toString(), Toast.LENGTH_LONG);
        }
    }

    //开始播放
    public void StartPlayTask(final boolean IsStartPlaying) {
        // Only the first call for a track sets up the output through StartPlaybackTrack. Later
        // calls just toggle Playing, which the playback thread watches.
        try {
            IsPlaying = IsStartPlaying;
            // A missing or unplayable track leaves only the IsPlaying field changed.
            if (AudioPlaybackTrack == null || !AudioPlaybackTrack.IsCanPlayback)
                return;
            AudioPlaybackTrack.Playing = IsStartPlaying;

            // StartPlaybackTrack clears IsFirstTimeToStartPlayback on entry, so a failed setup is
            // not retried by a later call. Its boolean result is not checked, and the information
            // is copied either way.
            if (AudioPlaybackTrack.IsFirstTimeToStartPlayback) {
                StartPlaybackTrack(AudioPlaybackTrack);
                AudioInformation = AudioPlaybackTrack.GetAudioInformation();
                AudioInformation.AudioName = AudioName;
                AudioInformation.Path = AudioPlaybackTrack.AudioFilePath;
                // The MediaPlayer label follows the decoder. Routes are labeled by the literal
                // codes 0, 1 and 3, and any other code leaves the previous label.
                if (AudioPlaybackTrack.Decoder == Decoder_MediaPlayer)
                    AudioPlay = "MediaPlayer";
                else
                    switch (AudioPlaybackTrack.PlayerAPI) {
                        case 0:
                            AudioPlay = "AudioTrack";
                            break;
                        case 1:
                            AudioPlay = "Hi-Res Output";
                            break;
                        case 3:
                            AudioPlay = "USB Audio";
                            break;
                    }
            }
        } catch (Exception E) {
            ShowAlertMessage("创建播放任务出错：" + E.toString(), Toast.LENGTH_LONG);
        }
    }


    //是否正在播放
    public boolean IsPlaying() {
        // Reports the track's flag rather than the IsPlaying field, and false when nothing is
        // loaded.
        if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic)
            return AudioPlaybackTrack.Playing;
        return false;
    }

    /**
     * The argument is ignored. Pausing only clears Playing; the playback thread notices on its
     * next pass, pauses the output and notifies the listeners.
     */
    public void Pause(String Play) {
        if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic)
            AudioPlaybackTrack.Playing = false;
        IsPlaying = false;

    }

    public void Pause() {
        if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic)
            AudioPlaybackTrack.Playing = false;
        IsPlaying = false;
    }

    /**
     * Sets Playing. A paused playback thread polls every 41 ms (about 16 ms on the MediaPlayer
     * path) and then resumes the output.
     */
    public void Start() {
        if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic)
            AudioPlaybackTrack.Playing = true;
        IsPlaying = true;
    }

    /**
     * Applies to every output that exists, each under its own monitor. The Java and hi-res writes
     * in the playback loop hold the same monitors, so a change waits for a write in progress.
     * Errors are swallowed.
     */
    public void SetVolume(final float Volume) {
        try {
            if (HiResAudioTrack != null)
                synchronized (HiResAudioTrack) {
                    HiResAudioTrack.setVolume(Volume);
                }
            if (USBAudioTrack != null)
                synchronized (USBAudioTrack) {
                    USBAudioTrack.setVolume(Volume);
                }
            if (AudioTrack != null)
                synchronized (AudioTrack) {
                    AudioTrack.setVolume(Volume);
                }
            // The track also receives the volume, but only while it has music loaded.
            if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic)
                AudioPlaybackTrack.SetVolume(Volume);
        } catch (Exception E) {
        }
    }

    //准备歌曲
    public void LoadMusic(String Path, boolean IsStartPlaying, long StartTime, long EndTime, long SeekTime) {
        // When a track is already loaded, Path and the other arguments are ignored and only the
        // play state changes; otherwise the file is loaded through PlayTask.
        if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic) {
            AudioPlaybackTrack.Playing = IsStartPlaying;
            IsPlaying = IsStartPlaying;
        } else {
            PlayTask(Path, IsStartPlaying, StartTime, EndTime, SeekTime);
            IsPlaying = IsStartPlaying;
        }
    }

    /**
     * Releases every output object that exists and reports whether any was released. The system
     * effect session is closed first, while the session id can still be read.
     */
    public boolean ReleaseAudioTrack() {
        boolean Release = false;
        SetSystemAudioEffect(false);

        if (HiResAudioTrack != null) {
            try {
                HiResAudioTrack.release();
                HiResAudioTrack = null;
                Release = true;
            } catch (Exception E) {
                ShowAlertMessage(E.toString());
            }
        }

        if (USBAudioTrack != null) {
            try {
                USBAudioTrack.release();
                USBAudioTrack = null;
                Release = true;
            } catch (Exception E) {
                // A USB release failure also opens the exception screen, and the field then stays
                // non-null.
                ExceptionActivity.startExceptionActivityNoClearTask(Application.context, "Release USB AudioTrack Error：" + E.toString());
                ShowAlertMessage(E.toString());
            }
        }

        if (AudioTrack != null) {
            try {
                // The Java track is flushed before release, so queued samples are dropped.
                AudioTrack.flush();
                AudioTrack.release();
                AudioTrack = null;
                Release = true;
            } catch (Exception E) {
                ShowAlertMessage(E.toString());
            }
        }
        return Release;
    }

    /**
     * Sleeps the calling thread for 280 ms, but only when something was released, before
     * StartPlaybackTrack builds the next output.
     */
    public void ReleaseAudioTrackWaitAMoment() {
        boolean Release = ReleaseAudioTrack();
        if (Release)
            try {
                Thread.currentThread().sleep(280);
            } catch (Exception E) {
            }
    }

    /**
     * Decides how the track is played and prepares the output. It copies source parameters to
     * playback parameters and adjusts them for DSD, route and user format. It then picks the
     * channel mask, reuses or rebuilds the matching output, fills AudioOutputInformation and
     * queues the track. It returns false without queuing when the combination is unsupported or
     * the output cannot be built.
     */
    private boolean StartPlaybackTrack(AudioPlaybackTrack AudioPlaybackTrack) {
        // Cleared first, so a failed setup is never repeated by StartPlayTask for the same track.
        AudioPlaybackTrack.IsFirstTimeToStartPlayback = false;

        // Created once per track object and kept across restarts.
        if (AudioPlaybackTrack.DataUtils == null) {
            AudioPlaybackTrack.DataUtils = new DataUtils();
        }

        // By default the playback parameters equal the source; later steps overwrite only what
        // they change.
        AudioPlaybackTrack.AudioPlaybackSampleRate = AudioPlaybackTrack.AudioSourceSampleRate;
        AudioPlaybackTrack.AudioPlaybackChannels = AudioPlaybackTrack.AudioSourceChannels;
        AudioPlaybackTrack.AudioPlaybackFormat = AudioPlaybackTrack.AudioSourceEncoding;
        AudioPlaybackTrack.AudioPlaybackBitWidth = AudioPlaybackTrack.AudioSourceBitWidth;


        // BitWidth drives the built-in route mapping below. D2P changes it, and every other path
        // keeps the source width.
        int BitWidth = AudioPlaybackTrack.AudioPlaybackBitWidth;
        // IsDSDPlayback marks DSD converted to PCM. DXDSampleRate records the rate before
        // downsampling, for display, and stays 0 otherwise.
        boolean IsDSDPlayback = false;
        int DXDSampleRate = 0;

        // 检查解码器格式
        if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack) {
            // 选择的 USB DAC
            if (AudioPlaybackTrack.AudioFileReader != null && AudioPlaybackTrack.AudioFileReader.IsCanDecode()) {
                // 支持解码，使用内置解码器
                if (AudioPlaybackTrack.Decoder != Decoder_AudioFileReader) {
                    ShowAlertMessage("错误的解码器：" + AudioPlaybackTrack.Decoder);
                }
                // On the USB route the built-in reader is forced whenever it can decode the file.
                // Otherwise MediaCodec is expected, and a mismatch only produces an alert.
                AudioPlaybackTrack.Decoder = Decoder_AudioFileReader;
            } else if (AudioPlaybackTrack.Decoder != Decoder_MediaCodec) {
                ShowAlertMessage("错误的解码器 = " + AudioPlaybackTrack.Decoder);
            }
        }

        // 内置解码器解码 DSD 文件
        if (AudioPlaybackTrack.Decoder == Decoder_AudioFileReader &&
                AudioPlaybackTrack.AudioFileReader != null &&
                AudioPlaybackTrack.AudioFileReader.IsCanDecode() &&
                AudioPlaybackTrack.AudioFileReader.AudioFormat.FileFormat == 3) {
            // Handles a DSD file read by the built-in reader (FileFormat 3 in this check).
            // RequiredD2P becomes true when the samples must be converted to PCM for the chosen
            // route.
            boolean RequiredD2P = false;
            if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack) {
                // When a USB manager exists and reports no native DSD support, this track switches
                // to D2P. The pending _USBOutputDSDMethod is left unchanged, so the next track
                // checks again.
                USBAudioManager USBAudioManager = USB.Audio.USBAudioManager.GetUSBAudioManager(null);
                if (USBAudioManager != null && !USBAudioManager.IsSupportNativeDSD()) {
                    // USB DAC 不支持 Native DSD，改为 D2P
                    AudioPlaybackTrack.USBOutputDSDMethod = DSDMethodD2P;
                    ShowAlertMessage("该设备不支持 Native DSD", Toast.LENGTH_SHORT);
                }
                // Native DSD on USB plays at a quarter of the reader's DSD-per-PCM rate; a
                // reported 705600 gives 176400. If the track reports 176400, the information step
                // later displays 176400 × 32 = 5644800.
                if (AudioPlaybackTrack.USBOutputDSDMethod == DSDMethodNative) {
                    // Native DSD
                    AudioPlaybackTrack.AudioPlaybackSampleRate = AudioPlaybackTrack.AudioFileReader.getDSDPerPCMSampleRate() / 4;
                } else {
                    // On USB every method except Native, DoP included, is played as PCM.
                    RequiredD2P = true;
                }
            } else if (AudioPlaybackTrack.OutputDSDMethod == DSDMethodD2P) {
                // On the built-in routes only D2P converts. Native, Native_System and DoP keep the
                // source parameters and go through the bit-width switch below with the source
                // width.
                RequiredD2P = true;
            }
            if (RequiredD2P) {
                // DSD2PCM
                if (AudioPlaybackTrack.OutputDSD2PCMSampleRate > 0) {
                    // With a configured rate the reader downsamples to it, and DXDSampleRate keeps
                    // the reader's original rate. Example: a configured 176400 sets
                    // AudioPlaybackSampleRate to 176400.
                    DXDSampleRate = AudioPlaybackTrack.AudioFileReader.getDSDPerPCMSampleRate();
                    AudioPlaybackTrack.AudioFileReader.SetDSD2PCMDownSampleRate(AudioPlaybackTrack.OutputDSD2PCMSampleRate);
                    AudioPlaybackTrack.AudioPlaybackSampleRate = AudioPlaybackTrack.OutputDSD2PCMSampleRate;
                } else {
                    // Without a configured rate the reader's own DSD-per-PCM rate is used.
                    AudioPlaybackTrack.AudioPlaybackSampleRate = AudioPlaybackTrack.AudioFileReader.getDSDPerPCMSampleRate();
                }
                // Marks converted DSD, so the USB mapping below follows the USB PCM choice.
                IsDSDPlayback = true;
                // Bit width for converted DSD. It is 16-bit when asked for. It is 24-bit for
                // FromSource or 24-bit on the hi-res or USB route or on Android 12 and later. It
                // is 32-bit for Float, or on the Java route otherwise. The built-in
                // OutputPCMFormat is read even on USB, where the mapping below replaces the
                // result.
                if (AudioPlaybackTrack.OutputPCMFormat == PCMFormatInt16Bit) {
                    BitWidth = 16;
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                } else if ((AudioPlaybackTrack.OutputPCMFormat == PCMFormatFromSource ||
                        AudioPlaybackTrack.OutputPCMFormat == PCMFormatInt24BitPacked) &&
                        (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack ||
                                AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack ||
                                IsAndroid12)) {
                    BitWidth = 24;
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 24; // 24bit integer
                } else if (AudioPlaybackTrack.OutputPCMFormat == PCMFormatFloat ||
                        AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack) {
                    BitWidth = 32;
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                }
            }
        }

        // 再次检查 解码器与播放器 的组合是否正确
        if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack) {
            // USBAudioTrack
            if (AudioPlaybackTrack.Decoder == Decoder_MediaPlayer) {
                // The USB route cannot be fed by MediaPlayer, so setup stops here.
                ShowAlertMessage("Error: Decoder is MediaPlayer", Toast.LENGTH_SHORT);
                return false;
            } else if (AudioPlaybackTrack.AudioSourceEncoding != 436207616 && AudioPlaybackTrack.AudioDataSource != AudioDataSource_DSD) {
                switch (AudioPlaybackTrack.AudioSourceBitWidth) {
                    case 8: {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 8;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_8BIT;
                        break;
                    }
                    case 16: {
                        if (AudioPlaybackTrack.USBOutputPCMFormat == PCMFormatFromSource || AudioPlaybackTrack.USBOutputPCMFormat == PCMFormatInt16Bit) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                        } else if (AudioPlaybackTrack.USBOutputPCMFormat == PCMFormatInt32BitPacked) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_32BIT;
                        } else {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                        }
                        break;
                    }
                    case 24: {
                        if (AudioPlaybackTrack.USBOutputPCMFormat == PCMFormatInt16Bit) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                        } else if (AudioPlaybackTrack.USBOutputPCMFormat == PCMFormatInt32BitPacked) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_32BIT;
                        } else {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                        }
                        break;
                    }
                    case 32:
                    case 64: {
                        if (AudioPlaybackTrack.USBOutputPCMFormat == PCMFormatInt16Bit) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                        } else if (AudioPlaybackTrack.USBOutputPCMFormat == PCMFormatInt32BitPacked) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_32BIT;
                        } else {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                        }
                        break;
                    }

                }
            } else if (IsDSDPlayback) {
                // D2P
                if (AudioPlaybackTrack.USBOutputPCMFormat == PCMFormatInt16Bit) {
                    // Converted DSD on USB follows the USB PCM choice, 24-bit packed by default,
                    // and replaces the width set above.
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                    AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                } else if (AudioPlaybackTrack.USBOutputPCMFormat == PCMFormatInt32BitPacked) {
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                    AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_32BIT;
                } else {
                    // 默认 24bit
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                    AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                }
            } else {
                // Native DSD
                AudioPlaybackTrack.AudioPlaybackBitWidth = 1;
                // Native DSD is written as raw bits with this encoding code. Rates above 705600
                // raise an alert, but setup continues.
                AudioPlaybackTrack.AudioPlaybackFormat = 436207616;
                if (AudioPlaybackTrack.AudioPlaybackSampleRate > 705600) {
                    ShowAlertMessage("Error : " + AudioPlaybackTrack.AudioPlaybackSampleRate, Toast.LENGTH_SHORT);
                }
            }
        } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_MediaPlayer ||
                AudioPlaybackTrack.Decoder == Decoder_MediaPlayer) {
            // MediaPlayer
            AudioPlaybackTrack.AudioPlaybackBitWidth = AudioPlaybackTrack.AudioSourceBitWidth;
        } else {
            // AudioTrack
            switch (BitWidth) {
                // The built-in routes map by BitWidth. Case 1 passes DSD through, and PCM widths
                // follow OutputPCMFormat. 24-bit packed needs the hi-res or USB route or Android
                // 12; otherwise float is used. Example: a 24-bit source with FromSource plays as
                // 24-bit packed on Android 12, but as float on the Java route before it.
                case 1: {
                    // DSD
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 1;
                    AudioPlaybackTrack.AudioPlaybackFormat = 436207616;
                    break;
                }
                case 16: {
                    // PCM 16
                    if (AudioPlaybackTrack.OutputPCMFormat == PCMFormatFromSource || AudioPlaybackTrack.OutputPCMFormat == PCMFormatInt16Bit) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                    } else if (AudioPlaybackTrack.OutputPCMFormat == PCMFormatInt24BitPacked &&
                            (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack ||
                                    AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack ||
                                    IsAndroid12)) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                    } else if (AudioPlaybackTrack.OutputPCMFormat == PCMFormatFloat ||
                            AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_FLOAT;
                    }
                    break;
                }
                case 24: {
                    if (AudioPlaybackTrack.OutputPCMFormat == PCMFormatInt16Bit) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                    } else if ((AudioPlaybackTrack.OutputPCMFormat == PCMFormatFromSource ||
                            AudioPlaybackTrack.OutputPCMFormat == PCMFormatInt24BitPacked) &&
                            (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack ||
                                    AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack ||
                                    IsAndroid12)) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                    } else if (AudioPlaybackTrack.OutputPCMFormat == PCMFormatFloat ||
                            AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_FLOAT;
                    }
                    break;
                }
                case 32:
                case 64: {
                    // 32- and 64-bit sources play as float for FromSource. They become 24-bit
                    // packed only when that is chosen explicitly on a capable route.
                    if (AudioPlaybackTrack.OutputPCMFormat == PCMFormatInt16Bit) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                    } else if ((AudioPlaybackTrack.OutputPCMFormat == PCMFormatInt24BitPacked) &&
                            (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack ||
                                    AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack ||
                                    IsAndroid12)) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                    } else if (AudioPlaybackTrack.OutputPCMFormat == PCMFormatFromSource ||
                            AudioPlaybackTrack.OutputPCMFormat == PCMFormatFloat ||
                            AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_FLOAT;
                    }
                    break;
                }
                // Widths without a case stop setup with an alert, since a MediaPlayer decoder
                // never reaches this branch.
                default: {
                    if (AudioPlaybackTrack.Decoder != Decoder_MediaPlayer) {
                        ShowAlertMessage("此音频不支持播放", Toast.LENGTH_LONG);
                        return false;
                    }
                    break;
                }

            }
        }

        // 检查 通道个数 是否需要转换
        switch (AudioPlaybackTrack.AudioSourceChannels) {
            // Channel mask per source channel count. Counts other than 1, 2, 6 and 8 keep whatever
            // ChannelConfig the track already holds.
            case 1: {
                AudioPlaybackTrack.AudioPlaybackChannels = 1;
                // For MediaCodec mono the decoder's output mask is used when present, AAC without
                // a mask is played as stereo, and anything else stays mono.
                if (AudioPlaybackTrack.Decoder == Decoder_MediaCodec) {
                    // 有些情况 AAC 单通道包含 立体声（立体声数据是相同的），sourceAudioFormat 无法显示准确的通道类型，因此必须从 mediaFormat 获取通道类型
                    if (AudioPlaybackTrack.OutputFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
                        AudioPlaybackTrack.ChannelConfig = AudioPlaybackTrack.OutputFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK);
                    } else if (MediaFormat.MIMETYPE_AUDIO_AAC.equalsIgnoreCase(AudioPlaybackTrack.AudioMime)) {
                        AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                        AudioPlaybackTrack.AudioPlaybackChannels = 2;
                        AudioInformation.ChannelCount = 2;
                    } else {
                        AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    }
                } else if (AudioPlaybackTrack.Decoder == Decoder_AudioFileReader ||
                        AudioPlaybackTrack.Decoder == Decoder_MediaPlayer) {
                    AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                }
                break;
            }
            // Stereo and the surround layouts use fixed masks.
            case 2: {
                AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                AudioPlaybackTrack.AudioPlaybackChannels = 2;
                break;
            }
            case 6: {
                AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                AudioPlaybackTrack.AudioPlaybackChannels = 6;
                break;
            }
            case 8: {
                // Before Android 8 the older 7.1 mask is used; from 8 onward the 7.1 surround
                // mask.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_OUT_7POINT1;
                } else {
                    AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
                }
                AudioPlaybackTrack.AudioPlaybackChannels = 8;
                break;
            }
        }

        // USB 输出非双声道音源时混音为双声道
        if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack && AudioPlaybackTrack.AudioSourceChannels != 2) {
            // Any previous mixer is released before a new one is built for the current width and
            // channel count.
            if (AudioPlaybackTrack.AudioChannelsMixer != null) AudioPlaybackTrack.AudioChannelsMixer.Release();
            // USB output is always stereo, so non-stereo sources get a mixer to two channels, and
            // the playback loop mixes whenever AudioSourceChannels is not 2. Example: a 6-channel
            // 24-bit source gets a mixer from 6 to 2 channels at 24 bits. A mono AAC source
            // promoted to stereo above gets a 2-to-2 mixer.
            AudioPlaybackTrack.AudioChannelsMixer = new AudioChannelsMixer(AudioPlaybackTrack.AudioPlaybackBitWidth, AudioPlaybackTrack.AudioPlaybackChannels, 2);
            // The output opens with two channels after the mixer has been built from the original
            // count.
            AudioPlaybackTrack.AudioPlaybackChannels = 2;
        }
        /**********************************************************************************************/
        // 开始播放音频
        int NativeAudioTrackInit_BufferSize = 0;
        // MediaPlayer manages its own buffer. Every other route asks its output class for the
        // minimum buffer for rate, mask and encoding; the USB track takes the fixed channel
        // argument 3. A non-positive result means the format is unsupported, and setup stops.
        if (AudioPlaybackTrack.Decoder != Decoder_MediaPlayer) {
            if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack) {
                NativeAudioTrackInit_BufferSize = AudioTrack.getMinBufferSize(AudioPlaybackTrack.AudioPlaybackSampleRate, AudioPlaybackTrack.ChannelConfig, AudioPlaybackTrack.AudioPlaybackFormat);
            } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack) {
                NativeAudioTrackInit_BufferSize = NativeAudio.AudioTrack.getMinBufferSize(AudioPlaybackTrack.AudioPlaybackSampleRate, AudioPlaybackTrack.ChannelConfig, AudioPlaybackTrack.AudioPlaybackFormat);
            } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack) {
                NativeAudioTrackInit_BufferSize = USB.Audio.AudioTrack.getMinBufferSize(AudioPlaybackTrack.AudioPlaybackSampleRate, 3, AudioPlaybackTrack.AudioPlaybackFormat);
            }
            if (NativeAudioTrackInit_BufferSize <= 0) {
                ShowAlertMessage("AudioTrack 不支持播放此规格音频！");
                return false;
            }
        }

        // The existing output is reused only when it is of the chosen kind and already has the
        // same rate, encoding and channel count. Then no silence is written and the device is not
        // reopened. An exception while probing leaves a rebuild.
        boolean RecreateMediaPlayerOrAudioTrack = true;
        // Focus is abandoned before every setup, even when the output is reused.
        ClearAudioFocus();
        // 音频属性
        AudioAttributes.Builder AudioAttributesBuilder = new AudioAttributes.Builder();
        // Media usage and music content on the legacy music stream. The MediaPlayer and Java
        // routes share these attributes, and so does the mixer preference.
        AudioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
        AudioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
        AudioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        AudioAttributes AudioAttributes = AudioAttributesBuilder.build();
        try {
            // MediaPlayer routes are always rebuilt.
            if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_MediaPlayer || AudioPlaybackTrack.Decoder == Decoder_MediaPlayer) {
                RecreateMediaPlayerOrAudioTrack = true;
            } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack) {
                if (this.AudioTrack == null ||
                        this.AudioTrack.getSampleRate() != AudioPlaybackTrack.AudioPlaybackSampleRate ||
                        this.AudioTrack.getAudioFormat() != AudioPlaybackTrack.AudioPlaybackFormat ||
                        this.AudioTrack.getChannelCount() != AudioPlaybackTrack.AudioPlaybackChannels) {
                    // 需要重新创建 AudioTrack
                } else {
                    // A matching output is kept, so consecutive tracks with identical formats play
                    // through the same open output.
                    RecreateMediaPlayerOrAudioTrack = false;
                }
            } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack) {
                if (this.HiResAudioTrack == null ||
                        this.HiResAudioTrack.getSampleRate() != AudioPlaybackTrack.AudioPlaybackSampleRate ||
                        this.HiResAudioTrack.getAudioFormat() != AudioPlaybackTrack.AudioPlaybackFormat ||
                        this.HiResAudioTrack.getChannelCount() != AudioPlaybackTrack.AudioPlaybackChannels) {
                    // 需要重新创建 AudioTrack
                } else {
                    RecreateMediaPlayerOrAudioTrack = false;
                }
            } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack) {
                if (this.USBAudioTrack == null ||
                        this.USBAudioTrack.getSampleRate() != AudioPlaybackTrack.AudioPlaybackSampleRate ||
                        this.USBAudioTrack.getAudioFormat() != AudioPlaybackTrack.AudioPlaybackFormat ||
                        this.USBAudioTrack.getChannelCount() != AudioPlaybackTrack.AudioPlaybackChannels) {
                    // 需要重新创建 AudioTrack
                } else {
                    RecreateMediaPlayerOrAudioTrack = false;
                }
            }
        } catch (Exception ignored) {
        }

        if (RecreateMediaPlayerOrAudioTrack) {
            // MediaPlayer is always rebuilt. The outputs are released, any old player is stopped
            // and released, and a new one is prepared synchronously on the calling thread from the
            // track's file.
            if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_MediaPlayer || AudioPlaybackTrack.Decoder == Decoder_MediaPlayer) {
                try {
                    // Every track-type output is released first, so switching to MediaPlayer
                    // leaves no other output object.
                    ReleaseAudioTrackWaitAMoment();

                    if (AudioPlaybackTrack.MediaPlayer != null) {
                        AudioPlaybackTrack.MediaPlayer.stop();
                        AudioPlaybackTrack.MediaPlayer.release();
                    }
                    AudioPlaybackTrack.MediaPlayer = new MediaPlayer();
                    AudioPlaybackTrack.MediaPlayer.reset();
                    AudioPlaybackTrack.MediaPlayer.setAudioAttributes(AudioAttributes);
                    AudioPlaybackTrack.MediaPlayer.setAudioSessionId(AudioManager.AUDIO_SESSION_ID_GENERATE);
                    AudioPlaybackTrack.MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    FileHelper.setDataSource(AudioPlaybackTrack.MediaPlayer, AudioPlaybackTrack.AudioFilePath);
                    // prepare() blocks until the file is ready to play.
                    AudioPlaybackTrack.MediaPlayer.prepare();
                } catch (Exception e) {
                    ShowAlertMessage("初始化 MediaPlayer 错误：" + e.toString());
                    return false;
                }
            } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack) {
                // The Java route builds its format from the chosen mask, encoding and rate and
                // uses the minimum buffer size.
                AudioFormat.Builder AudioFormatBuilder = new AudioFormat.Builder();
                AudioFormatBuilder.setChannelMask(AudioPlaybackTrack.ChannelConfig);
                AudioFormatBuilder.setEncoding(AudioPlaybackTrack.AudioPlaybackFormat);
                AudioFormatBuilder.setSampleRate(AudioPlaybackTrack.AudioPlaybackSampleRate);
                AudioFormat AudioFormat = AudioFormatBuilder.build();
                ReleaseAudioTrackWaitAMoment();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The mixer preference is set before the track is built, so the track opens on
                    // the preferred USB mixer. The call does nothing below Android 14.
                    setPreferredMixerAttributes(AudioAttributes, AudioFormat);
                    this.AudioTrack = new AudioTrack.Builder()
                            .setAudioAttributes(AudioAttributes)
                            .setAudioFormat(AudioFormat)
                            .setBufferSizeInBytes(NativeAudioTrackInit_BufferSize)
                            .setTransferMode(AudioTrack.MODE_STREAM)
                            .setSessionId(0) // AudioManager.AUDIO_SESSION_ID_GENERATE = 0
                            .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_NONE)
                            .build();
                } else {
                    // Before Android 8 the constructor form is used with the same attributes,
                    // format and buffer.
                    this.AudioTrack = new AudioTrack(AudioAttributes, AudioFormat, NativeAudioTrackInit_BufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
                }
            } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack) {
                ReleaseAudioTrackWaitAMoment();
                System.nanoTime();
                try {
                    // The test callbacks bracket the construction. The flag is set only after
                    // success, so a failing construction runs the test again next time.
                    if (!this.HiResAudioTrackWorkable) RunHiResOutputTestBegin();
                    this.HiResAudioTrack = new NativeAudio.AudioTrack(
                            AudioPlaybackTrack.AudioPlaybackSampleRate,
                            AudioPlaybackTrack.ChannelConfig,
                            AudioPlaybackTrack.AudioPlaybackFormat,
                            1,
                            NativeAudioTrackInit_BufferSize);
                    if (!this.HiResAudioTrackWorkable) {
                        RunHiResOutputTestEnd();
                        this.HiResAudioTrackWorkable = true;
                    }
                } catch (Exception e) {
                    ShowAlertMessage(e.toString());
                }
            } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack) {
                ReleaseAudioTrackWaitAMoment();
                System.nanoTime();
                // DSD-to-PCM output is PCM, so it keeps flag 1 too: 0x200000 would make
                // USBAudioManager take the samples for DoP and pad them with DSD silence (0x69).
                int OutputFlag = 1;
                try {
                    // Construction failures open the exception screen; the null check after the
                    // rebuild then stops setup.
                    this.USBAudioTrack = new USB.Audio.AudioTrack(
                            AudioPlaybackTrack.AudioPlaybackSampleRate,
                            3,
                            AudioPlaybackTrack.AudioPlaybackFormat, OutputFlag,
                            NativeAudioTrackInit_BufferSize);
                } catch (Exception E) {
                    ExceptionActivity.startExceptionActivityNoClearTask(Application.context, E.toString());
                }
            }
            // A rebuilt output has a new session, so the system effect and the low-pitch setting
            // are applied again.
            SetSystemAudioEffect(this.EnableSystemEffect);
            if (this.EnableLowPitchEffect) SetLowPitchEffect();
        }

        // The information is rebuilt for every start. Each branch returns false before queuing
        // when its output is missing or uninitialized.
        AudioOutputInformation.Reset();
        if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_MediaPlayer || AudioPlaybackTrack.Decoder == Decoder_MediaPlayer) {
            if (AudioPlaybackTrack.MediaPlayer == null) {
                AudioOutputInformation.AudioTrackInfo = "MediaPlayer 创建错误";
                ShowAlertMessage("MediaPlayer 创建错误！", Toast.LENGTH_LONG);
                return false;
            }
            // MediaPlayer gets a fixed latency value of 10.
            AudioPlaybackTrack.Latency = 10;
            AudioOutputInformation.SampleRate = AudioPlaybackTrack.AudioPlaybackSampleRate;
            AudioOutputInformation.ChannelCount = AudioPlaybackTrack.AudioPlaybackChannels;
            AudioOutputInformation.PlaybackSampleRate = AudioPlaybackTrack.AudioPlaybackSampleRate;
            AudioOutputInformation.AudioTrackLatency = AudioPlaybackTrack.Latency;
            AudioOutputInformation.AudioSessionId = AudioPlaybackTrack.MediaPlayer.getAudioSessionId();

        } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack) {
            // An uninitialized track counts as a build failure.
            if (this.AudioTrack == null || this.AudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                AudioOutputInformation.AudioTrackInfo = "AudioTrack 创建错误";
                ShowAlertMessage("AudioTrack 创建错误", Toast.LENGTH_LONG);
                return false;
            }
            AudioPlaybackTrack.Latency = AudioTrackHelper.GetLatency(this.AudioTrack);
            AudioOutputInformation.AudioTrackInfo = "Java AudioTrack";
            AudioOutputInformation.SampleRate = this.AudioTrack.getSampleRate();
            AudioOutputInformation.ChannelCount = this.AudioTrack.getChannelCount();
            AudioOutputInformation.PlaybackSampleRate = this.AudioTrack.getPlaybackRate();
            AudioOutputInformation.AudioTrackLatency = AudioPlaybackTrack.Latency;
            AudioOutputInformation.AudioSessionId = this.AudioTrack.getAudioSessionId();

        } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack) {
            // The native library's init message is recorded even when construction failed.
            int Result = NativeAudio.AudioTrack.getInitAudioTrackLibraryResult();
            AudioOutputInformation.AudioTrackInfo = NativeAudio.AudioTrack.getNativeAudioTrackInitInfo(Result);
            // State 0 counts as not initialized.
            if (this.HiResAudioTrack == null || this.HiResAudioTrack.getState() == 0) {
                ShowAlertMessage("Native AudioTrack 创建错误！", Toast.LENGTH_LONG);
                return false;
            }
            AudioPlaybackTrack.Latency = this.HiResAudioTrack.getLatency();
            AudioOutputInformation.SampleRate = this.HiResAudioTrack.getSampleRate();
            AudioOutputInformation.ChannelCount = this.HiResAudioTrack.getChannelCount();
            AudioOutputInformation.PlaybackSampleRate = this.HiResAudioTrack.getPlaybackRate();
            AudioOutputInformation.AudioIOHandle = this.HiResAudioTrack.getOutput();
            AudioOutputInformation.AudioSessionId = this.HiResAudioTrack.getAudioSessionId();
            AudioOutputInformation.AudioSystemLatency = this.HiResAudioTrack.getSystemLatency();
            AudioOutputInformation.AudioTrackLatency = AudioPlaybackTrack.Latency;
            AudioOutputInformation.OutputFlag = this.HiResAudioTrack.getAudioOutputFlag();

        } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack) {
            if (this.USBAudioTrack == null || this.USBAudioTrack.getState() == 0) {
                ShowAlertMessage("USB AudioTrack 创建错误！", Toast.LENGTH_LONG);
                return false;
            }
            AudioPlaybackTrack.Latency = this.USBAudioTrack.GetLatency();
            if (AudioPlaybackTrack.AudioPlaybackFormat == 436207616 ||
                    AudioPlaybackTrack.AudioDataSource == AudioDataSource_DSD) {
                // For native DSD the displayed rate is the track rate times 8 times 4. Example:
                // 176400 × 32 = 5644800.
                if (AudioPlaybackTrack.USBOutputDSDMethod == DSDMethodNative) {
                    // Native DSD
                    AudioOutputInformation.SampleRate = this.USBAudioTrack.getSampleRate() * 8 * 4;
                    AudioOutputInformation.PlaybackSampleRate = this.USBAudioTrack.getPlaybackRate() * 8 * 4;
                }else{
                    AudioOutputInformation.SampleRate = this.USBAudioTrack.getSampleRate();
                    AudioOutputInformation.PlaybackSampleRate = this.USBAudioTrack.getPlaybackRate();
                }
            } else {
                AudioOutputInformation.SampleRate = this.USBAudioTrack.getSampleRate();
                AudioOutputInformation.PlaybackSampleRate = this.USBAudioTrack.getPlaybackRate();
            }
            AudioOutputInformation.ChannelCount = this.USBAudioTrack.getChannelCount();
            AudioOutputInformation.AudioSessionId = this.USBAudioTrack.getAudioSessionId();
            AudioOutputInformation.AudioSystemLatency = this.USBAudioTrack.GetSystemLatency();
            AudioOutputInformation.AudioTrackLatency = AudioPlaybackTrack.Latency;
            AudioOutputInformation.OutputFlag = this.USBAudioTrack.GetAudioOutputFlag();
            AudioOutputInformation.AudioTrackInfo = "USB AUDIO CLASS 2.0";
        }

        // Source fields and chosen settings are copied for display, keeping the route-specific
        // fields set above.
        AudioOutputInformation.AudioSourceSampleRate = AudioPlaybackTrack.AudioSourceSampleRate;
        AudioOutputInformation.AudioSourceBitWidth = AudioPlaybackTrack.AudioSourceBitWidth;
        AudioOutputInformation.AudioSourceChannels = AudioPlaybackTrack.AudioSourceChannels;
        AudioOutputInformation.AudioSourceEncoding = AudioPlaybackTrack.AudioSourceEncoding;
        AudioOutputInformation.PlayerAPI = AudioPlaybackTrack.PlayerAPI;
        AudioOutputInformation.Decoder = AudioPlaybackTrack.Decoder;
        AudioOutputInformation.OutputPCMFormat = AudioPlaybackTrack.OutputPCMFormat;
        AudioOutputInformation.OutputDSDMethod = AudioPlaybackTrack.OutputDSDMethod;
        AudioOutputInformation.USBOutputPCMFormat = AudioPlaybackTrack.USBOutputPCMFormat;
        AudioOutputInformation.USBOutputDSDMethod = AudioPlaybackTrack.USBOutputDSDMethod;
        AudioOutputInformation.BitWidth = AudioPlaybackTrack.AudioPlaybackBitWidth; //切记，AudioPlaybackTrack.AudioSourceBitWidth 和 AudioPlaybackTrack.AudioPlaybackBitWidth 是不一样的
        AudioOutputInformation.AudioDataSource = AudioPlaybackTrack.AudioDataSource;
        AudioOutputInformation.IsIEEEFloat = false;
        AudioOutputInformation.BufferSize = NativeAudioTrackInit_BufferSize;
        AudioOutputInformation.OutputFormat = AudioPlaybackTrack.AudioPlaybackFormat;
        AudioOutputInformation.DXDSampleRate = DXDSampleRate;

        // Format code 3 from the reader, which the playback loop treats as IEEE float, sets the
        // IEEE flag.
        if (AudioPlaybackTrack.AudioFileReader != null &&
                AudioPlaybackTrack.AudioFileReader.AudioFormat != null &&
                AudioPlaybackTrack.AudioFileReader.AudioFormat.AudioFormat == 3) {
            AudioOutputInformation.IsIEEEFloat = true;
        } else {
            AudioOutputInformation.IsIEEEFloat = false;
        }

        // Only a freshly built output gets the short silent prefix in StartAudioOutput.
        AudioPlaybackTrack.WriteSilentAudioData = RecreateMediaPlayerOrAudioTrack;
        // The exit flag is cleared before queuing so the loop does not end at once. Enqueue blocks
        // if ten tracks are already waiting.
        AudioPlaybackTrack.PlaybackThreadExit = false;
        AudioPlaybackThread.Enqueue(AudioPlaybackTrack);
        return true;
    }

    /**
     * Runs on the playback thread just before the first chunk. It starts whichever output matches
     * the route and, for a freshly built Java or hi-res track, writes 1 ms of silence. USB gets no
     * prefix, and MediaPlayer is started later in Playback.
     */
    protected void StartAudioOutput(final AudioPlaybackTrack AudioPlaybackTrack) {
        final boolean WriteSilentAudioData = AudioPlaybackTrack.WriteSilentAudioData;
        if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack && AudioTrack != null) {
            AudioTrack.play();
            if (WriteSilentAudioData) {
                WriteSilentAudioData(AudioPlaybackTrack, 1);
            }
        } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack && HiResAudioTrack != null) {
            HiResAudioTrack.play();
            if (WriteSilentAudioData) {
                WriteSilentAudioData(AudioPlaybackTrack, 1);
            }
        } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack && USBAudioTrack != null) {
            USBAudioTrack.play();
        }
    }
    /**
     * Writes DurationMillis of zero samples in the current encoding. Only 16-bit, 24-bit packed
     * and float are handled; other encodings, such as 32-bit integer or DSD, write nothing.
     * Failures become an alert.
     */
    protected void WriteSilentAudioData(final AudioPlaybackTrack AudioPlaybackTrack, final int DurationMillis) {
        try {
            final int SampleRate = AudioPlaybackTrack.AudioPlaybackSampleRate;
            final int BitWidth = AudioPlaybackTrack.AudioPlaybackBitWidth;
            final int Channels = AudioPlaybackTrack.AudioPlaybackChannels;
            final int Format = AudioPlaybackTrack.AudioPlaybackFormat;
            final int BitDepth;
            if (Format == AudioFormat.ENCODING_PCM_16BIT) {
                BitDepth = 16;
            } else if (Format == AudioFormat.ENCODING_PCM_24BIT_PACKED) {
                BitDepth = 24;
            } else if (Format == AudioFormat.ENCODING_PCM_FLOAT) {
                BitDepth = 32;
            } else {
                // Unsupported encoding: nothing to write
                return;
            }

            final double DurationSeconds = DurationMillis / 1000d;
            final int BytesSample = BitDepth / 8;
            // Example: 44100 Hz 16-bit stereo for 1 ms gives (int) 44.1 = 44 frames and 44 × 2 × 2
            // = 176 bytes. 48000 Hz float stereo gives 48 × 4 × 2 = 384 bytes, which is 96 floats.
            final int TotalSamples = (int) (SampleRate * DurationSeconds);
            final int BufferSize = TotalSamples * BytesSample * Channels;
            if (Format == AudioFormat.ENCODING_PCM_FLOAT) {
                final float[] SilentAudioData = new float[BufferSize / 4];
                if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack && AudioTrack != null) {
                    // Float data is written in explicit blocking mode.
                    AudioTrack.write(SilentAudioData, 0, SilentAudioData.length, android.media.AudioTrack.WRITE_BLOCKING);
                } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack && HiResAudioTrack != null) {
                    HiResAudioTrack.write(SilentAudioData, 0, SilentAudioData.length);
                }
            } else {
                final byte[] SilentAudioData = new byte[BufferSize];
                if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack && AudioTrack != null) {
                    AudioTrack.write(SilentAudioData, 0, SilentAudioData.length);
                } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack && HiResAudioTrack != null) {
                    HiResAudioTrack.write(SilentAudioData, 0, SilentAudioData.length);
                }
            }
        } catch (Exception e) {
            ShowAlertMessage("写入静音数据错误");
        }
    }
    /**
     * Each of these helpers applies to every output object that exists, not only to the current
     * route.
     */
    protected void OutputFlush() {
        if (AudioTrack != null) {
            AudioTrack.flush();
        }
        if (HiResAudioTrack != null) {
            HiResAudioTrack.flush();
        }
        if (USBAudioTrack != null) {
            USBAudioTrack.flush();
        }
    }
    /**
     * Called by the playback loop when Playing turns false; OutputPlay undoes it on resume.
     */
    protected void OutputPause() {
        if (AudioTrack != null) {
            AudioTrack.pause();
        }
        if (HiResAudioTrack != null) {
            HiResAudioTrack.pause();
        }
        if (USBAudioTrack != null) {
            USBAudioTrack.pause();
        }
    }
    protected void OutputPlay() {
        if (AudioTrack != null) {
            AudioTrack.play();
        }
        if (HiResAudioTrack != null) {
            HiResAudioTrack.play();
        }
        if (USBAudioTrack != null) {
            USBAudioTrack.play();
        }
    }




    // Busy-waits for the given time instead of sleeping, for finer timing
    public static void DelayForNano(final long NanoSleepTime) {
        // A zero or negative time returns at once; otherwise the thread keeps a core busy for the
        // whole wait.
        long NowTime = System.nanoTime();
        final long EndTime = NowTime + NanoSleepTime;
        while (NowTime < EndTime) {
            NowTime = System.nanoTime();
        }
    }
    public static void DelayForMilli(final long MilliSleepTime) {
        // Milliseconds are scaled by 1,000,000 to nanoseconds.
        DelayForNano(1000000L * MilliSleepTime);
    }

    // 回放线程：从队列取出音轨，解码、处理后写入 AudioTrack/HiRes/USB 输出或交给 MediaPlayer 播放，
    // 同时负责暂停、seek 与进度 / 回放结束回调。
    static class AudioPlaybackThread extends Thread {
        /**
         * Holds up to ten tracks. put blocks when the queue is full, and take blocks when it is
         * empty.
         */
        private ArrayBlockingQueue<AudioPlaybackTrack> Queue = new ArrayBlockingQueue<AudioPlaybackTrack>(10);
        /**
         * Recycles up to ten track objects through ObtainAudioPlaybackTrack and ReleaseRequest.
         */
        private Pools.SynchronizedPool<AudioPlaybackTrack> AudioPlaybackTrackPool = new Pools.SynchronizedPool<>(10);
        private AudioPlayer _AudioPlayer;
        /**
         * Checked between tracks; set together with interrupt to stop the thread.
         */
        private volatile boolean Quit = false;

        /**
         * A null player is rejected before the thread starts. The thread starts inside the
         * constructor and immediately waits for a queued track.
         */
        public AudioPlaybackThread(final AudioPlayer AudioPlayer) {
            if (AudioPlayer == null) {
                throw new IllegalArgumentException("AudioPlayer = null");
            }
            this._AudioPlayer = AudioPlayer;
            setName("AudioPlaybackThread");
            setPriority(MAX_PRIORITY);
            start();
        }
        /**
         * Release runs only when IsCanPlayback is set. Both flags are cleared or set either way.
         * The progress flag is cleared last, so a caller waiting in StopPlaybackThread reuses the
         * track only after this release.
         */
        public void StartEndEvent(final AudioPlaybackTrack AudioPlaybackTrack) {
            // The exit flag is set first, so any loop still polling this track also stops.
            AudioPlaybackTrack.PlaybackThreadExit = true;
            try {
                // Only tracks that reached a playable state are released.
                if (AudioPlaybackTrack.IsCanPlayback) {
                    AudioPlaybackTrack.Release();
                }
            } finally {
                AudioPlaybackTrack.InAudioPlaybackProgress = false;
            }
        }

        /**
         * Plays one queued track to its end on this thread. The track's parameters are read once
         * into locals, so changes made during playback apply only to the next start. Decoded
         * chunks are converted to the output encoding, passed through DSP when enabled and
         * written; the MediaPlayer path only polls position. Normal ends and handled failures
         * finish through StartEndEvent.
         */
        public void Playback(final AudioPlaybackTrack AudioPlaybackTrack)
                throws Exception {
            // Marks the track busy; StartEndEvent clears the flag.
            AudioPlaybackTrack.InAudioPlaybackProgress = true;
            // Monitor used only for the 20 ms timed waits on the MediaPlayer path.
            final Object MediaPlayWait = new Object();
            boolean InputEndOfStream = false;
            boolean OutputEndOfStream = false;
            // Source-clock time of the latest sample, in microseconds; used for progress and the
            // final end check.
            long PresentationTimeUs = 0;
            // One second for each MediaCodec dequeue.
            long TimeOutUs = 1 * 1000000;
            MediaCodec.BufferInfo BufferInfo = null;
            DataUtils DataUtils = new DataUtils();
            // 解码得到的原始数据
            byte[] SourceAudioData = null;
            // 写入输出的数据
            byte[] AudioData = null;
            float[] AudioDataFloat = null;
            int AudioLenght = 0;
            // The decoder is started on this thread, right before the loop.
            if (AudioPlaybackTrack.Decoder == Decoder_MediaCodec) { // MediaCodec
                AudioPlaybackTrack.MediaCodec.start();
                BufferInfo = new MediaCodec.BufferInfo();
            } else if (AudioPlaybackTrack.Decoder == Decoder_AudioFileReader) { // AudioFileReader
                AudioPlaybackTrack.AudioFileReader.StartDecodeAudioData();
            }
            // From here PlayTask treats the file as loaded and, for the same path, only toggles
            // play state.
            AudioPlaybackTrack.HasMusic = true;
            AudioPlaybackTrack.PlaybackComplete = false;
            // Snapshots of the parameters StartPlaybackTrack chose.
            int AudioSourceSampleRate = AudioPlaybackTrack.AudioSourceSampleRate;
            int AudioSourceEncoding = AudioPlaybackTrack.AudioSourceEncoding;
            int AudioSourceBitWidth = AudioPlaybackTrack.AudioSourceBitWidth;
            int AudioSourceChannels = AudioPlaybackTrack.AudioSourceChannels;
            int AudioPlaybackSampleRate = AudioPlaybackTrack.AudioPlaybackSampleRate;
            int AudioPlaybackEncoding = AudioPlaybackTrack.AudioPlaybackFormat;
            int AudioPlaybackBitWidth = AudioPlaybackTrack.AudioPlaybackBitWidth;
            int Decoder = AudioPlaybackTrack.Decoder;
            int AudioDataSource = AudioPlaybackTrack.AudioDataSource;
            int PlayerAPI = AudioPlaybackTrack.PlayerAPI;
            // PlayerAPI 3：USB 音频输出
            int OutputDSDMethod = PlayerAPI == PlayerAPI_USBAudioTrack ? AudioPlaybackTrack.USBOutputDSDMethod : AudioPlaybackTrack.OutputDSDMethod;
            long EndMicrosecodes = 0;
            long _PresentationTime = 0;
            if (Decoder != Decoder_MediaPlayer) { // 非 MediaPlayer
                long TAudioPlaybackTime = AudioPlaybackTrack.StartMicroseconds + 0;
                // An empty or inverted section is marked complete up front; the end checks inside
                // the loop then stop it.
                if (TAudioPlaybackTime >= AudioPlaybackTrack.EndMicroseconds) {
                    AudioPlaybackTrack.PlaybackComplete = true;
                }
                if (Decoder == Decoder_MediaCodec) {
                    // For a section that starts inside the file, the extractor moves to the
                    // previous sync sample. Chunks before the start are dropped later in the loop.
                    if (AudioPlaybackTrack.MediaExtractor != null && AudioPlaybackTrack.StartMicroseconds > 0) {
                        AudioPlaybackTrack.MediaExtractor
                                .seekTo(AudioPlaybackTrack.StartMicroseconds, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        AudioPlaybackTrack.MediaExtractor.advance();
                    }
                } else if (Decoder == Decoder_AudioFileReader && AudioPlaybackTrack.AudioFileReader != null
                        && AudioPlaybackTrack.StartMicroseconds > 0) {
                    AudioPlaybackTrack.AudioFileReader.SeekTo(AudioPlaybackTrack.StartMicroseconds);
                    AudioPlaybackTrack.AudioFileReader.Advance();
                }
                // 设置增益
                _AudioPlayer._DigitalSignalProcessing.Reset();
                // DSP state is reset for each track, and the track's replay gain and peak are
                // applied.
                _AudioPlayer._DigitalSignalProcessing.SetReplayGain(AudioPlaybackTrack.ReplayGain,
                        AudioPlaybackTrack.ReplayPeak);
            }
            // The output is started before the first chunk is decoded.
            _AudioPlayer.StartAudioOutput(AudioPlaybackTrack);
            // Used only for the begin notification; the pending seek itself is consumed in the
            // loop.
            if (AudioPlaybackTrack.SeekMicroseconds > 0) {
                _PresentationTime = AudioPlaybackTrack.SeekMicroseconds;
            }
            EndMicrosecodes = AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds;
            _AudioPlayer.RunOnBegin(AudioPlaybackTrack.Playing, _PresentationTime, EndMicrosecodes);
            // Runs only for decoder-driven tracks; MediaPlayer tracks go straight to the polling
            // loop below.
            while (Decoder != Decoder_MediaPlayer && !OutputEndOfStream && !AudioPlaybackTrack.PlaybackThreadExit) {
                // 暂停
                if (!AudioPlaybackTrack.Playing) {
                    // The output is paused before listeners hear of it. The inner loop then polls
                    // every 41 ms until the track is resumed, stopped, unloaded or finished.
                    _AudioPlayer.OutputPause();
                    _AudioPlayer.RunOnStateChange(false);
                    try {
                        while (!AudioPlaybackTrack.Playing && !AudioPlaybackTrack.PlaybackThreadExit
                                && (AudioPlaybackTrack.HasMusic && !OutputEndOfStream))
                            Thread.sleep(1000 / 24);
                    } catch (Exception ex) {
                    }
                    // An exit requested while paused ends the track instead of resuming it.
                    if (AudioPlaybackTrack.PlaybackThreadExit)
                        OutputEndOfStream = true;
                    else {
                        _AudioPlayer.OutputPlay();
                        _AudioPlayer.RunOnStateChange(true);
                    }
                }
                // Stops before decoding more once input has ended or an exit was requested.
                if (InputEndOfStream || OutputEndOfStream || AudioPlaybackTrack.PlaybackThreadExit)
                    break;
                if (Decoder == Decoder_MediaCodec) {
                    // 输入
                    try {
                        _AudioPlayer.AudioOutputInformation.BeginCalculateElapsedTime();
                        // −1 means no pending seek. An offset at or above EndMicroseconds
                        // completes the track. Otherwise the extractor moves to StartMicroseconds
                        // plus the offset, and the codec is flushed so no audio from before the
                        // seek is played.
                        long TSeekMicroseconds = AudioPlaybackTrack.SeekMicroseconds;
                        if (TSeekMicroseconds != -1L && AudioPlaybackTrack.MediaExtractor != null) {
                            if (TSeekMicroseconds + 0 >= AudioPlaybackTrack.EndMicroseconds) {
                                AudioPlaybackTrack.PlaybackComplete = true;
                                break;
                            }
                            AudioPlaybackTrack.SeekMicroseconds = -1L;
                            AudioPlaybackTrack.MediaExtractor.seekTo(
                                    AudioPlaybackTrack.StartMicroseconds + TSeekMicroseconds,
                                    MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            AudioPlaybackTrack.MediaExtractor.advance();
                            AudioPlaybackTrack.MediaCodec.flush();
                        }
                        // Each pass feeds at most one input sample and takes at most one output
                        // buffer.
                        int InputBufferIndex = AudioPlaybackTrack.MediaCodec.dequeueInputBuffer(TimeOutUs);
                        if (InputBufferIndex >= 0) {
                            ByteBuffer InputBuffer = AudioPlaybackTrack.MediaCodec.getInputBuffer(InputBufferIndex);
                            int SampleSize = AudioPlaybackTrack.MediaExtractor.readSampleData(InputBuffer, 0);
                            int Flag = AudioPlaybackTrack.MediaExtractor.getSampleFlags();
                            // A negative size means the extractor has no more samples.
                            if (SampleSize < 0) {
                                InputEndOfStream = true;
                                AudioPlaybackTrack.PlaybackComplete = true;
                                break;
                            }
                            long SampleTime = AudioPlaybackTrack.MediaExtractor.getSampleTime();
                            // A sample at or past the section end ends input; its time is kept for
                            // the final end check.
                            if (SampleTime >= AudioPlaybackTrack.EndMicroseconds) {
                                InputEndOfStream = true;
                                AudioPlaybackTrack.PlaybackComplete = true;
                                PresentationTimeUs = SampleTime;
                                break;
                            }
                            try {
                                AudioPlaybackTrack.MediaCodec.queueInputBuffer(InputBufferIndex, 0, SampleSize,
                                        SampleTime, Flag);
                            } catch (Exception ex) {
                                // 送入失败时从起点重新定位
                                AudioPlaybackTrack.SeekMicroseconds = 0L;
                                // The offset is relative, so the section restarts at
                                // StartMicroseconds on the next pass.
                                PresentationTimeUs = SampleTime;
                                continue;
                            }
                            if (!InputEndOfStream) {
                                AudioPlaybackTrack.MediaExtractor.advance();
                            }
                            PresentationTimeUs = SampleTime;
                        }

                        int OutputBufferIndex = AudioPlaybackTrack.MediaCodec.dequeueOutputBuffer(BufferInfo, TimeOutUs);
                        // A negative index, such as a timeout, starts the next pass without
                        // output.
                        if (OutputBufferIndex < 0)
                            continue;
                        // The end-of-stream buffer may still carry data, which is written in this
                        // pass before the loop ends.
                        if ((BufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            OutputEndOfStream = true;
                            AudioPlaybackTrack.PlaybackComplete = true;
                        }
                        // Empty buffers go straight back to the codec.
                        if (BufferInfo.size == 0) {
                            AudioPlaybackTrack.MediaCodec.releaseOutputBuffer(OutputBufferIndex, false);
                            continue;
                        }
                        // Position and limit restrict the buffer to the bytes the codec reported
                        // as valid.
                        ByteBuffer AudioDataBuffer = AudioPlaybackTrack.MediaCodec
                                .getOutputBuffer(OutputBufferIndex);
                        if (BufferInfo.size != 0) {
                            AudioDataBuffer.position(BufferInfo.offset);
                            AudioDataBuffer.limit(BufferInfo.offset + BufferInfo.size);
                        }
                        // The byte array is reused while the buffer size stays the same. AudioData
                        // may point to it, which works because the chunk is written before the
                        // next fill.
                        if (SourceAudioData == null || SourceAudioData.length != BufferInfo.size)
                            SourceAudioData = new byte[BufferInfo.size];
                        AudioDataBuffer.get(SourceAudioData);
                        AudioDataBuffer.clear();
                        // Releases the output buffer back to the codec.
                        AudioPlaybackTrack.MediaCodec.releaseOutputBuffer(OutputBufferIndex, false);
                        // Decoding time is the interval since the pass started; a new interval
                        // then measures conversion and DSP.
                        _AudioPlayer.AudioOutputInformation.DecodingElapsedTime = _AudioPlayer.AudioOutputInformation
                                .FinishCalculateElapsedTime();
                        _AudioPlayer.AudioOutputInformation.BeginCalculateElapsedTime();
                        // MediaCodec output conversion. The target is the output encoding chosen
                        // in StartPlaybackTrack, and the source is the decoder's bit width. Float
                        // output always produces AudioDataFloat; integer outputs produce
                        // AudioData.
                        if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                            switch (AudioSourceBitWidth) {
                                case 16 -> AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                case 24 -> AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                case 32 -> AudioDataFloat = DataUtils.Convert32BitIEEEFloatToFloat(SourceAudioData);
                                case 64 -> AudioDataFloat = DataUtils.Convert64BitIEEEDoubleToFloat(SourceAudioData);
                                default -> {
                                }
                            }
                            // 数据处理（音量标准化/均衡器/声相器）
                            if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                // DSP runs only while the cached flag is set.
                                AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                            }
                        } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_16BIT) { // 输出16bit
                            // 16-bit output: a 16-bit source without DSP is written as decoded, a
                            // 24-bit source is narrowed through float, and 32- and 64-bit sources
                            // are narrowed without DSP.
                            switch (AudioSourceBitWidth) {
                                case 16 -> {
                                    if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                        AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo16Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = SourceAudioData;
                                }
                                case 24 -> {
                                    if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                        AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo16Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = DataUtils.ConvertFloatTo16Bit(
                                                DataUtils.Convert24BitToFloat(SourceAudioData));
                                }
                                case 32 -> {
                                    float[] FloatData = DataUtils.Convert32BitToFloat(SourceAudioData);
                                    AudioData = DataUtils.ConvertFloatTo16Bit(FloatData);
                                    AudioDataFloat = null;
                                }
                                case 64 -> {
                                    float[] FloatData = DataUtils.Convert64BitToFloat(SourceAudioData);
                                    AudioData = DataUtils.ConvertFloatTo16Bit(FloatData);
                                    AudioDataFloat = null;
                                }
                                default -> {
                                }
                            }
                        } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_24BIT_PACKED) { // 输出24bit
                            // 24-bit packed output: 16- and 24-bit sources go through DSP when
                            // enabled, otherwise they are widened or passed through. 32- and
                            // 64-bit sources are converted directly, without DSP.
                            switch (AudioSourceBitWidth) {
                                case 16 -> {
                                    if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                        AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = DataUtils.Convert16BitTo24Bit(SourceAudioData);
                                }
                                case 24 -> {
                                    if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                        AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = SourceAudioData;
                                }
                                case 32 -> AudioData = DataUtils.Convert32BitTo24Bit(SourceAudioData);
                                case 64 -> AudioData = DataUtils.Convert64BitTo24Bit(SourceAudioData);
                                default -> {
                                }
                            }
                        } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_32BIT) { // 输出32bit
                            // 32-bit integer output, which only the USB route selects, follows the
                            // same pattern with a 32-bit target; 32-bit sources pass through.
                            switch (AudioSourceBitWidth) {
                                case 16 -> {
                                    if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                        AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = DataUtils.Convert16BitTo32Bit(SourceAudioData);
                                }
                                case 24 -> {
                                    if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                        AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = DataUtils.Convert24BitTo32Bit(SourceAudioData);
                                }
                                case 32 -> AudioData = SourceAudioData;
                                case 64 -> AudioData = DataUtils.Convert64BitTo32Bit(SourceAudioData);
                                default -> {
                                }
                            }
                        }
                        // Conversion time ends here. The recorded data size counts bytes for
                        // integer output and floats for float output.
                        _AudioPlayer.AudioOutputInformation.DigitalSignalProcessingElapsedTime = _AudioPlayer.AudioOutputInformation
                                .FinishCalculateElapsedTime();
                        try {
                            if (_AudioPlayer.AudioOutputInformation != null) {
                                if (AudioPlaybackEncoding != AudioFormat.ENCODING_PCM_FLOAT && AudioData != null)
                                    _AudioPlayer.AudioOutputInformation.AudioDataSize = AudioData.length;
                                else if (AudioDataFloat != null)
                                    _AudioPlayer.AudioOutputInformation.AudioDataSize = AudioDataFloat.length;
                                _AudioPlayer.AudioOutputInformation.TotalReplayGain = _AudioPlayer._DigitalSignalProcessing.TotalReplayGain;
                            }
                        } catch (Exception ex) {
                        }
                    } catch (Exception ex) {
                        // Any failure in decoding or conversion releases the track, reports it,
                        // and returns so the thread can take the next track.
                        StartEndEvent(AudioPlaybackTrack);
                        Alert.showAlertMessageInUIThread("解码音频异常：" + ex, 1);
                        ExceptionActivity.startExceptionActivityNoClearTask(Application.context,
                                "输出音频数据异常：\n" + ExceptionHandler.GetCrashInformation(ex));
                        return;
                    }
                    // 没有可输出的数据，结束循环
                    if (AudioDataFloat == null && AudioData == null)
                        break;
                } else if (Decoder == Decoder_AudioFileReader) {
                    // 输入
                    long SampleTime;
                    try {
                        // AudioFileReader path. A pending seek is applied as in the MediaCodec
                        // path, but an offset past the end is not checked here; the end checks
                        // below catch it.
                        _AudioPlayer.AudioOutputInformation.BeginCalculateElapsedTime();
                        long TSeekMicroseconds = AudioPlaybackTrack.SeekMicroseconds;
                        if (AudioPlaybackTrack.AudioFileReader != null && TSeekMicroseconds != -1L) {
                            AudioPlaybackTrack.SeekMicroseconds = -1L;
                            AudioPlaybackTrack.AudioFileReader
                                    .SeekTo(AudioPlaybackTrack.StartMicroseconds + TSeekMicroseconds);
                            AudioPlaybackTrack.AudioFileReader.Advance();
                        }
                        // A size of zero or less ends the track at once.
                        int SampleSize = AudioPlaybackTrack.AudioFileReader.ReadSampleData(0);
                        PresentationTimeUs = AudioPlaybackTrack.AudioFileReader.GetSampleTime();
                        if (SampleSize <= 0) {
                            InputEndOfStream = true;
                            OutputEndOfStream = true;
                            AudioPlaybackTrack.PlaybackComplete = true;
                            break;
                        }
                        // A chunk at or past the section end is still decoded and written; the
                        // flags then end the loop after it.
                        if (PresentationTimeUs >= AudioPlaybackTrack.EndMicroseconds) {
                            InputEndOfStream = true;
                            OutputEndOfStream = true;
                            AudioPlaybackTrack.PlaybackComplete = true;
                        }
                        // The reader advances only while more input is wanted.
                        if (!InputEndOfStream) {
                            AudioPlaybackTrack.AudioFileReader.Advance();
                        }

                        if (AudioDataSource == AudioDataSource_PCM) { // PCM
                            // PCM from the reader. Float output decodes straight to float. 16-bit
                            // output without DSP uses the reader's direct 16-bit decode, and with
                            // DSP it goes through float.
                            if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                                AudioDataFloat = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataToFloatPCM();
                                _AudioPlayer.AudioOutputInformation.DecodingElapsedTime = _AudioPlayer.AudioOutputInformation
                                        .FinishCalculateElapsedTime();
                                _AudioPlayer.AudioOutputInformation.BeginCalculateElapsedTime();
                                if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                    AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                }
                            } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_16BIT) {
                                if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                    AudioDataFloat = AudioPlaybackTrack.AudioFileReader
                                            .DecodeSampleDataToFloatPCM();
                                    _AudioPlayer.AudioOutputInformation.DecodingElapsedTime = _AudioPlayer.AudioOutputInformation
                                            .FinishCalculateElapsedTime();
                                    _AudioPlayer.AudioOutputInformation.BeginCalculateElapsedTime();
                                    AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                    AudioData = DataUtils.ConvertFloatTo16Bit(AudioDataFloat);
                                    AudioDataFloat = null;
                                } else {
                                    AudioData = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataTo16BitBytePCM();
                                    _AudioPlayer.AudioOutputInformation.DecodingElapsedTime = _AudioPlayer.AudioOutputInformation
                                            .FinishCalculateElapsedTime();
                                }
                            } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_24BIT_PACKED) {
                                // 24-bit packed output: raw source bytes are decoded, then
                                // widened, passed through or narrowed according to the source
                                // width, going through DSP when it is enabled.
                                SourceAudioData = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataToBytePCM();
                                _AudioPlayer.AudioOutputInformation.DecodingElapsedTime = _AudioPlayer.AudioOutputInformation
                                        .FinishCalculateElapsedTime();
                                _AudioPlayer.AudioOutputInformation.BeginCalculateElapsedTime();
                                switch (AudioSourceBitWidth) {
                                    case 16 -> {
                                        if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                            AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                            AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                            AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                            AudioDataFloat = null;
                                        } else {
                                            AudioData = DataUtils.Convert16BitTo24Bit(SourceAudioData);
                                        }
                                    }
                                    case 24 -> {
                                        if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                            AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                            AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                            AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                            AudioDataFloat = null;
                                        } else {
                                            AudioData = SourceAudioData;
                                        }
                                    }
                                    // For 32- and 64-bit sources, the reader's format code 3
                                    // selects float conversion. Other codes are treated as integer
                                    // samples, which skip DSP.
                                    case 32 -> {
                                        // 格式 3：IEEE 浮点
                                        if (AudioPlaybackTrack.AudioFileReader.AudioFormat.AudioFormat == 3) {
                                            if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                                AudioDataFloat = DataUtils.Convert32BitIEEEFloatToFloat(SourceAudioData);
                                                AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                                AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                                AudioDataFloat = null;
                                            } else {
                                                AudioData = DataUtils.ConvertFloatTo24Bit(SourceAudioData);
                                            }
                                        } else {
                                            AudioData = DataUtils.Convert32BitTo24Bit(SourceAudioData);
                                        }
                                    }
                                    case 64 -> {
                                        if (AudioPlaybackTrack.AudioFileReader.AudioFormat.AudioFormat == 3) {
                                            if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                                AudioDataFloat = DataUtils.Convert64BitIEEEDoubleToFloat(SourceAudioData);
                                                AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                                AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                                AudioDataFloat = null;
                                            } else {
                                                AudioData = DataUtils.ConvertDoubleTo24Bit(SourceAudioData);
                                            }
                                        } else {
                                            AudioData = DataUtils.Convert64BitTo24Bit(SourceAudioData);
                                        }
                                    }
                                    default -> {
                                    }
                                }
                            } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_32BIT) {
                                // 32-bit integer output follows the same rules with a 32-bit
                                // target; integer 32-bit sources pass through unchanged.
                                SourceAudioData = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataToBytePCM();
                                _AudioPlayer.AudioOutputInformation.DecodingElapsedTime = _AudioPlayer.AudioOutputInformation
                                        .FinishCalculateElapsedTime();
                                _AudioPlayer.AudioOutputInformation.BeginCalculateElapsedTime();
                                switch (AudioSourceBitWidth) {
                                    case 16 -> {
                                        if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                            AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                            AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                            AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                            AudioDataFloat = null;
                                        } else {
                                            AudioData = DataUtils.Convert16BitTo32Bit(SourceAudioData);
                                        }
                                    }
                                    case 24 -> {
                                        if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                            AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                            AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                            AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                            AudioDataFloat = null;
                                        } else {
                                            AudioData = DataUtils.Convert24BitTo32Bit(SourceAudioData);
                                        }
                                    }
                                    case 32 -> {
                                        if (AudioPlaybackTrack.AudioFileReader.AudioFormat.AudioFormat == 3) {
                                            if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                                AudioDataFloat = DataUtils.Convert32BitIEEEFloatToFloat(SourceAudioData);
                                                AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                                AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                                AudioDataFloat = null;
                                            } else {
                                                AudioData = DataUtils.ConvertFloatTo32Bit(SourceAudioData);
                                            }
                                        } else {
                                            AudioData = SourceAudioData;
                                        }
                                    }
                                    case 64 -> {
                                        if (AudioPlaybackTrack.AudioFileReader.AudioFormat.AudioFormat == 3) {
                                            if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                                AudioDataFloat = DataUtils.Convert64BitIEEEDoubleToFloat(SourceAudioData);
                                                AudioDataFloat = _AudioPlayer._DigitalSignalProcessing.Process(AudioDataFloat);
                                                AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                                AudioDataFloat = null;
                                            } else {
                                                AudioData = DataUtils.ConvertDoubleTo32Bit(SourceAudioData);
                                            }
                                        } else {
                                            AudioData = DataUtils.Convert64BitTo32Bit(SourceAudioData);
                                        }
                                    }
                                    default -> {
                                    }
                                }
                            }

                            // 没有数据，结束循环
                            if (AudioDataFloat == null && AudioData == null) {
                                // When no PCM was decoded, the track ends after one last progress
                                // report; continue lets the loop condition stop it.
                                InputEndOfStream = true;
                                OutputEndOfStream = true;
                                _AudioPlayer.RunOnProcess(PresentationTimeUs - AudioPlaybackTrack.StartMicroseconds,
                                        AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds);
                                continue;
                            }
                        } else if (AudioDataSource == AudioDataSource_DSD) { // DSD
                            // The branch follows the output StartPlaybackTrack set up: every method
                            // that is not native DSD there (on USB also DoP, method 2) plays as PCM.
                            if (AudioPlaybackEncoding != 436207616) { // DSD 转 PCM
                                // DSD converted to PCM: the reader produces float samples, and DSP
                                // and conversion to the output encoding follow.
                                AudioDataFloat = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataToFloatPCMFromDSD();
                                _AudioPlayer.AudioOutputInformation.DecodingElapsedTime = _AudioPlayer.AudioOutputInformation
                                        .FinishCalculateElapsedTime();
                                _AudioPlayer.AudioOutputInformation.BeginCalculateElapsedTime();
                                // 没有数据，结束循环
                                if (AudioDataFloat == null) {
                                    InputEndOfStream = true;
                                    OutputEndOfStream = true;
                                    _AudioPlayer.RunOnProcess(PresentationTimeUs - AudioPlaybackTrack.StartMicroseconds,
                                            AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds);
                                    continue;
                                }
                                if (_AudioPlayer.EnableDigitalSignalProcessing) {
                                    // The result is not reassigned, so DSP reaches the output only
                                    // through changes made to the array passed in.
                                    _AudioPlayer._DigitalSignalProcessing.ProcessForDSD(AudioDataFloat);
                                }
                                // Integer encodings map directly, and float output keeps
                                // AudioDataFloat.
                                if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_16BIT) {
                                    AudioData = DataUtils.ConvertFloatTo16Bit(AudioDataFloat);
                                } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_24BIT_PACKED) {
                                    AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_32BIT) {
                                    AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                } else if (AudioPlaybackEncoding != AudioFormat.ENCODING_PCM_FLOAT) {
                                    // Fallback for other integer encodings, chosen by playback
                                    // width; 64 is written as 32-bit.
                                    switch (AudioPlaybackBitWidth) {
                                        case 16 -> AudioData = DataUtils.ConvertFloatTo16Bit(AudioDataFloat);
                                        case 24 -> AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                        case 32 -> AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                        case 64 -> AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                        default -> {
                                        }
                                    }
                                }
                            } else { // 直接输出 DSD
                                // Native DSD: raw big-endian DSD bytes are written without DSP.
                                AudioData = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataToDSDBigEndian();
                                _AudioPlayer.AudioOutputInformation.DecodingElapsedTime = _AudioPlayer.AudioOutputInformation
                                        .FinishCalculateElapsedTime();
                                // 没有数据，结束循环
                                if (AudioData == null) {
                                    InputEndOfStream = true;
                                    OutputEndOfStream = true;
                                    _AudioPlayer.RunOnProcess(PresentationTimeUs - AudioPlaybackTrack.StartMicroseconds,
                                            AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds);
                                    continue;
                                }
                            }
                        }
                        // Same timing and size bookkeeping as in the MediaCodec path.
                        _AudioPlayer.AudioOutputInformation.DigitalSignalProcessingElapsedTime = _AudioPlayer.AudioOutputInformation
                                .FinishCalculateElapsedTime();
                        try {
                            if (_AudioPlayer.AudioOutputInformation != null) {
                                if (AudioPlaybackEncoding != AudioFormat.ENCODING_PCM_FLOAT && AudioData != null)
                                    _AudioPlayer.AudioOutputInformation.AudioDataSize = AudioData.length;
                                else if (AudioDataFloat != null)
                                    _AudioPlayer.AudioOutputInformation.AudioDataSize = AudioDataFloat.length;
                                _AudioPlayer.AudioOutputInformation.TotalReplayGain = _AudioPlayer._DigitalSignalProcessing.TotalReplayGain;
                            }
                        } catch (Exception ex) {
                        }

                        // 没有可输出的数据，结束循环
                        if (AudioDataFloat == null && AudioData == null)
                            break;

                        // The reader's time after advancing decides whether another pass is
                        // needed.
                        SampleTime = AudioPlaybackTrack.AudioFileReader.GetSampleTime();
                    } catch (Exception ex) {
                        StartEndEvent(AudioPlaybackTrack);
                        Alert.showAlertMessageInUIThread("解码音频异常：" + ex, 1);
                        ExceptionActivity.startExceptionActivityNoClearTask(Application.context,
                                "输出音频数据异常：\n" + ExceptionHandler.GetCrashInformation(ex));
                        return;
                    }
                    // A time at or past the section end finishes the loop after this chunk is
                    // written.
                    if (SampleTime >= AudioPlaybackTrack.EndMicroseconds) {
                        InputEndOfStream = true;
                        OutputEndOfStream = true;
                    }
                }
                try {
                    // If Playing was cleared during decoding, the decoded chunk waits until resume
                    // or exit. The output itself is paused at the top of the next pass.
                    if (!AudioPlaybackTrack.Playing) {
                        try {
                            while (!AudioPlaybackTrack.Playing && !AudioPlaybackTrack.PlaybackThreadExit
                                    && (AudioPlaybackTrack.HasMusic && !OutputEndOfStream))
                                Thread.sleep(1000 / 24);
                        } catch (Exception ex) {
                        }
                    }
                    // Length, in elements, of whichever array the output encoding uses; it is
                    // passed with the source time to compute the played position for progress.
                    AudioLenght = AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_FLOAT ? AudioDataFloat.length
                            : AudioData.length;
                    long _PresentationTimeUs = AudioPlaybackTrack.CalculationPresentationTimeUs(PresentationTimeUs,
                            AudioPlaybackSampleRate, AudioPlaybackEncoding, AudioSourceChannels, AudioLenght);
                    // Progress is reported relative to the section start.
                    _AudioPlayer.RunOnProcess(_PresentationTimeUs - AudioPlaybackTrack.StartMicroseconds,
                            AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds);
                } catch (Exception ex) {
                    StartEndEvent(AudioPlaybackTrack);
                    Alert.showAlertMessageInUIThread("解码音频异常：" + ex, 1);
                    ExceptionActivity.startExceptionActivityNoClearTask(Application.context,
                            "输出音频数据异常：\n" + ExceptionHandler.GetCrashInformation(ex));
                    return;
                }
                // With no output object, chunks are decoded and dropped until an output appears or
                // the track ends.
                if (_AudioPlayer.AudioTrack == null && _AudioPlayer.HiResAudioTrack == null
                        && _AudioPlayer.USBAudioTrack == null)
                    continue;
                // Chunks before the section start, left over from seeking to the previous sync
                // sample, are not written.
                if (PresentationTimeUs < AudioPlaybackTrack.StartMicroseconds)
                    continue;
                try {
                    _AudioPlayer.AudioOutputInformation.BeginCalculateElapsedTime();
                    if (AudioData == null && AudioDataFloat == null)
                        continue;
                    // A successful write ends with continue. Every break Output falls through to
                    // the break after the block and ends the track.
                    Output:
                    {
                        // No output object left at write time also ends the track.
                        if (_AudioPlayer.AudioTrack == null
                                && _AudioPlayer.HiResAudioTrack == null
                                && _AudioPlayer.USBAudioTrack == null)
                            break Output;
                        if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_JavaAudioTrack) { // AudioTrack
                            if (_AudioPlayer.AudioTrack == null)
                                break Output;
                            // The same monitor SetVolume takes.
                            synchronized (_AudioPlayer.AudioTrack) {
                                int WriteResult = 0;
                                if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                                    if (AudioDataFloat.length > 0) {
                                        // Mode 0 is blocking, so the loop is paced by the output's
                                        // buffer.
                                        WriteResult = _AudioPlayer.AudioTrack
                                                .write(AudioDataFloat, 0, AudioDataFloat.length, 0);
                                    }
                                } else {
                                    if (AudioData.length > 0) {
                                        WriteResult = _AudioPlayer.AudioTrack.write(AudioData, 0,
                                                AudioData.length);
                                    }
                                }
                                // Only −3 ends the track; other negative results are ignored.
                                if (WriteResult == -3) {
                                    Alert.showAlertMessageInUIThread("AudioTrack 写入参数错误", 1);
                                    break Output;
                                }
                            }
                        } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_HiResAudioTrack) { // Hi-Res AudioTrack
                            if (_AudioPlayer.HiResAudioTrack == null)
                                break Output;
                            synchronized (_AudioPlayer.HiResAudioTrack) {
                                int WriteResult = 0;
                                if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                                    if (AudioDataFloat.length > 0) {
                                        WriteResult = _AudioPlayer.HiResAudioTrack.write(AudioDataFloat, 0,
                                                AudioDataFloat.length);
                                    }
                                } else {
                                    if (AudioData.length > 0) {
                                        WriteResult = _AudioPlayer.HiResAudioTrack.write(AudioData, 0,
                                                AudioData.length);
                                    }
                                }
                                if (WriteResult == -3) {
                                    Alert.showAlertMessageInUIThread("Hi-Res AudioTrack 写入参数错误", 1);
                                    break Output;
                                }
                            }
                        } else if (AudioPlaybackTrack.PlayerAPI == PlayerAPI_USBAudioTrack) { // USB 音频
                            if (_AudioPlayer.USBAudioTrack == null)
                                break Output;
                            // USB writes take bytes only, and any non-zero result is treated as an
                            // error that ends the track.
                            int WriteResult = 0;
                            if (AudioPlaybackEncoding != AudioFormat.ENCODING_PCM_FLOAT) {
                                if (AudioData.length > 0) {
                                    // Non-stereo sources are mixed to two channels with the mixer
                                    // built in StartPlaybackTrack.
                                    if (AudioSourceChannels == 2) {
                                        WriteResult = _AudioPlayer.USBAudioTrack.write(AudioData, 0,
                                                AudioData.length);
                                    } else {
                                        byte[] MixedAudioData = AudioPlaybackTrack.AudioChannelsMixer.Mixer(AudioData);
                                        WriteResult = _AudioPlayer.USBAudioTrack.write(MixedAudioData, 0,
                                                MixedAudioData.length);
                                    }
                                }
                            }
                            if (WriteResult != 0) {
                                if (WriteResult == -3) {
                                    Alert.showAlertMessageInUIThread("USB AudioTrack 写入参数错误", 1);
                                } else {
                                    Alert.showAlertMessageInUIThread("USB AudioTrack 写入错误：" + WriteResult, 1);
                                }
                                break Output;
                            }
                        }
                        // Output time is recorded, and the next chunk begins.
                        _AudioPlayer.AudioOutputInformation.AudioOutputElapsedTime = _AudioPlayer.AudioOutputInformation.FinishCalculateElapsedTime();
                        continue;
                    }
                    // 写入失败或没有可用的输出，结束播放
                    break;
                } catch (Exception ex) {
                    // An exception while writing releases the track and reports it.
                    StartEndEvent(AudioPlaybackTrack);
                    Alert.showAlertMessageInUIThread("输出音频数据异常：" + ex.toString(), 1);
                    ExceptionActivity.startExceptionActivityNoClearTask(Application.context,
                            "输出音频数据异常：\n" + ExceptionHandler.GetCrashInformation(ex));
                    return;
                }
            }
            if (Decoder == Decoder_MediaPlayer) { // MediaPlayer
                if (AudioPlaybackTrack.MediaPlayer == null) {
                    StartEndEvent(AudioPlaybackTrack);
                    Alert.showAlertMessageInUIThread("MediaPlayer = null");
                    return;
                }
                // On completion the player is paused rather than released, so the polling loop
                // below sees it stopped and finishes the track.
                AudioPlaybackTrack.MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (AudioPlaybackTrack.MediaPlayer == null)
                            return;
                        AudioPlaybackTrack.MediaPlayer.pause();
                    }
                });
                if (Decoder == Decoder_MediaPlayer) {
                    if (AudioPlaybackTrack.MediaPlayer != null && PresentationTimeUs > 0) {
                        long TSeekMicroseconds = PresentationTimeUs + 0;
                        if (TSeekMicroseconds >= AudioPlaybackTrack.EndMicroseconds) {
                            AudioPlaybackTrack.PlaybackComplete = true;
                        }
                        AudioPlaybackTrack.MediaPlayer
                                .seekTo((int) (TSeekMicroseconds) / 1000);
                    }
                }
                if (AudioPlaybackTrack.MediaPlayer != null && PresentationTimeUs > 0) {
                    long TSeekMicroseconds = PresentationTimeUs + 0;
                    if (TSeekMicroseconds >= AudioPlaybackTrack.EndMicroseconds) {
                        AudioPlaybackTrack.PlaybackComplete = true;
                    }
                    AudioPlaybackTrack.MediaPlayer
                            .seekTo((int) (TSeekMicroseconds) / 1000);
                }
                // Playback starts here. A pending SeekMicroseconds other than −1 is applied in the
                // first pass of the polling loop.
                AudioPlaybackTrack.MediaPlayer.start();
                if (AudioPlaybackTrack.MediaPlayer != null && PresentationTimeUs > 0) {
                    long TSeekMicroseconds = PresentationTimeUs + 0;
                    if (TSeekMicroseconds >= AudioPlaybackTrack.EndMicroseconds) {
                        AudioPlaybackTrack.PlaybackComplete = true;
                    }
                    AudioPlaybackTrack.MediaPlayer
                            .seekTo((int) (TSeekMicroseconds) / 1000);
                }

                // 等待输出完成
                while (Decoder == Decoder_MediaPlayer && !OutputEndOfStream && !AudioPlaybackTrack.PlaybackThreadExit) {
                    // Pause handling polls every 16 ms. Resuming restarts the player; exit,
                    // unloading or end of output ends the track.
                    if (!AudioPlaybackTrack.Playing) {
                        if (AudioPlaybackTrack.MediaPlayer != null) {
                            AudioPlaybackTrack.MediaPlayer.pause();
                        }
                        _AudioPlayer.RunOnStateChange(false);
                        while (!AudioPlaybackTrack.Playing && !AudioPlaybackTrack.PlaybackThreadExit) {
                            try {
                                if (!AudioPlaybackTrack.HasMusic || OutputEndOfStream) {
                                    break;
                                }
                                Thread.sleep(1000 / 60);
                            } catch (Exception ex) {
                            }
                        }
                        if (AudioPlaybackTrack.Playing && !AudioPlaybackTrack.PlaybackThreadExit) {
                            if (AudioPlaybackTrack.MediaPlayer != null) {
                                AudioPlaybackTrack.MediaPlayer.start();
                            }
                            _AudioPlayer.RunOnStateChange(true);
                        } else {
                            // Leaving the wait without resuming means the track ends.
                            OutputEndOfStream = true;
                        }
                    }
                    // The loop stops once an end flag is set or the player is gone.
                    if (InputEndOfStream || OutputEndOfStream || AudioPlaybackTrack.PlaybackComplete || (AudioPlaybackTrack.MediaPlayer == null))
                        break;

                    try {
                        // Seek target in milliseconds is (StartMicroseconds + offset) / 1000; for
                        // example (60_000_000 + 5_000_000) / 1000 = 65000.
                        if (AudioPlaybackTrack.MediaPlayer != null && AudioPlaybackTrack.SeekMicroseconds != -1) {
                            long TSeekMicroseconds = AudioPlaybackTrack.SeekMicroseconds + 0;
                            if (TSeekMicroseconds >= AudioPlaybackTrack.EndMicroseconds) {
                                AudioPlaybackTrack.PlaybackComplete = true;
                                break;
                            }
                            PresentationTimeUs = (AudioPlaybackTrack.StartMicroseconds
                                    + AudioPlaybackTrack.SeekMicroseconds) / 1000L;
                            AudioPlaybackTrack.MediaPlayer.seekTo((int) PresentationTimeUs);
                            AudioPlaybackTrack.SeekMicroseconds = -1;
                        }
                        // The position is read in milliseconds and scaled to microseconds.
                        PresentationTimeUs = AudioPlaybackTrack.MediaPlayer.getCurrentPosition() * 1000L;
                        if (PresentationTimeUs >= AudioPlaybackTrack.EndMicroseconds) {
                            OutputEndOfStream = true;
                        }
                        // Progress uses the same position helper as the decode path, with a fixed
                        // length argument of 80.
                        long _PresentationTimeUs = AudioPlaybackTrack.CalculationPresentationTimeUs(PresentationTimeUs,
                                AudioPlaybackSampleRate, AudioPlaybackEncoding, AudioSourceChannels,
                                80);
                        _AudioPlayer.RunOnProcess(_PresentationTimeUs - AudioPlaybackTrack.StartMicroseconds,
                                AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds);
                        // Inside the section, while playing or paused, the loop waits 20 ms and
                        // polls again. If Playing is set but the player has stopped, as after the
                        // completion listener paused it, the track is complete.
                        if (PresentationTimeUs >= AudioPlaybackTrack.StartMicroseconds
                                && PresentationTimeUs < AudioPlaybackTrack.EndMicroseconds) {
                            if (!AudioPlaybackTrack.Playing || AudioPlaybackTrack.MediaPlayer.isPlaying()) {
                                synchronized (MediaPlayWait) {
                                    MediaPlayWait.wait(20);
                                    continue;
                                }
                            }
                            AudioPlaybackTrack.PlaybackComplete = true;
                        }
                    } catch (Exception ex) {
                        StartEndEvent(AudioPlaybackTrack);
                        Alert.showAlertMessageInUIThread("解码音频异常：" + ex, 1);
                        return;
                    }
                    // Reached when the position has left the section or an end flag was set.
                    break;
                }
            }

            // A final position at or past the section end marks completion. A non-positive
            // EndMicroseconds also shows the diagnostic values.
            if ((PresentationTimeUs + 0) >= AudioPlaybackTrack.EndMicroseconds) {
                if (AudioPlaybackTrack.EndMicroseconds <= 0)
                    Alert.showAlertMessageInUIThread("PlaybackComplete: " + AudioPlaybackTrack.PlaybackComplete
                            + "\nPresentationTimeUs：" + PresentationTimeUs + "\nStartMicroseconds："
                            + AudioPlaybackTrack.StartMicroseconds + "\nSeekMicroseconds："
                            + AudioPlaybackTrack.SeekMicroseconds + "\nEndMicroseconds: "
                            + AudioPlaybackTrack.EndMicroseconds);
                AudioPlaybackTrack.PlaybackComplete = true;
            }
            // A track still flagged as playing is released here. A stopped one is released by
            // StartEndEvent if it was playable.
            if (AudioPlaybackTrack.Playing) {
                try {
                    AudioPlaybackTrack.Release();
                } catch (Exception ex) {
                    StartEndEvent(AudioPlaybackTrack);
                    Alert.showAlertMessageInUIThread("释放内存异常：" + ex.toString());
                    return;
                }
            }
            // The completion callback runs on this thread before StartEndEvent clears the progress
            // flag.
            try {
                if (AudioPlaybackTrack.PlaybackComplete)
                    _AudioPlayer.RunPlaybackCompleteRunnable();
            } catch (Exception ex) {
                Alert.showAlertMessageInUIThread("OnPlaybackComplete Error：" + ex.toString(), 1);
            }

            // Final cleanup for a normal end.
            StartEndEvent(AudioPlaybackTrack);
        }

        /**
         * Blocks until a track is queued, then plays it completely before returning.
         */
        public void RunInner() {
            AudioPlaybackTrack AudioPlaybackTrack = null;
            try {
                // 阻塞直到队列中有音轨
                AudioPlaybackTrack = Queue.take();
            } catch (InterruptedException E) {
                // An interrupt outside shutdown is reported, and run's loop waits again.
                if (!Quit)
                    Alert.showAlertMessageInUIThread(E.toString());
                return;
            }
            try {
                // Exceptions escaping Playback are reported, and the thread moves on to the next
                // track.
                Playback(AudioPlaybackTrack);
            } catch (Exception E) {
                Alert.showAlertMessageInUIThread(E.toString());
            }
        }

        @Override
        public void run() {
            // The Android scheduling priority is set to the default while the Java priority is set
            // to the maximum.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // The thread runs until Quit is set. It plays queued tracks one after another.
            while (!Quit)
                RunInner();
        }

        /**
         * Reuses a pooled track when one is available; otherwise creates a new one bound to this
         * player.
         */
        public AudioPlaybackTrack ObtainAudioPlaybackTrack() {
            AudioPlaybackTrack _AudioPlaybackTrack = AudioPlaybackTrackPool.acquire();
            if (_AudioPlaybackTrack == null) {
                _AudioPlaybackTrack = new AudioPlaybackTrack(_AudioPlayer);
            }
            return _AudioPlaybackTrack;
        }

        /**
         * 释放音轨的解码器与其他资源，并放回对象池
         */
        public void ReleaseRequest(AudioPlaybackTrack AudioPlaybackTrack) {
            // The caller must stop using the track afterwards, because ObtainAudioPlaybackTrack
            // may hand it out again.
            AudioPlaybackTrack.ReleaseCodec();
            AudioPlaybackTrack.ReleaseOther();
            AudioPlaybackTrackPool.release(AudioPlaybackTrack);
        }

        /**
         * Blocks while ten tracks are waiting. An interrupt is rethrown unchecked, and
         * StartPlayTask's catch reports it.
         */
        public void Enqueue(AudioPlaybackTrack AudioPlaybackTrack) {
            try {
                // 将音轨添加到队列中
                Queue.put(AudioPlaybackTrack);
            } catch (InterruptedException E) {
                throw new RuntimeException("Failed to enqueue AudioPlaybackTrack", E);
            }
        }
    }

}
