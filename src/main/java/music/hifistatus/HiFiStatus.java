/*
 * Maps an audio output mode name to a number and turns the number stored in HiFiMode into
 * user-facing text. The text is shown as a toast or as a silent notification when the matching
 * preference is on. getMessage and getSimpleMessage read HiFiMode, and ShowAlert shows getMessage.
 * ShowNotification takes its text from the caller. The notification manager and channel are
 * created on first use and then reused through static fields.
 */
package music.hifistatus;

import App.Alert;

import Util.LocalDataUtil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

public class HiFiStatus
{
  public static String Message_NotSupport = "请检查是否已连接外部音频输出设备，并检查此设备是否支持开启高保真音频或者高阻抗模式";
  public static String Message_h2w = "Hi-Fi 高保真音频已开启\ufe0f";
  public static String Message_h2w_aux = "AUX 600Ω 高阻抗已开启\ufe0f";
  public static String Message_h2w_advanced = "专响设备 50Ω 至 600Ω 高阻抗已开启\ufe0f";
  public static String Message_Test = null;
  public static String Message_Simple_NotSupport = "不支持 Hi-Fi";
  public static String Message_Simple_h2w = "Hi-Fi 高保真音频\ufe0f";
  public static String Message_Simple_h2w_aux = "AUX 高阻抗\ufe0f";
  public static String Message_Simple_h2w_advanced = "专响设备高阻抗\ufe0f";
  public static int HiFiMode = 0;
  private static NotificationManager NotificationManager;
  private static NotificationChannel Channel;

  /**
   * The match ignores case, so "H2W_AUX" returns 2. Null or unknown names give 0, the same value
   * as unsupported.
   */
  public static int getHifiMode(String Mode)
  {
    if (Mode == null) return 0;
    if (Mode.equalsIgnoreCase("h2w")) return 1;
    if (Mode.equalsIgnoreCase("h2w_aux")) return 2;
    if (Mode.equalsIgnoreCase("h2w_advanced")) return 3;
    return 0;
  }

  public static String getSimpleMessage()
  {
    // Any mode outside 0..3 falls back to the unsupported text.
    switch (HiFiMode)
    {
      case 0:
        return Message_Simple_NotSupport;
      case 1:
        return Message_Simple_h2w;

      case 2:
        return Message_Simple_h2w_aux;

      case 3:
        return Message_Simple_h2w_advanced;

    }
    return Message_Simple_NotSupport;
  }

  public static String getMessage()
  {
    switch (HiFiMode)
    {
      case 0:
        return Message_NotSupport;
      case 1:
        return Message_h2w;

      case 2:
        return Message_h2w_aux;

      case 3:
        return Message_h2w_advanced;

    }
    return Message_NotSupport;
  }

  public static void ShowAlert(Context context)
  {
    if (context == null) return;
    // Shows nothing unless the "Alert" flag in the "Setting" store is true.
    boolean Show = LocalDataUtil.getBooleanData(context, "Setting", "Alert");
    if (!Show) return;

    if (HiFiMode > 0)
    {
      Alert.showAlertMessage(context, getMessage(), Toast.LENGTH_LONG);
    }
    else
    {
      Alert.showAlertMessage(context, getMessage(), Toast.LENGTH_LONG);
    }

  }

  public static void ShowNotification(Context context, String Message)
  {
    if (context == null || Message == null) return;
    // Shows nothing unless the "Notification" flag in the "Setting" store is true.
    boolean ShowNotification = LocalDataUtil.getBooleanData(context, "Setting", "Notification");
    if (!ShowNotification) return;
    
    // 第一步，声明 Notification
    int NotificationId = 0;
    // Every call posts with the same ID, 0, so a new status notification replaces the previous one
    // instead of stacking.
    String ChannelIdString = "AlertNotification";
    String ChannelName = "Hi-Fi 状态通知提醒";


    // 第二步，获取 NotificationManager
    if (NotificationManager == null)
    {
      NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // 第三步，通道 Android 8.0 或更高版本无法使用没有通道的通知。
    if (Channel == null)
    {
      // Sound is cleared before createNotificationChannel, because an app cannot change a
      // channel's sound after the channel is created.
      Channel = new NotificationChannel(ChannelIdString, ChannelName, NotificationManager.IMPORTANCE_HIGH);
      // 设置为无声音模式
      Channel.setSound(null, null);
      NotificationManager.createNotificationChannel(Channel);
    }

    // 第四步，设置 notification 内容 (参数1 上下文, 参数2 通道ID)
    Notification notification = new Notification.Builder(context, ChannelIdString)
            .setContentTitle("Hi-Fi Status")
            .setContentText(Message)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.svg_ic_launcher)
            .build();

    // 只提醒一次
    notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;

    // 第五步，通知
    NotificationManager.notify(NotificationId, notification);
  }

  public static void CancelNotification()
  {
    if (NotificationManager != null)
    {
      // cancelAll removes every notification this app has posted, not just the status one.
      NotificationManager.cancelAll();
    }
  }
}
