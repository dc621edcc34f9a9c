package App.Ui.Page.Settings;

import App.Application;

import UI.ActivityPage.Intent;

import music.hifistatus.R;

/**
 * Entry page for playback output. It has two sections, each a description-only header followed by
 * the rows that open its sub-pages (the output interface section also opens the USB DAC page).
 */
public class AudioPlaybackOutputSettingsPage extends BaseSettingPage
{
	public AudioPlaybackOutputSettingsPage()
	{
		setPageName(Application.string(R.string.audio_playback_output));
	}

	@Override
	protected void build()
	{
		super.build();

		// The header reuses the same string as the row title below it.
		buildItemContent().description(Application.string(R.string.audio_output_interface));

		buildItemContent().title(Application.string(R.string.audio_output_interface)).description(Application.string(R.string.audio_output_interface_description)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(AudioPlaybackOutputAPISettingsPage.class);
				StartActivityPage(intent);
			}
		});

		buildItemContent().title("USB AUDIO CLASS 2.0").description("USB AUDIO 接口输出设置").onClick(new Runnable()
		{
			@Override
			public void run()
			{
				StartActivityPage(new Intent(USBAudioPlaybackOutputSettingsPage.class));
			}
		});

		buildItemContent().description(Application.string(R.string.digital_signal_process));

		buildItemContent().title(Application.string(R.string.digital_signal_process)).description(Application.string(R.string.digital_signal_process_description)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(DigitalSignalProcessSettingsPage.class);
				StartActivityPage(intent);
			}
		});
	}
}
