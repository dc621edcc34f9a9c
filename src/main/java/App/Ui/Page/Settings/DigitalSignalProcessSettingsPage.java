/*
 * Digital signal processing settings page whose rows read their initial values from
 * AudioPlayerSettings.INSTANCE when the page is built and write changes back through the matching
 * setters. Description-only rows work as section labels. Switch rows save as soon as they are
 * toggled, while seek bar rows save only when dragging ends, using the value shifted back by the
 * row's minimum. One plain row opens the system audio effect panel for the current audio session.
 */
package App.Ui.Page.Settings;

import App.Application;
import App.AudioPlayer.AudioPlayerSettings;

import Player.AudioPlayerUtils;

import UI.ListViewHelpers.ListItemContent;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class DigitalSignalProcessSettingsPage extends BaseSettingPage {

    public DigitalSignalProcessSettingsPage() {
        setPageName(Application.string(R.string.digital_signal_process));
    }

    @Override
    protected void build() {
        super.build();
        // These rows have no title and no listener, so autoType makes them description rows; a
        // click on them only toggles the row's check box.
        buildItemContent().description(Application.string(R.string.dsp_playback_gain));
        buildItemContent().description(Application.string(R.string.dsp_playback_gain_description));
        // The type is set explicitly, so autoType leaves it alone; the switch starts from the
        // stored value and saves each change immediately.
        buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
            .title(Application.string(R.string.dsp_enable_playback_gain))
            .onCheck(AudioPlayerSettings.INSTANCE.EnableReplayGain(),
                (listItemContent, isChecked) -> AudioPlayerSettings.INSTANCE.SetEnableReplayGain(isChecked));
        buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
            .title(Application.string(R.string.dsp_playback_measurement_replaygain_peak))
            .description(Application.string(R.string.dsp_playback_measurement_replaygain_peak_description))
            .onCheck(
                AudioPlayerSettings.INSTANCE.EnableAutoMeasurementReplayGainPeak(),
                (listItemContent, isChecked) ->
                    AudioPlayerSettings.INSTANCE.SetEnableAutoMeasurementReplayGainPeak(isChecked));

        // The gain range -15 to 16 becomes a bar from 0 to 31. A stored gain of 0 starts at
        // position 15, and releasing at position 20 saves 5 and shows "5 db".
        buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR)
            .title(Application.string(R.string.dsp_playback_default_gain))
            .description(Application.string(R.string.dsp_playback_default_gain_description))
            .OnProgress(-15, 16, AudioPlayerSettings.INSTANCE.DefaultReplayGain(), " db",
            (listItemContent, progress) ->
                    AudioPlayerSettings.INSTANCE.SetDefaultReplayGain(progress));
        buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR)
                .title(Application.string(R.string.dsp_playback_preamp))
                .description(Application.string(R.string.dsp_playback_preamp_description))
            .OnProgress(-15, 16, AudioPlayerSettings.INSTANCE.PlaybackPreamp(), " db",
                (listItemContent, progress) ->
                        AudioPlayerSettings.INSTANCE.SetPlaybackPreamp(progress));
        // With a minimum of 0, the bar position equals the stored gain, from 0 to 8.
        buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR)
            .title(Application.string(R.string.dsp_playback_dsd2pcm_gain))
            .description(Application.string(R.string.dsp_playback_dsd2pcm_gain_description))
            .OnProgress(0, 8, AudioPlayerSettings.INSTANCE.DSD2PCMGain(), " db",
                (listItemContent, progress) ->
                    AudioPlayerSettings.INSTANCE.SetDSD2PCMGain(progress));
        // Description-only row that works as the heading for the audio effect rows below it.
        buildItemContent().description(Application.string(R.string.dsp_audio_effect));
        buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.dsp_enable_system_audio_effect))
                .onCheck(AudioPlayerSettings.INSTANCE.EnableSystemAudioEffect(), (listItemContent, isChecked) ->
                    AudioPlayerSettings.INSTANCE.SetSystemAudioEffect(isChecked));
        // This row has a title but no listener or type, so autoType makes it a titled row. The
        // audio session id is read when the row is clicked, not when the page is built.
        buildItemContent().title(Application.string(R.string.dsp_open_system_audio_effect_app))
                .onClick(() -> AudioPlayerUtils.DisplayAudioEffectControlPanel(GetActivity(), AudioPlayerUsers.GetAudioSessionId()));
        // Explicit switch row whose initial state comes from the stored low pitch effect setting.
        buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
            .title(Application.string(R.string.dsp_audio_effect_low_pitch))
            .description(Application.string(R.string.dsp_audio_effecf_low_pitch_description))
                    .onCheck(AudioPlayerSettings.INSTANCE.EnableLowPitchAudioEffect(), (listItemContent, isChecked) ->
                        AudioPlayerSettings.INSTANCE.SetLowPitchAudioEffect(isChecked));
    }
}
