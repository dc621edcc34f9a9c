package Player;

import App.Alert;
import Audio.EqualizerParameters;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import java.lang.reflect.Constructor;
import java.util.UUID;

public class AudioPlayer {
	private Context  Context;

	protected int _PlayerAPI=0;
	protected int _OutputPCMFormat=0;
	protected int _USBOutputPCMFormat=0;
	/**
	 * Matches the fallback value used by SetAudioTrackPlayOutputDSDMethod.
	 */
	protected int _OutputDSDMethod=1;
	protected int _USBOutputDSDMethod=3;
	protected int _OutputDSD2PCMSampleRate=0;

	/**
	 * volatile, so a change made on one thread is seen by IsAudioPlayerLoading callers on another.
	 */
	protected volatile boolean IsLoading=false; // 是否正在加载

	protected boolean EnableDigitalSignalProcessing=false; // 是否启用了DSP
	protected boolean EnableSystemEffect=false; // 启动系统音效设置


	protected DigitalSignalProcessing _DigitalSignalProcessing; // Digital Signal Processing 数字信号处理器
	protected boolean EnableLowPitchEffect=false; // 是否启动低音效果
	protected boolean EnableEqualizer=false; // 是否启用均衡器
	protected EqualizerParameters EqualizerParameters; // 均衡器参数
	/**
	 * Linear gain factor, where 1.0 leaves the signal unchanged.
	 */
	protected float EqualizerPreamp=1.0f;// 均衡器前放大



	/**
	 * Broadcasts the open or close of an effect control session for this session id. Failures are
	 * ignored.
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

	public void DisplayAudioEffectControlPanel(Context Context,int SessionId) {
		if(Context==null)return;
		try {
			Intent intent;
			intent = new Intent(android.media.audiofx.AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
			intent.putExtra(android.media.audiofx.AudioEffect.EXTRA_PACKAGE_NAME,
					Context.getApplicationInfo().packageName);
			intent.putExtra(android.media.audiofx.AudioEffect.EXTRA_CONTENT_TYPE, android.media.audiofx.AudioEffect.CONTENT_TYPE_MUSIC);
			intent.putExtra(android.media.audiofx.AudioEffect.EXTRA_AUDIO_SESSION,SessionId);
			Context.startActivity(intent);
		}
		catch (Exception E) {
			// For example, if no activity handles the intent, startActivity throws and the message
			// is shown as an alert instead.
			ShowAlertMessage(E.toString());
		}
	}

	private AudioManager audioManager;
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





	private static UUID VolumeEffectUUID;
	private static UUID VolumeEffectType;

	// Builds the volume effect through the AudioEffect(UUID type, UUID uuid, int priority, int audioSession) constructor via reflection
	public AudioEffect CreateVolumeEffect(int AudioSession) {

		try {
			Constructor Constructor = null ;
			if(VolumeEffectType==null ||
					VolumeEffectUUID==null) {
				// The UUIDs are static, so they are parsed once and shared by all players.
				VolumeEffectUUID=UUID.fromString("119341a0-8469-11df-81f9-0002a5d5c51b");
				VolumeEffectType=UUID.fromString("09e8ede0-ddde-11db-b4f6-0002a5d5c51b");
			}

			// Looks up the AudioEffect(UUID type, UUID uuid, int priority, int audioSession)
			// constructor, then creates the effect with priority 0. On failure, an alert is shown
			// and null is returned.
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

	private AudioEffect AudioEffect;
	public boolean IsCreateVolumeEffect(int AudioSession) {
		try {
			// An existing effect is reused. A new one is created only after ReleaseVolumeEffect
			// has cleared the field.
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
		try {
			if(AudioEffect!=null)
			{
				// Returns false when this session does not control the effect, and also when the
				// effect is already enabled.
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

	public boolean ReleaseVolumeEffect() {
		try {
			if(AudioEffect!=null)
			{
				AudioEffect.release();
				// Cleared after release so that the released effect is never used again.
				AudioEffect=null;
				return true;
			}
		} catch (Exception E)
		{
			Alert.showAlertMessage(E.toString());
		}
		return false;
	}


	public void SeekTo(long TimeUs)
	{
		// Only stores the target position in microseconds on the current track. Without a track,
		// the call does nothing.
		if(AudioPlaybackTrack!=null)
			AudioPlaybackTrack.SeekMicroseconds=TimeUs;


	}

	public void Stop() {
		if(AudioPlaybackTrack!=null) {
			// Stops the playback thread before the track is released.
			AudioPlaybackTrack.StopPlaybackThread();
			AudioPlaybackTrack.Release();
		}


	}

	public boolean IsAudioPlayerLoading() {
		return IsLoading;
	}

	private AudioPlaybackTrack AudioPlaybackTrack;
	private AudioPlaybackTrack NextAudioPlaybackTrack;
	private AudioTrack AudioTrack_2;
	private NativeAudio.AudioTrack HiResAudioTrack;
	public void InitAudioPlaybackTrack(){
		// The track is created once. The current output settings are copied on every call, whether
		// or not the track is playing.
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
		// Only 0 to 3 are kept as given. Any other value falls back to 0.
		switch (API){
			case 0:
				_PlayerAPI=API;
				break;
			case 1:
				_PlayerAPI=API;
				break;
			case 2:
				_PlayerAPI=API;
				break;
			case 3:
				_PlayerAPI=API;
				break;
			default:
				_PlayerAPI=0;
				break;
		}

		// A track that is already playing keeps its current setting. The new value reaches it only
		// through InitAudioPlaybackTrack or InitNextAudioPlaybackTrack.
		if(AudioPlaybackTrack!=null && !AudioPlaybackTrack.Playing) {
			AudioPlaybackTrack.PlayerAPI=_PlayerAPI;
		}
		if(NextAudioPlaybackTrack!=null && !NextAudioPlaybackTrack.Playing) {
			NextAudioPlaybackTrack.PlayerAPI = _PlayerAPI;
		}
	}


	public void SetAudioTrackPlayOutputPCMFormat(final int Format){
		switch (Format){
			case 0:
				_OutputPCMFormat=0;
				break;
			case 2:
				_OutputPCMFormat=2;
				break;
			case 5:
				_OutputPCMFormat=5;
				break;
			case 6:
				_OutputPCMFormat=6;
				break;
			default:
				_OutputPCMFormat=0;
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
	 * Returns the current track's value when a track exists, so this can differ from a value just
	 * set while that track was playing.
	 */
	public int GetAudioTrackPlayOutputPCMFormat(){

		if(AudioPlaybackTrack!=null) {
			return AudioPlaybackTrack.OutputPCMFormat;
		}
		else
			return _OutputPCMFormat;
	}


	public void SetAudioTrackPlayUSBOutputPCMFormat(final int Format){
		switch (Format){
			case 0:
				_USBOutputPCMFormat=0;
				break;
			case 2:
				_USBOutputPCMFormat=2;
				break;
			case 3:
				_USBOutputPCMFormat=3;
				break;
			// On USB, 5 is stored as 6.
			case 5:
			case 6:
				_USBOutputPCMFormat=6;
				break;
			default:
				_USBOutputPCMFormat=0;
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

	public void SetAudioTrackPlayOutputDSDMethod(final int DSDMethod){
		switch (DSDMethod){
			case 0:
				_OutputDSDMethod=0;
				break;
			case 1:
				_OutputDSDMethod=1;
				break;
			case 2:
				_OutputDSDMethod=2;
				break;
			case 3:
				_OutputDSDMethod=3;
				break;
			default:
				_OutputDSDMethod=1;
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
	 * Unlike the non-USB setter, 1 is not accepted here and falls back to 0. The non-USB setter
	 * falls back to 1.
	 */
	public void SetAudioTrackPlayUSBOutputDSDMethod(final int DSDMethod){
		switch (DSDMethod){
			case 0:
				_USBOutputDSDMethod=0;
				break;
			case 2:
			case 3:
				_USBOutputDSDMethod=DSDMethod;
				break;
			default:
				_USBOutputDSDMethod=0;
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
		// For example, 88200 and 176400 are kept as they are, while 96000, 0 and -44100 all become
		// 176400.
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
		// Refreshes the cached flag from the processor. Each DSP setter calls this so the flag
		// follows the processor's state. Requires _DigitalSignalProcessing to be set.
		EnableDigitalSignalProcessing=_DigitalSignalProcessing.Enable();
		return EnableDigitalSignalProcessing;
	}

	// Replay Gain
	public void SetEnableReplayGain(final boolean Enable){
		_DigitalSignalProcessing.SetEnableReplayGain(Enable);
		GetEnableDigitalSignalProcessingState();
	}


	public void SetEnableAutoMeasurementReplayGainPeak(final boolean Enable){
		_DigitalSignalProcessing.SetEnableAutoMeasurementReplayGainPeak(Enable);
		GetEnableDigitalSignalProcessingState();
	}

	// DSD To PCM Gain(dB)
	public void SetDSD2PCMGain(final float DB){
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


	public void SetEnableEqualizer(final boolean Is)
	{
		EnableEqualizer=Is;
		if(EnableEqualizer)
		{
			if(EqualizerParameters!=null)
			{
				// Converts the preamp from dB to a linear gain factor, 10^(dB/20). For example, -6
				// dB gives about 0.501 and 0 dB gives 1.0.
				EqualizerPreamp=(float)Math.pow(10, EqualizerParameters.Preamp/20.0);
				// Only tracks without a loaded equalizer are initialised, so re-enabling does not
				// rebuild existing equalizer state.
				if(AudioPlaybackTrack!=null && !AudioPlaybackTrack.IsLoadEQ())
					AudioPlaybackTrack.InitEQ();
				if(NextAudioPlaybackTrack!=null && !NextAudioPlaybackTrack.IsLoadEQ())
					NextAudioPlaybackTrack.InitEQ();
			}
		}
		else
			EqualizerPreamp=1.0f;
		GetEnableDigitalSignalProcessingState();
	}



	public boolean IsLoadEqualizerParameters(){
		return EqualizerParameters!=null && EqualizerParameters!=null;
	}

	public void LoadEqualizer(EqualizerParameters EqualizerParameters){
		if(EqualizerParameters!=null && EqualizerParameters.Parameters!=null) {
			this.EqualizerParameters=EqualizerParameters;
			// Same dB-to-linear conversion as in SetEnableEqualizer. New parameters re-initialise
			// the equalizer on both tracks even if one was already loaded.
			EqualizerPreamp=(float)Math.pow(10, EqualizerParameters.Preamp/20.0);

			if(AudioPlaybackTrack!=null) {
				AudioPlaybackTrack.InitEQ();
			}
			if(NextAudioPlaybackTrack!=null) {
				NextAudioPlaybackTrack.InitEQ();
			}
		}
		else {
			// Null input, or parameters without a Parameters array, turn the equalizer off and
			// release any previously loaded parameters.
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
		EnableSystemEffect=Enable;
		SetSystemAudioEffect(Enable);
	}

	public void SetSystemAudioEffect(final boolean Enable){
		try {
			int Sessionid=GetAudioSessionId();
			// -1 means there is no session yet, so no effect broadcast is sent.
			if(Sessionid==-1)
				return ;
			AudioPlayerUtils.AudioEffectControl(Context, Enable, Sessionid);
		} catch (Exception e) {
		}


	}

	public void EnableLowPitchEffect(final boolean Enable){
		EnableLowPitchEffect=Enable;
		SetLowPitchEffect();
	}

	public void SetLowPitchEffect(){

		// 0.982 sets the pitch 1.8% below the normal 1.0.
		SetPlaybackPitch(EnableLowPitchEffect?0.982f:1.0f);

	}

	// Returns -1 when the current player API has no audio session
	public int GetAudioSessionId(){

		int Sessionid=-1;
		try {
			// Any other API value, or an exception, leaves -1.
			switch (_PlayerAPI) {
				case 0:
					if(AudioTrack_2!=null)
						Sessionid=AudioTrack_2.getAudioSessionId();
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
}
