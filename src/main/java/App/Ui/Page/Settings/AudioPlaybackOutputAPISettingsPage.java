/*
 * Shows the output-interface settings and writes each change straight to
 * AudioPlayerSettings.INSTANCE. A radio group picks one of three output APIs. Two rows open
 * SingleChoicePage to pick a PCM sample format and a DSD-to-PCM sample rate; each uses
 * index-aligned name, description and value arrays and maps the chosen index back to a stored
 * value. On Android 14 it also shows whether a USB DAC was found and adds a switch for preferred
 * mixer attributes.
 */
package App.Ui.Page.Settings;

import App.Application;
import App.AudioPlayer.AudioPlayerSettings;

import UI.ListViewHelpers.ListItemContent;

import Util.AndroidUtil;

import android.media.AudioDeviceInfo;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class AudioPlaybackOutputAPISettingsPage extends BaseSettingPage
{
	private String AudioOutputPCMFormatTitle = Application.string(R.string.audio_output_interface_pcm_sample_format);
	private String AudioOutputPCMFormatDescription = Application.string(R.string.audio_output_interface_pcm_sample_format_description);

	/**
	 * The format arrays are index-aligned: index 2 pairs "Int 24 Bit Packed" with the stored value
	 * 6. All three must stay the same length, because the callback indexes the values array with
	 * the index that SingleChoicePage returns.
	 */
	private String[] AudioOutputPCMFormatNames = new String[] {"Source", "Int 16 Bit", "Int 24 Bit Packed", "Float 32 Bit"};
	private String[] AudioOutputPCMFormatDescriptions = new String[] {Application.string(R.string.audio_output_interface_pcm_sample_format_source), Application.string(R.string.audio_output_interface_pcm_sample_format_int16), Application.string(R.string.audio_output_interface_pcm_sample_format_int24_packed), Application.string(R.string.audio_output_interface_pcm_sample_format_float32)};
	private int[] AudioOutputPCMFormatValues = new int[] {0, 2, 6, 5};

	private String AudioOutputDSD2PCMSampleRateTitle = Application.string(R.string.audio_output_interface_dsd2pcm_sample_rate);
	private String AudioOutputDSD2PCMSampleRateDescription = Application.string(R.string.audio_output_interface_dsd2pcm_sample_rate_description);

	private String[] AudioOutputDSD2PCMSampleRateNames = new String[] {"44100 Hz", "88200 Hz", "176400 Hz", "352800 Hz"};
	/**
	 * Holds one entry per rate so that this array stays aligned with the names and values arrays.
	 */
	private String[] AudioOutputDSD2PCMSampleRateDescriptions = new String[] {"", "", "", ""};
	/**
	 * Each stored value equals the rate shown at the same index in the names array.
	 */
	private int[] AudioOutputDSD2PCMSampleRateValues = new int[] {44100, 88200, 176400, 352800};

	public AudioPlaybackOutputAPISettingsPage()
	{
		setPageName(Application.string(R.string.audio_output_interface));
	}

	@Override
	protected void build()
	{
		super.build();

		// ======== Interface

		buildItemContent().description(Application.string(R.string.audio_output_interface));

		// The rows built between begin and finish form one radio group.
		beginBuildRadioGroup();
		// The stored API is read once, at build time, and each row's starting check state is
		// compared against this value.
		int OutputAPI = AudioPlayerSettings.INSTANCE.OutputAPI();
		// The listener writes only when its row becomes checked, so the row that gets unchecked
		// writes nothing.
		buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH).title("MediaPlayer").description(Application.string(R.string.audio_output_interface_mediaplayer_description)).onCheck(OutputAPI == 2, new SettingItemContent.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(ListItemContent itemContent, boolean isChecked)
			{
				if (isChecked)
				{
					AudioPlayerSettings.INSTANCE.SetOutputAPI(2);
				}
			}
		});
		// Stored values of -1 and 0 both show as AudioTrack. Selecting this row stores 0, so a
		// stored -1 becomes 0 once the user picks AudioTrack.
		buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH).title("AudioTrack").description(Application.string(R.string.audio_output_interface_audiotrack_description)).onCheck(OutputAPI == -1 || OutputAPI == 0, new SettingItemContent.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(ListItemContent itemContent, boolean isChecked)
			{
				if (isChecked)
				{
					AudioPlayerSettings.INSTANCE.SetOutputAPI(0);
				}
			}
		});
		buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH).title("Native AudioTrack").description(Application.string(R.string.audio_output_interface_native_audiotrack_description)).onCheck(OutputAPI == 1, new SettingItemContent.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(ListItemContent itemContent, boolean isChecked)
			{
				if (isChecked)
				{
					AudioPlayerSettings.INSTANCE.SetOutputAPI(1);
				}
			}
		});
		finishBuildRadioGroup();

		// ======== PCM

		buildItemContent().description(Application.string(R.string.audio_output_interface_pcm));

		buildItemContent().title(Application.string(R.string.audio_output_interface_pcm_sample_format)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				int SelectedIndex = AudioPlayerSettings.INSTANCE.OutputPCMFormat();
				// Finds the position of the stored format among the values. For example, a stored
				// 6 matches index 2, so "Int 24 Bit Packed" opens preselected.
				for (int Index = 0; Index < AudioOutputPCMFormatValues.length; Index++)
				{
					int Format = AudioOutputPCMFormatValues[Index];
					if (Format == AudioPlayerSettings.INSTANCE.OutputPCMFormat())
					{
						SelectedIndex = Index;
						break;
					}
				}

				SingleChoicePage.OnSingleChoiceCallback Callback = new SingleChoicePage.OnSingleChoiceCallback()
				{
					@Override
					public void OnCallback(int SelectedIndex)
					{
						// Maps the chosen index back to its value. For example, index 3 stores 5.
						AudioPlayerSettings.INSTANCE.SetOutputPCMFormat(AudioOutputPCMFormatValues[SelectedIndex]);
					}
				};

				SingleChoicePage.StartSingleChoicePage(AudioPlaybackOutputAPISettingsPage.this, AudioOutputPCMFormatTitle, AudioOutputPCMFormatDescription, AudioOutputPCMFormatNames, AudioOutputPCMFormatDescriptions, AudioOutputPCMFormatValues, SelectedIndex, Callback);
			}
		});

		// ======== DSD

		buildItemContent().description(Application.string(R.string.audio_output_interface_dsd));

		buildItemContent().title(Application.string(R.string.audio_output_interface_dsd2pcm_sample_rate)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				// If the stored rate matches none of the four values, index 2 (176400 Hz) is
				// preselected; a stored 88200 selects index 1 instead.
				int SelectedIndex = 2;
				for (int Index = 0; Index < AudioOutputDSD2PCMSampleRateValues.length; Index++)
				{
					int SampleRate = AudioOutputDSD2PCMSampleRateValues[Index];
					if (SampleRate == AudioPlayerSettings.INSTANCE.OutputDSD2PCMSampleRate())
					{
						SelectedIndex = Index;
						break;
					}
				}

				SingleChoicePage.OnSingleChoiceCallback Callback = new SingleChoicePage.OnSingleChoiceCallback()
				{
					@Override
					public void OnCallback(int SelectedIndex)
					{
						// Stores the rate at the chosen index. For example, index 0 stores 44100.
						AudioPlayerSettings.INSTANCE.SetOutputDSD2PCMSampleRate(AudioOutputDSD2PCMSampleRateValues[SelectedIndex]);
					}
				};

				SingleChoicePage.StartSingleChoicePage(AudioPlaybackOutputAPISettingsPage.this, AudioOutputDSD2PCMSampleRateTitle, AudioOutputDSD2PCMSampleRateDescription, AudioOutputDSD2PCMSampleRateNames, AudioOutputDSD2PCMSampleRateDescriptions, AudioOutputDSD2PCMSampleRateValues, SelectedIndex, Callback);
			}
		});

		// ======== Android 14

		if (AndroidUtil.isAndroid14)
		{
			buildItemContent().description(Application.string(R.string.audio_output_interface_preferred_mixer_attributes));

			// The device is looked up once, when the page is built, so the status row shows the
			// state at that moment.
			AudioDeviceInfo USBAudioDeviceInfo = AudioPlayerUsers._AudioPlayer.getUSBAudioDeviceInfo();
			if (USBAudioDeviceInfo == null)
			{
				buildItemContent().title(Application.string(R.string.audio_output_interface_not_found_usb_dac_device)).description(Application.string(R.string.audio_output_interface_please_connect_usb_dac));
			}
			else
			{
				// The found device's product name becomes the row's description.
				buildItemContent().title(Application.string(R.string.audio_output_interface_found_and_ready_usb_dac_device)).description(USBAudioDeviceInfo.getProductName());
			}

			// Unlike the radio rows, this switch writes on every change, storing both true and
			// false.
			buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH).title(Application.string(R.string.audio_output_interface_enable_preferred_mixer_attributes)).description(Application.string(R.string.audio_output_interface_preferred_mixer_attibutes_description)).onCheck(AudioPlayerSettings.INSTANCE.EnablePreferredMixerAttributes(), new SettingItemContent.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(ListItemContent itemContent, boolean isChecked)
				{
					AudioPlayerSettings.INSTANCE.SetEnablePreferredMixerAttributes(isChecked);
				}
			});
		}
	}
}
