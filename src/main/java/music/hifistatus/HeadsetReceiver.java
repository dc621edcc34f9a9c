/*
 * Listens for wired headset plug, audio-becoming-noisy and Bluetooth headset connection broadcasts
 * and turns them into play or pause calls on AudioPlayerUsers, keeping IsHeadsetOn in step. One
 * instance lives in a static field. getHeadsetReceiver creates it, and its constructor registers
 * it with the application context. unregisterReceiver removes it and clears the field, so the next
 * get call registers a new one. Exceptions are shown through Alert instead of propagating.
 */
package music.hifistatus;

import App.Alert;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class HeadsetReceiver extends BroadcastReceiver 
{
  private boolean IsRegisterReceiver = false;
  private static HeadsetReceiver HeadsetReceiver;
  private static Context Context;
  
  public HeadsetReceiver(Context context)
  {
    try
    {
      // Keeps the application context so the registration outlives the context passed in;
      // unregistering uses the same context.
      Context = context.getApplicationContext();
      //注册广播
      IntentFilter intentFilter = new IntentFilter();
      // 有线设备
      intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);//监听,耳机
      intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
      // 蓝牙设备
      intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
      Context.registerReceiver(this, intentFilter);
      // Set only after registerReceiver succeeds; unregisterReceiver checks it.
      this.IsRegisterReceiver = true;
    }
    catch (Exception E)
    {
      Alert.showAlertMessage(E.toString());
    }
  }

  public static HeadsetReceiver getHeadsetReceiver(Context context)
  {
    if(HeadsetReceiver == null && context != null)
    {
      synchronized (HeadsetReceiver.class)
      {
        HeadsetReceiver = new HeadsetReceiver(context);
      }
    }
    return HeadsetReceiver;
  }
  
  public static void unregisterReceiver()
  {
    try
    {
      if(Context!=null && HeadsetReceiver!=null && HeadsetReceiver.IsRegisterReceiver)
      {
        // Cleared before unregistering, so a second call does nothing even if the first one
        // throws. The next getHeadsetReceiver registers a new one.
        HeadsetReceiver.IsRegisterReceiver = false;
        BroadcastReceiver Receiver = HeadsetReceiver;
        HeadsetReceiver = null;
        Context.unregisterReceiver(Receiver);
      }
    }
    catch (Exception E)
    {
      Alert.showAlertMessage(E.toString());
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent == null) return;
    String Action = intent.getAction();
    if (Action == null) return;

    try
    {
      if (AudioManager.ACTION_HEADSET_PLUG.equals(Action))
      {
        // Defaults to 2 when the extra is missing, which matches neither branch, so such an event
        // is ignored.
        int State = intent.getIntExtra("state", 2);/*接受intent中的耳机状态信息*/

        if (State == 0)
        {
          // The IsHeadsetOn guard makes a repeated unplug or plug event pause, play or alert only
          // once.
          if (AudioPlayerUsers.IsHeadsetOn)
          {
            AudioPlayerUsers.IsHeadsetOn = false;
            // 暂停
            AudioPlayerUsers.PauseMusic();
            Alert.showAlertMessage("耳机已断开");
          }
        }
        else if (State == 1)
        {
          if(! AudioPlayerUsers.IsHeadsetOn)
          {
            AudioPlayerUsers.IsHeadsetOn = true;
            // 播放
            AudioPlayerUsers.PlayMusic();
            Alert.showAlertMessage("耳机已连接");
          }
        }
      }
      else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(Action))
      {
        // Connection events without a state extra are ignored.
        if (!intent.hasExtra(BluetoothHeadset.EXTRA_STATE))
        {
          return;
        }
        int State = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
        // These branches do not check IsHeadsetOn, so each connect or disconnect event calls
        // PlayMusic or PauseMusic. States in between, such as connecting, match neither branch.
        if (State == BluetoothHeadset.STATE_CONNECTED)
        {
          AudioPlayerUsers.IsHeadsetOn = true;
          // 播放
          AudioPlayerUsers.PlayMusic();
        }
        else if (State == BluetoothHeadset.STATE_DISCONNECTED)
        {
          AudioPlayerUsers.IsHeadsetOn = false;
          // 暂停
          AudioPlayerUsers.PauseMusic();
        }
      }
    }
    catch (Exception E)
    {
      Alert.showAlertMessage(E.toString());
    }
  }
}
