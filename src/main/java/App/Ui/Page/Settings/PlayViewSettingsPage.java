/*
 * Builds the play-page settings screen with three switches: two status-bar hiding options and one
 * that hides audio information. Each reads its initial state from Settings and writes back on
 * change. Only the audio-information switch also sends control code 201 through
 * Main.SendAudioPlayActivityControl.
 */
package App.Ui.Page.Settings;

import App.Application;
import App.Ui.Settings;

import UI.ListViewHelpers.ListItemContent;

import music.hifistatus.Main;
import music.hifistatus.R;

public class PlayViewSettingsPage extends BaseSettingPage
{

    public PlayViewSettingsPage()
    {
        setPageName(Application.string(R.string.play_page));
    }

    @Override
    protected void build()
    {
        super.build();

        // The two status-bar switches are separate settings stored independently, so turning one
        // on does not change the other.
        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.play_page_hide_status_bar))
                .description(Application.string(R.string.play_page_hide_status_bar_description))
                .onCheck(Settings.ApplicationSettings_GetEnableStatusBarHide(GetContext()),
                        new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Only stored; no window flags are changed from this page.
                        Settings.ApplicationSettings_SetEnableStatusBarHide(GetContext(), isChecked);
                    }
                });

        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.play_page_hide_status_bar_2))
                .description(Application.string(R.string.play_page_hide_stauts_bar_2_description))
                .onCheck(Settings.ApplicationSettings_GetEnableStatusBarHide2(GetContext()),
                        new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Only stored, like the first status-bar option.
                        Settings.ApplicationSettings_SetEnableStatusBarHide2(GetContext(), isChecked);
                    }
                });


        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.play_page_hide_audio_info))
                .description(Application.string(R.string.play_page_hide_audio_info_description))
                .onCheck(Settings.PlayViewSettings_GetEnableHideAudioInfo(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // The value is saved before the control code is sent, so the setting is
                        // already stored when code 201 goes out.
                        Settings.PlayViewSettings_SetEnableHideAudioInfo(GetContext(), isChecked);
                        // ask the play activity to refresh its UI
                        Main.SendAudioPlayActivityControl(201);
                    }
                });
    }
}
