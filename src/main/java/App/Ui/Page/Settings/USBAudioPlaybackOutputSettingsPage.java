/*
 * Builds the settings page for USB audio output as a list of rows, each made by buildItemContent
 * and set up through chained calls. A switch turns USB audio on or off. Two rows open a
 * SingleChoicePage to pick the PCM bit depth or the DSD output method, and save the chosen value
 * in AudioPlayerSettings.INSTANCE. Two more rows show device or format logs from AudioPlayerUsers
 * when USB audio is both enabled and connected. Parallel name, description and value arrays in the
 * fields keep the choice pages and the stored settings matched by index.
 */
package App.Ui.Page.Settings;

import App.Alert;
import App.AudioPlayer.AudioPlayerSettings;

import UI.ListViewHelpers.ListItemContent;

import music.hifistatus.AudioPlayerUsers;

public class USBAudioPlaybackOutputSettingsPage extends BaseSettingPage
{
    /**
     * Title and description for the PCM choice page, kept apart from the row title text that build
     * sets.
     */
    private String AudioOutputPCMFormatTitle = "PCM 音频输出格式";
    private String AudioOutputPCMFormatDescription = "注意：一些设备并不支持高于 16 位的格式，如果遇到播放异常，请选择 “Int 16 Bit”。";
    private String[] AudioOutputPCMFormatNames = new String[] {"遵循音频文件格式", "Int 16 Bit", "Int 24 Bit Packed", "Int 32 Bit Packed"};
    private String[] AudioOutputPCMFormatDescriptions = new String[] {"依据音频文件采用的编码格式自动选择", "16 位整数", "24 位整数", "32 位整数"};
    /**
     * Stored format codes, matched by index to the names and descriptions above, so all three
     * arrays must keep the same length and order; picking index 2 ("Int 24 Bit Packed") stores 6.
     */
    private int[] AudioOutputPCMFormatValues = new int[] {0, 2, 6, 3};
    private String AudioOutputDSDMethodTitle = "DSD 音频输出方式";
    private String AudioOutputDSDMethodDescription = "请严格根据设备所支持的格式进行选择，错误的设置可能会导致设备发出啸叫声。";
    private String[] AudioOutputDSDMethodNames = new String[]{"DSD2PCM", "Native DSD"};
    private String[] AudioOutputDSDMethodDescriptions = new String[]{"DSD 转换 PCM 模式：将 DSD 转换为 FLOAT PCM 音频。并对其响度增益 8~9 db\n（最终效果受到 “PCM 音频输出格式” 的影响）", "原生 DSD 输出，请确保 USB 设备支持此传输方式。"};
    /**
     * DSD method codes in the same order as the method names: index 0 stores 3 and index 1 stores
     * 0.
     */
    private int[] AudioOutputDSDMethodValues = new int[]{3, 0};

    /**
     * Sets the heading shown for this page.
     */
    public USBAudioPlaybackOutputSettingsPage()
    {
        setPageName("USB AUDIO CLASS 2.0");
    }

    @Override
    protected void build()
    {
        super.build();

        // Rows with only a description serve as a warning line and as section headers between the
        // interactive rows.
        buildItemContent().description("警告！USB AUDIO 并未完成开发，启用本功能可能会导致设备异常、出现巨大噪声！");

        buildItemContent().description("USB AUDIO 接口输出设置");

        // The switch starts from the saved setting, read with the page's context, but changes go
        // through AudioPlayerUsers rather than straight to AudioPlayerSettings.
        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title("启用 USB AUDIO CLASS 2.0")
                .onCheck(AudioPlayerSettings.INSTANCE.GetEnableUSBAudio(GetContext()), new BaseSettingPage.SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(final ListItemContent ListItemContent, final boolean IsChecked)
                    {
                        AudioPlayerUsers.SetEnableUSBAudio(IsChecked);
                    }
                });

        buildItemContent().description("PCM 音频输出设置");

        buildItemContent()
                .title("PCM 音频输出格式")
                .description("设置输出 PCM 时所采用的位深")
                .onClick(new Runnable()
        {
            @Override
            public void run()
            {
                // The loop below maps the stored format code back to its position in the value
                // array so the choice page can preselect it; for example, stored 3 matches index 3
                // and stored 6 matches index 2.
                int SelectedIndex = AudioPlayerSettings.INSTANCE.USBOutputPCMFormat();

                for (int Index = 0; Index < AudioOutputPCMFormatValues.length; Index++)
                {
                    int Format = AudioOutputPCMFormatValues[Index];

                    if (Format == AudioPlayerSettings.INSTANCE.USBOutputPCMFormat())
                    {
                        SelectedIndex = Index;
                        break;
                    }
                }

                SingleChoicePage.OnSingleChoiceCallback Callback = new SingleChoicePage.OnSingleChoiceCallback()
                {
                    @Override
                    public void OnCallback(final int SelectedIndex)
                    {
                        // The callback gets a list position, which is turned back into a format
                        // code before it is saved.
                        AudioPlayerSettings.INSTANCE.SetUSBOutputPCMFormat(AudioOutputPCMFormatValues[SelectedIndex]);
                    }
                };

                SingleChoicePage.StartSingleChoicePage(USBAudioPlaybackOutputSettingsPage.this, AudioOutputPCMFormatTitle, AudioOutputPCMFormatDescription, AudioOutputPCMFormatNames, AudioOutputPCMFormatDescriptions, AudioOutputPCMFormatValues, SelectedIndex, Callback);
            }
        });

        buildItemContent().description("DSD 直接流数字音频");

        buildItemContent()
                .title("DSD 音频输出方式")
                .description("DSD2PCM、MediaPlayer")
                .onClick(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the stored code 3 maps to the first entry; every other code, including 0,
                // preselects Native DSD.
                int SelectedIndex;

                // Method value 3 is the first entry (DSD2PCM)
                if (AudioPlayerSettings.INSTANCE.USBOutputDSDMethod() == 3)
                {
                    SelectedIndex = 0;
                }
                else
                {
                    SelectedIndex = 1;
                }

                SingleChoicePage.OnSingleChoiceCallback Callback = new SingleChoicePage.OnSingleChoiceCallback()
                {
                    @Override
                    public void OnCallback(final int SelectedIndex)
                    {
                        // Position 0 saves 3 and position 1 saves 0, matching the preselection
                        // above.
                        AudioPlayerSettings.INSTANCE.SetUSBOutputDSDMethod(AudioOutputDSDMethodValues[SelectedIndex]);
                    }
                };

                SingleChoicePage.StartSingleChoicePage(USBAudioPlaybackOutputSettingsPage.this, AudioOutputDSDMethodTitle, AudioOutputDSDMethodDescription, AudioOutputDSDMethodNames, AudioOutputDSDMethodDescriptions, AudioOutputDSDMethodValues, SelectedIndex, Callback);
            }
        });

        buildItemContent()
                .title("查看 USB 设备信息")
                .onClick(new Runnable() {
            @Override
            public void run() {
                // The manager is used only when USB audio is both enabled and connected; otherwise
                // a short no-device message is shown.
                if (AudioPlayerUsers.EnableUSBAudio && AudioPlayerUsers.ConnectedUSBAudio)
                {
                    Alert.showAlertDialog(GetActivity(), AudioPlayerUsers._USBAudioManager.GetDeviceInfoLog());
                }
                else {
                    Alert.showAlertMessage("未连接设备");
                }
            }
        });

        buildItemContent()
                .title("查看当前格式信息")
                .onClick(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same guard as the device info row, but shows the format log
                        // instead of the device log.
                        if (AudioPlayerUsers.EnableUSBAudio && AudioPlayerUsers.ConnectedUSBAudio)
                        {
                            Alert.showAlertDialog(GetActivity(), AudioPlayerUsers._USBAudioManager.GetFormatInfoLog());
                        }
                        else {
                            Alert.showAlertMessage("未连接设备");
                        }
                    }
                });
    }
}
