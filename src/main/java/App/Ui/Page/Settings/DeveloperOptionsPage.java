/*
 * Developer options page that lists three clickable rows. Each row's Runnable runs on click: two
 * start activities and one runs a native audio test and shows its result in an alert. None of the
 * rows sets a description or a check listener, so autoType gives each one a titled row type, and
 * clicking only runs the Runnable and toggles the row's check box.
 */
package App.Ui.Page.Settings;

import App.Alert;

import NativeAudio.AudioTrack;

import android.content.Intent;

import music.hifistatus.TestActivity;
import music.hifistatus.USBActivity;

public class DeveloperOptionsPage extends BaseSettingPage {

    public DeveloperOptionsPage() {
        setPageName("开发者选项");
    }

    @Override
    protected void build() {
        super.build();
        buildItemContent().title("USB 测试")
                .onClick(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(GetActivity(), USBActivity.class);
                        GetContext().startActivity(intent);
                    }
                });
        buildItemContent().title("＂绕过系统库访问限制＂ 测试")
                .onClick(new Runnable() {
                    @Override
                    public void run() {
                        // The test result string is shown as-is in the alert.
                        String result = AudioTrack.Test(0);
                        Alert.showAlertMessage(result, 0);
                    }
                });
        buildItemContent().title("测试界面")
                .onClick(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(GetActivity(), TestActivity.class);
                        GetContext().startActivity(intent);
                    }
                });
    }
}
