/*
 * Detects a family of phone models from build fields and lazily loads the audio configuration map
 * parsed from audio_policy.conf. GetAudioConfigurationDescriptionList calls ReadAudioPolicy
 * whenever the map is empty, so a failed or empty load is retried on each call.
 */
package music.hifistatus;

import App.Alert;

import NativeAudio.AudioTrack;

import android.os.Build;

import java.io.File;
import java.util.HashMap;

public class HiResOutputDriverSupports {
	/**
	 * True only when the brand matches the listed one, ignoring case, and the model contains any
	 * of fifteen listed substrings. Matching is by substring, so a model with extra characters
	 * around a listed code still counts.
	 */
	public static boolean IsLGV30Driver() {
		return Build.BRAND.equalsIgnoreCase("lge") && 
			(Build.MODEL.contains("V300") || Build.MODEL.contains("LS998") || Build.MODEL.contains("LS996")
			|| Build.MODEL.contains("VS996") || Build.MODEL.contains("US998") || Build.MODEL.contains("H933")
			|| Build.MODEL.contains("H932PR") || Build.MODEL.contains("LG-H93") || Build.MODEL.contains("LGM-V300") 
			|| Build.MODEL.contains("LM-G710") || Build.MODEL.contains("LM-V350") || Build.MODEL.contains("LM-V405")
			|| Build.MODEL.contains("LM-V409") || Build.MODEL.contains("LM-V450") || Build.MODEL.contains("LM-V500")
			);
	}

	private static HashMap<String, AudioPolicyReader.AudioConfigurationDescription> AudioConfigurationDescriptionList = new HashMap<String, AudioPolicyReader.AudioConfigurationDescription>();
	public static HashMap<String, AudioPolicyReader.AudioConfigurationDescription> GetAudioConfigurationDescriptionList() {
		if ((AudioConfigurationDescriptionList == null || AudioConfigurationDescriptionList.size() <= 0)) { ReadAudioPolicy(); }
		return AudioConfigurationDescriptionList;
	}

	/**
	 * Tries three fixed locations in order and parses the first one File.exists reports. If none
	 * exists, it still reads the first path's text through AudioTrack.ReadTextFile and parses that
	 * via the text constructor. Text of length 0 or 1 leaves the map unchanged.
	 */
	public static void ReadAudioPolicy() {
		String AudioPolicyPath = null;
			
		File AudioPolicyFile = new File("/system/etc/audio_policy.conf");
		if (!AudioPolicyFile.exists())
			 AudioPolicyFile = new File("/system/vendor/etc/audio_policy.conf");
		if (!AudioPolicyFile.exists())
			AudioPolicyFile = new File("/system/vendor/audio_policy.conf");

		if (AudioPolicyFile.exists()) {
			AudioPolicyPath = AudioPolicyFile.getAbsolutePath();
		}else {
			String Text = AudioTrack.ReadTextFile("/system/etc/audio_policy.conf");

			if (Text == null || Text.length() <= 1)
				return;
			try {
				AudioPolicyReader AudioConfigurationReader = new AudioPolicyReader(Text, true);
				AudioConfigurationDescriptionList = AudioConfigurationReader.GetAudioConfigurationDescriptionList();
			}catch (Exception e) {
				Alert.showAlertMessage(e.toString());
			}
			return;
		}

		//try read audio policy 
		try {
			AudioPolicyReader AudioConfigurationReader = new AudioPolicyReader(AudioPolicyPath);
			AudioConfigurationDescriptionList = AudioConfigurationReader.GetAudioConfigurationDescriptionList();
		}catch (Exception e) {
			// A parse failure is shown as an alert and leaves the previous map in place.
			Alert.showAlertMessage(e.toString());
		}
	}
}
