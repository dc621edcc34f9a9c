/*
 * Keeps the audio output, effect and ReplayGain options for one AudioPlayer and persists them
 * through LocalDataUtil under the TAG store name. Init runs once: InitSettings loads each stored
 * value or its default into the fields, then SetAudioPlayer pushes them into the player. After
 * that, most Set methods write the field, forward the value to the player and save it, keeping
 * field, player and storage in step. Getters return the fields, except GetEnableUSBAudio and
 * GetPlaybackMode, which read storage directly.
 */
package App.AudioPlayer;

import App.Application;

import Player.AudioPlayer;

import Util.LocalDataUtil;

import android.content.Context;

public class AudioPlayerSettings
{
	private static final String TAG = "AudioPlayerSettings";
	/**
	 * Shared instance; the constructor is public, so other instances can exist, each with its own
	 * Initialized flag and player.
	 */
	public static final AudioPlayerSettings INSTANCE = new AudioPlayerSettings();

	/**
	 * Context used by every storage helper; it is only set in Init, so no helper may run before
	 * Init has passed its checks.
	 */
	protected Context ApplicationContext;
    protected AudioPlayer _AudioPlayer;

	/**
	 * Set once Init gets past its checks, even if loading or configuring threw, so any later Init
	 * call returns at once.
	 */
	private boolean Initialized;

	private int    OutputAPI;

	private int    OutputPCMFormat;
	private int    OutputDSDMethod;
	private int    USBOutputPCMFormat;
	private int    USBOutputDSDMethod;
	private int    OutputDSD2PCMSampleRate;

	private boolean EnablePreferredMixerAttributes;
	private boolean EnableSystemAudioEffect;
	private boolean EnableLowPitchAudioEffect;
	private boolean EnableEqualizer;

	private boolean EnableReplayGain;
	private boolean ReplayGainPreferencesFromAlbum;
	private boolean EnableAutoMeasurementReplayGainPeak;
    private int DefaultReplayGain;
    private int DSD2PCMGain;
    private int PlaybackPreamp;

	private boolean EnableUSBAudio;
	private int PlaybackMode;

	/**
	 * These values hold only until Init, which replaces each with the stored value or the
	 * InitSettings default: with nothing stored, OutputPCMFormat reads 5 before Init and 0 after
	 * it.
	 */
	public AudioPlayerSettings()
	{
		OutputAPI = 0;

		OutputPCMFormat = 5;
		OutputDSDMethod = 3;
		USBOutputPCMFormat = 0;
		USBOutputDSDMethod = 3;
		OutputDSD2PCMSampleRate = 176400;
	}

	public void Init(Context Context, AudioPlayer AudioPlayer)
	{
		// A null player is turned away without setting Initialized, so Init can still be called
		// later with a real player.
		if ( Initialized || AudioPlayer == null )
			return;

		ApplicationContext = Context;
		// A null Context falls back to the application-wide context, so the settings store stays
		// reachable.
		if (ApplicationContext == null)
			ApplicationContext = Application.context;

		_AudioPlayer = AudioPlayer;
		// Loading must come first, because SetAudioPlayer forwards the fields that InitSettings
		// has just filled.
		try
		{
			InitSettings();
			SetAudioPlayer();
		}
		finally
		{
			Initialized = true;
		}
	}

	/**
	 * Reads every option from the TAG store, using each default when its key was never written; a
	 * fresh install gets, for example, OutputDSD2PCMSampleRate 176400, DSD2PCMGain 6 and
	 * EnableReplayGain true.
	 */
	private void InitSettings()
	{
		OutputAPI               = GetIntegerSetting( "OutputAPI"              , 0      );
		OutputPCMFormat         = GetIntegerSetting( "OutputPCMFormat"        , 0      );
		OutputDSDMethod         = GetIntegerSetting( "OutputDSDMethod"        , 3      );
		EnableUSBAudio          = GetBooleanSetting( "EnableUSBAudio"         , false  );

		USBOutputPCMFormat      = GetIntegerSetting( "USBOutputPCMFormat"     , 0      );
		USBOutputDSDMethod      = GetIntegerSetting( "USBOutputDSDMethod"     , 3      );

		OutputDSD2PCMSampleRate = GetIntegerSetting( "OutputDSD2PCMSampleRate", 176400 );
		EnablePreferredMixerAttributes = GetBooleanSetting( "EnablePreferredMixerAttributes", false );
		EnableSystemAudioEffect = GetBooleanSetting( "EnableSystemAudioEffect", true );
		EnableLowPitchAudioEffect = GetBooleanSetting( "EnableLowPitchAudioEffect", false );

		EnableReplayGain = GetBooleanSetting("EnableReplayGain", true);
		ReplayGainPreferencesFromAlbum = GetBooleanSetting("ReplayGainPreferencesFromAlbum", false);
		EnableEqualizer = GetBooleanSetting("EnableEqualizer", false);
		EnableAutoMeasurementReplayGainPeak = GetBooleanSetting("EnableAutoMeasurementReplayGainPeak", true);
		DefaultReplayGain = GetIntegerSetting("DefaultReplayGain", 0);
		PlaybackPreamp = GetIntegerSetting("PlaybackPreamp", 0);
		DSD2PCMGain = GetIntegerSetting("DSD2PCMGain", 6);

		PlaybackMode = GetIntegerSetting("PlaybackMode", 0);
	}

	/**
	 * Only these options reach the player at start-up; EnableUSBAudio, EnableEqualizer and
	 * PlaybackMode are loaded into fields but not forwarded here.
	 */
	private void SetAudioPlayer()
	{
		if (_AudioPlayer == null)
			return;

		_AudioPlayer.SetAudioPlayerAPI( OutputAPI );

		_AudioPlayer.SetAudioTrackPlayOutputPCMFormat( OutputPCMFormat );
		_AudioPlayer.SetAudioTrackPlayOutputDSDMethod( OutputDSDMethod );

		_AudioPlayer.SetAudioTrackPlayUSBOutputPCMFormat( USBOutputPCMFormat );
		_AudioPlayer.SetAudioTrackPlayUSBOutputDSDMethod( USBOutputDSDMethod );
		_AudioPlayer.SetAudioTrackPlayOutputDSD2PCMSampleRate( OutputDSD2PCMSampleRate );

		_AudioPlayer.setEnablePreferredMixerAttributes( EnablePreferredMixerAttributes );

		_AudioPlayer.EnableSystemEffect( EnableSystemAudioEffect );
		_AudioPlayer.EnableLowPitchEffect( EnableLowPitchAudioEffect );

		_AudioPlayer.SetEnableReplayGain( EnableReplayGain );
		// ReplayGainPreferencesFromAlbum is a public field on the player rather than a setter, so
		// it is assigned directly.
		_AudioPlayer.ReplayGainPreferencesFromAlbum = ReplayGainPreferencesFromAlbum;
		_AudioPlayer.SetEnableAutoMeasurementReplayGainPeak( EnableAutoMeasurementReplayGainPeak );
		_AudioPlayer.SetDefaultReplayGain( DefaultReplayGain );
		_AudioPlayer.SetDSD2PCMGain( DSD2PCMGain );
		_AudioPlayer.SetPlaybackPreamp( PlaybackPreamp );
	}

	public int OutputAPI()
	{
		return OutputAPI;
	}

	/**
	 * Setters use _AudioPlayer without a null check, so they require a completed Init with a
	 * non-null player, or they throw NullPointerException.
	 */
	public void SetOutputAPI(int Value)
	{
		OutputAPI = Value;
		_AudioPlayer.SetAudioPlayerAPI( Value );
		// Each setter for the output API, PCM format or DSD method, plain or USB, calls
		// ReleaseNextPlaybackTask after applying the value and before saving it.
		_AudioPlayer.ReleaseNextPlaybackTask();
		SetIntegerSetting( "OutputAPI", Value );
	}

	public int OutputPCMFormat()
	{
		return OutputPCMFormat;
	}

	public void SetOutputPCMFormat(int Value)
	{
		OutputPCMFormat = Value;
		_AudioPlayer.SetAudioTrackPlayOutputPCMFormat( Value );
		_AudioPlayer.ReleaseNextPlaybackTask();
		SetIntegerSetting( "OutputPCMFormat", Value );
	}

	public int OutputDSDMethod()
	{
		return OutputDSDMethod;
	}

	public void SetOutputDSDMethod(int Value)
	{
		OutputDSDMethod = Value;
		_AudioPlayer.SetAudioTrackPlayOutputDSDMethod( Value );
		_AudioPlayer.ReleaseNextPlaybackTask();
		SetIntegerSetting( "OutputDSDMethod", Value );
	}

	/**
	 * Reads storage on each call rather than returning the EnableUSBAudio field, leaving the
	 * missing-key default to LocalDataUtil.
	 */
	public boolean GetEnableUSBAudio(Context Context)
	{
		return GetBooleanSetting( "EnableUSBAudio" );
	}

	/**
	 * Only the field and storage change; the player is not called.
	 */
	public void SetEnableUSBAudio(Context Context, boolean Value)
	{
		EnableUSBAudio = Value;
		SetBooleanSetting( "EnableUSBAudio", Value );
	}

	public int USBOutputPCMFormat()
	{
		return USBOutputPCMFormat;
	}

	public void SetUSBOutputPCMFormat(int Value)
	{
		USBOutputPCMFormat = Value;
		_AudioPlayer.SetAudioTrackPlayUSBOutputPCMFormat( Value );
		_AudioPlayer.ReleaseNextPlaybackTask();
		SetIntegerSetting( "USBOutputPCMFormat", Value );
	}

	public int USBOutputDSDMethod()
	{
		return USBOutputDSDMethod;
	}

	public void SetUSBOutputDSDMethod(int Value)
	{
		USBOutputDSDMethod = Value;
		_AudioPlayer.SetAudioTrackPlayUSBOutputDSDMethod( Value );
		_AudioPlayer.ReleaseNextPlaybackTask();
		SetIntegerSetting( "USBOutputDSDMethod", Value );
	}

	public int OutputDSD2PCMSampleRate()
	{
		return OutputDSD2PCMSampleRate;
	}

	public void SetOutputDSD2PCMSampleRate(int Value)
	{
		OutputDSD2PCMSampleRate = Value;
		_AudioPlayer.SetAudioTrackPlayOutputDSD2PCMSampleRate( Value );
		SetIntegerSetting( "OutputDSD2PCMSampleRate", Value );
	}

	public boolean EnablePreferredMixerAttributes()
	{
		return EnablePreferredMixerAttributes;
	}

	public void SetEnablePreferredMixerAttributes(boolean Value)
	{
		EnablePreferredMixerAttributes = Value;
		_AudioPlayer.setEnablePreferredMixerAttributes( Value );
		SetBooleanSetting( "EnablePreferredMixerAttributes", Value );
	}

	public boolean EnableReplayGain()
	{
		return EnableReplayGain;
	}

	public void SetEnableReplayGain(boolean Value)
	{
		EnableReplayGain = Value;
		_AudioPlayer.SetEnableReplayGain( Value );
		SetBooleanSetting( "EnableReplayGain", Value );
	}

	public boolean ReplayGainPreferencesFromAlbum()
	{
		return ReplayGainPreferencesFromAlbum;
	}

	public void SetReplayGainPreferencesFromAlbum(boolean Value)
	{
		ReplayGainPreferencesFromAlbum = Value;
		// The player's public field is updated directly, matching what SetAudioPlayer does at
		// start-up.
		_AudioPlayer.ReplayGainPreferencesFromAlbum = Value;
		SetBooleanSetting( "ReplayGainPreferencesFromAlbum", Value );
	}

	public boolean EnableAutoMeasurementReplayGainPeak()
	{
		return EnableAutoMeasurementReplayGainPeak;
	}

	public void SetEnableAutoMeasurementReplayGainPeak(boolean Value)
	{
		EnableAutoMeasurementReplayGainPeak = Value;
		_AudioPlayer.SetEnableAutoMeasurementReplayGainPeak( Value );
		SetBooleanSetting( "EnableAutoMeasurementReplayGainPeak", Value );
	}

	public int DefaultReplayGain()
	{
		return DefaultReplayGain;
	}

	public void SetDefaultReplayGain(int Value)
	{
		DefaultReplayGain = Value;
		_AudioPlayer.SetDefaultReplayGain( Value );
		SetIntegerSetting( "DefaultReplayGain", Value );
	}

	public int DSD2PCMGain()
	{
		return DSD2PCMGain;
	}

	public void SetDSD2PCMGain(int Value)
	{
		DSD2PCMGain = Value;
		_AudioPlayer.SetDSD2PCMGain( Value );
		SetIntegerSetting( "DSD2PCMGain", Value );
	}

	public int PlaybackPreamp()
	{
		return PlaybackPreamp;
	}

	public void SetPlaybackPreamp(int Value)
	{
		PlaybackPreamp = Value;
		_AudioPlayer.SetPlaybackPreamp( Value );
		SetIntegerSetting( "PlaybackPreamp", Value );
	}

	public boolean EnableSystemAudioEffect()
	{
		return EnableSystemAudioEffect;
	}

	public void SetSystemAudioEffect(boolean Value)
	{
		EnableSystemAudioEffect = Value;
		_AudioPlayer.EnableSystemEffect( Value );
		SetBooleanSetting( "EnableSystemAudioEffect", Value );
	}

	public boolean EnableLowPitchAudioEffect()
	{
		return EnableLowPitchAudioEffect;
	}

	public void SetLowPitchAudioEffect(boolean Value)
	{
		EnableLowPitchAudioEffect = Value;
		_AudioPlayer.EnableLowPitchEffect( Value );
		SetBooleanSetting( "EnableLowPitchAudioEffect", Value );
	}


	public boolean EnableEqualizer()
	{
		return EnableEqualizer;
	}

	/**
	 * The player call takes no argument, so Value itself only reaches the field and storage.
	 */
	public void SetEnableEqualizer(boolean Value)
	{
		EnableEqualizer = Value;
		_AudioPlayer.IsLoadEqualizerParameters();
		SetBooleanSetting( "EnableEqualizer", Value );
	}

	/**
	 * The store name "AudioPlayerSettings" equals TAG, so this reads the same key InitSettings
	 * loads into the PlaybackMode field, with the same default 0.
	 */
	public int GetPlaybackMode(Context Context)
	{
		return LocalDataUtil.getIntegerData( Context, "AudioPlayerSettings", "PlaybackMode", 0 );
	}

	/**
	 * Uses the synchronous put, while every other setter uses the asynchronous variants; the
	 * PlaybackMode field keeps its Init value.
	 */
	public void SetPlaybackMode(Context Context, int Mode)
	{
		LocalDataUtil.putIntegerDataSync( Context, "AudioPlayerSettings", "PlaybackMode", Mode );
	}

	/**
	 * All storage helpers use ApplicationContext and the TAG store; the one-argument readers leave
	 * the missing-key default to LocalDataUtil.
	 */
	private boolean GetBooleanSetting(String Name)
	{
		return LocalDataUtil.getBooleanData( ApplicationContext, TAG, Name );
	}

	private boolean GetBooleanSetting(String Name, boolean Default)
	{
		return LocalDataUtil.getBooleanData( ApplicationContext, TAG, Name, Default );
	}

	/**
	 * Boolean and integer writes go through the asynchronous put variants.
	 */
	private void SetBooleanSetting(String Name, boolean Value)
	{
		LocalDataUtil.putBooleanDataASync( ApplicationContext, TAG, Name, Value );
	}

	private int GetIntegerSetting(String Name)
	{
		return LocalDataUtil.getIntegerData( ApplicationContext, TAG, Name );
	}

	private int GetIntegerSetting(String Name, int Default)
	{
		return LocalDataUtil.getIntegerData( ApplicationContext, TAG, Name, Default );
	}

	private void SetIntegerSetting(String Name, int Value)
	{
		LocalDataUtil.putIntegerDataASync( ApplicationContext, TAG, Name, Value );
	}

	private String GetStringSetting( String Name )
	{
		return LocalDataUtil.getStringData( ApplicationContext, TAG, Name );
	}

	private String GetStringSetting( String Name, String Default )
	{
		return LocalDataUtil.getStringData( ApplicationContext, TAG, Name, Default );
	}

	private void SetStringSetting( String Name, String Value )
	{
		LocalDataUtil.putStringDataASync( ApplicationContext, TAG, Name, Value );
	}

}
