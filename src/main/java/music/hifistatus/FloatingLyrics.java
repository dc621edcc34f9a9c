/*
 * Keeps one full-screen overlay window that shows a LyricsTextView above other apps, plus a
 * partial wake lock so lyric drawing goes on while the screen is locked. All state is static.
 * InitNewLyricsTextView builds the view. InitWindow adds it to the window manager through
 * CreateWindow once the view reports IsInit. Stop removes it and resets CreateScreen to -1 so a
 * later InitWindow can attach a new view. The setter methods forward style, text, visibility and
 * audio samples to the current view, locking on that view object. They do nothing while no view
 * exists.
 */
package music.hifistatus;

import App.Application;

import Util.AndroidUtil;
import Util.LocalDataUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatingLyrics
{
  /** Android 12 是否允许使用浮窗显示歌词 */
  public static final boolean AllowUseInAndroid12 = true;
  /**
   * Current overlay view. It is null until InitNewLyricsTextView runs and null again after Stop,
   * so every setter checks it first.
   */
  public static LyricsTextView LyricsTextView;
  /**
   * Sized by SetAudioInfo to sample rate times channel count, which is one second of interleaved
   * samples.
   */
  public static float[] FloatPCMData;
  /**
   * Set by CreateWindow and cleared by RemoveWindowView. InitWindow uses its null state to decide
   * whether the view still has to be added.
   */
  private static WindowManager WindowManager = null;
  public static boolean EnableFloatingLyrics = false;
  public static boolean EnableFloatingLyricsWithSubText = false;
  /** -1 未创建浮窗, 1 已创建桌面浮窗 */
  private static int CreateScreen = -1;
  private static boolean IsInit = false;
  /** 唤醒锁, 防止因为休眠而停止歌词绘图进程, 可以在锁屏的时候继续显示歌词 */
  private static PowerManager.WakeLock WakeLock = null;
  /**
   * Length of FloatPCMData, computed in SetAudioInfo.
   */
  public static int PCMSampleSize = 0;
  public static int FloatPCMDataUser = 0;

  /** 创建唤醒锁 */
  public static void CreateWaveLock()
  {
    // Without an application context there is no PowerManager to ask, so nothing is acquired.
    if (Application.context == null) return;
    // The null check stops repeated calls from acquiring a second lock, so one ReleaseWaveLock
    // undoes any number of create calls.
    if (WakeLock == null)
    {
      PowerManager powerManager = (PowerManager)Application.context.getSystemService(Context.POWER_SERVICE);
      WakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MainActivity.class.getName());
      // Acquired with no timeout, so the CPU stays awake until ReleaseWaveLock runs.
      WakeLock.acquire();
    }

  }

  public static void ReleaseWaveLock()
  {
    if (WakeLock != null)
    {
      WakeLock.release();
      // Clearing the field lets a later CreateWaveLock acquire a fresh lock and turns a second
      // release call into a no-op.
      WakeLock = null;
    }
  }

  /**
   * 请求将应用加入电池优化白名单
   */
  public static void ignoreBatteryOptimization(Context context)
  {
    // The battery-optimization exemption only exists from Android 6 (API 23), so older versions
    // return at once.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    {
      return;
    }
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    boolean HasIgnored = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    //  判断当前App是否加入了电池优化的白名单
    if(!  HasIgnored)
    {
      // The system prompt only opens when the package is not already exempt, so repeated calls
      // don't ask the user again.
      Intent intent = (new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      context.startActivity(intent);
    }
  }
  
  /**
   * 初始化控件
   */
  public static void InitNewLyricsTextView(Context context)
  {
    // A new view is built when none exists or when context is null; otherwise the existing view is
    // kept.
    if (LyricsTextView == null || context == null)
    {
      LyricsTextView = new LyricsTextView(context);


      // The boolean "LyricsTextView" in the "LyricsTextViewSetting" store acts as a marker. When
      // it is unset, the whole store is wiped and the marker is written, so stored view settings
      // are reset once and kept on later calls.
      if (!LocalDataUtil.getBooleanData(context, "LyricsTextViewSetting", "LyricsTextView"))
      {
        LocalDataUtil.ClearData(context, "LyricsTextViewSetting");

        LocalDataUtil.putBooleanDataASync(context, "LyricsTextViewSetting", "LyricsTextView" , true);
      }
    }
  }

  public static void SetLyricsTextView()
  {
    // Needs a view that has finished its own initialisation.
    if (LyricsTextView == null || !LyricsTextView.IsInit())
      return;


    int Number = LocalDataUtil.getIntegerData(Application.context, "LyricsTextViewSetting", "MinViewAlpha");

    // Clamps the stored alpha to 0..255, the 8-bit alpha range. For example, 300 becomes 255 and
    // -5 becomes 0.
    if (Number < 0)
    {
      Number = 0;
    }
    if (Number > 255)
    {
      Number = 255;
    }

    LyricsTextView.SetMinViewAlpha(Number);
  }

  public static void SetFakeBoldText(boolean FakeBoldText)
  {
    // The local copy makes the null check, the lock and the call all use the same view object,
    // even if Stop clears the field in between.
    LyricsTextView view = LyricsTextView;
    if (view != null)
    {
      synchronized (view)
      {
        view.SetFakeBoldText(FakeBoldText);
      }
    }
  }

  public static void SetStrokeText(boolean StrokeText)
  {
    if (LyricsTextView != null)
    {
      synchronized (LyricsTextView)
      {
        LyricsTextView.SetStrokeText(StrokeText);
      }
    }
  }

  public static void SetTextSize(int TextSize)
  {
    if (LyricsTextView != null)
    {
      synchronized (LyricsTextView)
      {
        LyricsTextView.SetTextSize(TextSize);
      }
    }
  }

  public static void SetStrokeWidth(int StrokeWidth)
  {
    if (LyricsTextView != null)
    {
      synchronized (LyricsTextView)
      {
        LyricsTextView.SetStrokeWidth(StrokeWidth);
      }
    }
  }

  public static void SetTextColor(int TextColor)
  {
    LyricsTextView view = LyricsTextView;
    if (view != null)
    {
      synchronized (view)
      {
        view.SetTextColor(TextColor);
      }
    }
  }

  public static void SetStrokeColor(int StrokeColor)
  {
    LyricsTextView view = LyricsTextView;
    if (view != null)
    {
      synchronized (view)
      {
        view.SetStrokeColor(StrokeColor);
      }
    }
  }

  public static void SetLyrics(String Lyrics)
  {
    LyricsTextView view = LyricsTextView;
    if (view != null)
    {
      synchronized (view)
      {
        view.DrawLyrics(Lyrics);
      }
    }
  }

  public static void SetLyricsArrays(String[] LyricsArrays)
  {
    LyricsTextView view = LyricsTextView;
    if (view != null)
    {
      
      StringBuilder stringBuilder = null;
      String Lyrics = null;
      // Joins the lines with '\n', so {"a","b","c"} becomes "a\nb\nc". A null or empty array
      // passes null to DrawLyrics.
      if (LyricsArrays != null && LyricsArrays.length > 0)
      {
        stringBuilder = new StringBuilder(LyricsArrays[0]);
        for (int Index = 1; Index < LyricsArrays.length; Index++)
        {
          stringBuilder.append('\n').append(LyricsArrays[Index]);
        }
        Lyrics = stringBuilder.toString();
      }

      if (stringBuilder != null) stringBuilder.setLength(0);

      synchronized (view)
      {
        view.DrawLyrics(Lyrics);
      }
    }

  }

  public static void SetHide(final boolean Hide)
  {
    LyricsTextView view = LyricsTextView;
    if (view != null)
    {
      synchronized (view)
      {
        if (Hide)
        {
          view.Hide();
        }
        else
        {
          view.Show();
        }
      }
    }

  }

  public static void SetAudioInfo(int samplingRate , int channelCount)
  {
    // For example, 48000 Hz with 2 channels gives 96000. A new array replaces the old one and the
    // FloatPCMDataUser counter restarts at 0.
    PCMSampleSize = samplingRate * channelCount;
    FloatPCMData = new float[PCMSampleSize];
    FloatPCMDataUser = 0;
  }

  public static void WriteFloatArray(float[] AudioData , int SamplingRate , int NumChannels)
  {
    if (LyricsTextView != null)
    {

      synchronized (LyricsTextView)
      {
        // Rate and channel count come with each call, not from the values stored by SetAudioInfo.
        LyricsTextView.WriteFloatArray(AudioData , SamplingRate , NumChannels);
      }
    }
  }

  public static void InitWindow()
  {
    if (LyricsTextView == null || !LyricsTextView.IsInit())
    {
      return;
    }
    // 重建视图
    if (CreateScreen == -1)
    {
      // CreateWindow adds the view and sets WindowManager. CreateScreen becomes 1 only if that
      // left a manager, and after that further calls do nothing until Stop resets it.
      if (WindowManager == null)
      {
        CreateWindow(0);
      }

      if (WindowManager != null)
      {
        CreateScreen = 1;
      }
    }
  }

  public synchronized static void Stop()
  {
    if (LyricsTextView == null)
    {
      return;
    }
    // Stops the view before it is detached. Clearing the field afterwards makes the setters no-ops
    // and lets InitNewLyricsTextView build a new view.
    LyricsTextView.Stop();

    RemoveWindowView();
    LyricsTextView = null;
    CreateScreen = -1;
    System.gc();
  }
  
  public static void CreateWindow(int EView)
  {
    if (LyricsTextView != null)
    {
      // Passes the current WindowManager field, so when a window already exists the overload
      // returns without adding the view a second time.
      CreateWindow(WindowManager, Application.context , LyricsTextView ,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, 0, 0);
    }

  }
  public static WindowManager CreateWindow(WindowManager windowManager, Context context, View view, int Width, int Height, int X, int Y)
  {
    // A non-null manager means the view is already in a window, so it is not added again.
    if (windowManager != null) return WindowManager;
    boolean isAndroid12 = AndroidUtil.isAndroid12;
    WindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    WindowManager.LayoutParams WindowManagerParams = new WindowManager.LayoutParams();
  
    // 提升优先级至最高，以显示在最上层。
    // 注: 根据安卓版本的不同，需要适配窗口类型
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N)
    {
      // Android 7 uses TYPE_PHONE. When AndroidUtil.isAndroid8 is set the type is
      // TYPE_APPLICATION_OVERLAY, the overlay type apps must use from Android 8. Other versions
      // fall back to TYPE_SYSTEM_OVERLAY.
      WindowManagerParams.type = LayoutParams.TYPE_PHONE;     /* 仅 Android 7 */
    } else if (AndroidUtil.isAndroid8)
    {
      WindowManagerParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else
    {
      WindowManagerParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
    }

    // FLAG_NOT_TOUCHABLE sends every touch to the windows below, so the lyrics never block the app
    // underneath.
    if (AndroidUtil.isAndroid12)
    {
      // 不获取焦点, 不接收触摸, 全屏铺开并启用硬件加速
      WindowManagerParams.flags =
              (LayoutParams.FLAG_NOT_FOCUSABLE | //不让这个窗体获取到焦点
                      LayoutParams.FLAG_NOT_TOUCHABLE |
                      LayoutParams.FLAG_NOT_TOUCH_MODAL |
                      LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
                      LayoutParams.FLAG_KEEP_SCREEN_ON |
                      LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                      LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                      LayoutParams.FLAG_FULLSCREEN |
                      LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                      LayoutParams.FLAG_HARDWARE_ACCELERATED);
    } else
    {
      // 窗口标志位
      WindowManagerParams.flags = android.R.attr.autoSizeMinTextSize;
    }
    if(AndroidUtil.isAndroid9)
    {
      // 允许窗口延伸到刘海区域
      WindowManagerParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    // A format with an alpha channel lets the parts the view leaves undrawn show what is below.
    WindowManagerParams.format = PixelFormat.RGBA_8888;
    // 设置窗口初始画布大小。
    WindowManagerParams.width = Width;  // 设置窗口的宽度
    WindowManagerParams.height = Height;  // 设置窗口的高度

    WindowManagerParams.x = X;
    WindowManagerParams.y = Y;
    if (AndroidUtil.isAndroid12)
    {
      // 使用系统允许触摸穿透的最大遮挡透明度
      InputManager InputManger = (InputManager) Application.context.getSystemService(Context.INPUT_SERVICE);
      // From Android 12, touches only pass through an overlay from another app when its opacity is
      // at or below this maximum, so the window alpha is set to exactly that limit.
      WindowManagerParams.alpha = InputManger.getMaximumObscuringOpacityForTouch();
    }
  
    // 设置背景遮罩。
    WindowManagerParams.dimAmount = 0.00f;
    WindowManagerParams.memoryType = LayoutParams.MEMORY_TYPE_HARDWARE;

    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);             // 使用 GPU 加速
    // Needs the draw-over-other-apps permission; without it the system rejects the window.
    WindowManager.addView(view, WindowManagerParams);
    return WindowManager;
  }

  
  public static void RemoveWindowView()
  {
    // Both the view and the manager must exist. removeViewImmediate detaches the view at once, and
    // clearing WindowManager lets InitWindow create a fresh window later.
    if(LyricsTextView!=null && WindowManager!=null)
    {
      if(LyricsTextView!=null) WindowManager.removeViewImmediate(LyricsTextView);
      WindowManager=null;
    }
    
  }
}
