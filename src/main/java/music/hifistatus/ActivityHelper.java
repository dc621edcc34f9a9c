/*
 * Switches the launcher entry between two components named by class string. With Enable true, the
 * dark component is disabled and the light one enabled; with false, the reverse.
 */
package music.hifistatus;

import App.Application;
import App.ApplicationUtils;

import android.content.ComponentName;

public class ActivityHelper
{
    // 更改入口Activity
    public static void SetEnableLightLauncher(boolean Enable)
    {
        //启动本应用后 更改桌面图标
        // 桌面LAUNCHER主页，对应组件名称应当与AndroidManifast.xml中的一致
        ComponentName LightLauncher_ComponentName = new ComponentName(Application.context, "music.hifistatus.LightLauncher");
        ComponentName DarkLauncher_ComponentName = new ComponentName(Application.context, "music.hifistatus.DarkLauncher");
        if(Enable)
        {
            // The other component is disabled before this one is enabled, so the two are never
            // enabled together.
            ApplicationUtils.DisabledComponent(DarkLauncher_ComponentName);
            ApplicationUtils.EnableComponent(LightLauncher_ComponentName);
        }
        else
        {
            ApplicationUtils.DisabledComponent(LightLauncher_ComponentName);
            ApplicationUtils.EnableComponent(DarkLauncher_ComponentName);

        }
    }
}
