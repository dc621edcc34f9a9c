/*
 * Persists the app's user preferences as typed key-value pairs through LocalDataUtil, with each
 * option exposed as a static getter and setter pair that takes a Context. Each call names a group
 * (a constant or a string literal) and a key, and a setter and its getter must use the same group,
 * key and value type to reach the same stored entry. Getters that pass a fallback return it until
 * the setter first runs. Setters use either a Sync or an ASync write depending on the option.
 * RestoreDefaultLyricsSettings writes a fixed set of lyrics values back through the setters.
 */
package App.Ui;

import App.Alert;
import App.Application;

import Util.FileHelper;
import Util.LocalDataUtil;

import android.content.Context;

/**
 * Has no state of its own; every value lives in storage reached through LocalDataUtil, so callers
 * can read and write the same option from any component that has a Context.
 */
public class Settings {
    /**
     * Two distinct request codes, one for picking the vertical wallpaper and one for the
     * horizontal one; each must stay unique among the request codes the app uses so their results
     * can be told apart.
     */
    public static final int SelectVerticalWallPaperRequestCode = 114524;
    public static final int SelectHorizontalWallPaperRequestCode = 114525;
    /**
     * Group names passed to LocalDataUtil. Changing a value here moves every option in that group
     * to a new storage location, so values saved earlier stop being read and the getters fall back
     * to their defaults.
     */
    private static final String ApplicationSettings = "ApplicationSettings";
    private static final String AudioPlayerSettings = "AudioPlayerSettings";
    private static final String PlayViewSettings = "PlayViewSettings";
    private static final String OtherSettings = "OtherSettings";
    private static final String DefaultSetting = "DefaultSetting";

    /**
     * Stored under the literal group "AudioPlayer", which is not the AudioPlayerSettings constant
     * (that holds "AudioPlayerSettings"). This read uses the overload with no explicit fallback.
     */
    public static boolean IsNoFirstOpen(Context context) {
        return LocalDataUtil.getBooleanData(context, "AudioPlayer", "IsNoFirstOpen");
    }

    /**
     * Uses the Sync write, like the other application-level options below.
     */
    public static void SetIsNoFirstOpen(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, "AudioPlayer", "IsNoFirstOpen", Enable);
    }


    /**
     * Reads false until ApplicationSettings_SetEnableEnableLightLauncher has stored a value under
     * the same "EnableLightLauncher" key.
     */
    public static boolean ApplicationSettings_GetEnableLightLauncher(Context context) {
        return LocalDataUtil.getBooleanData(context, ApplicationSettings, "EnableLightLauncher", false);
    }

    public static void ApplicationSettings_SetEnableEnableLightLauncher(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, ApplicationSettings, "EnableLightLauncher", Enable);
    }

    /**
     * The only option in the ApplicationSettings group whose fallback is true, so this behaviour
     * is on for a user who has never changed it.
     */
    public static boolean ApplicationSettings_GetEnableBackPressedKillApp(Context context) {
        return LocalDataUtil.getBooleanData(context, ApplicationSettings, "EnableBackPressedKillApp", true);
    }

    public static void ApplicationSettings_SetEnableBackPressedKillApp(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, ApplicationSettings, "EnableBackPressedKillApp", Enable);
    }

    public static boolean ApplicationSettings_GetEnableStatusBarHide(Context context) {
        return LocalDataUtil.getBooleanData(context, ApplicationSettings, "EnableStatusBarHide", false);
    }

    public static void ApplicationSettings_SetEnableStatusBarHide(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, ApplicationSettings, "EnableStatusBarHide", Enable);
    }

    /**
     * "EnableStatusBarHide2" is a separate key from "EnableStatusBarHide"; the two flags are
     * stored and read independently, and both fall back to false.
     */
    public static boolean ApplicationSettings_GetEnableStatusBarHide2(Context context) {
        return LocalDataUtil.getBooleanData(context, ApplicationSettings, "EnableStatusBarHide2", false);
    }

    public static void ApplicationSettings_SetEnableStatusBarHide2(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, ApplicationSettings, "EnableStatusBarHide2", Enable);
    }


    /**
     * The only option stored in the PlayViewSettings group; it falls back to false.
     */
    public static boolean PlayViewSettings_GetEnableHideAudioInfo(Context context) {
        return LocalDataUtil.getBooleanData(context, PlayViewSettings, "EnableHideAudioInfo", false);
    }

    public static void PlayViewSettings_SetEnableHideAudioInfo(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, PlayViewSettings, "EnableHideAudioInfo", Enable);
    }

    /**
     * 是否记忆播放进度
     */
    public static boolean IsMemoryPlaybackProgress(Context context) {
        // Falls back to true, so progress memory is on until the user turns it off.
        return LocalDataUtil.getBooleanData(context, OtherSettings, "IsMemoryPlaybackProgress", true);
    }

    /**
     * 设置记忆播放进度
     */
    public static void SetIsMemoryPlaybackProgress(Context context, final boolean Enable) {
        // Unlike the application settings, the options in the OtherSettings group are written with
        // the ASync variant.
        LocalDataUtil.putBooleanDataASync(context, OtherSettings, "IsMemoryPlaybackProgress", Enable);
    }

    /**
     * 是否启用音频焦点
     */
    public static boolean IsEnableAudioFocus(Context context) {
        return LocalDataUtil.getBooleanData(context, OtherSettings, "IsEnableAudioFocus", true);
    }

    /**
     * 设置启用音频焦点
     */
    public static void SetIsEnableAudioFocus(Context context, final boolean Enable) {
        // Writes the same "IsEnableAudioFocus" key that IsEnableAudioFocus reads, whose fallback
        // is true.
        LocalDataUtil.putBooleanDataASync(context, OtherSettings, "IsEnableAudioFocus", Enable);
    }

    /**
     * 设置自动播放
     */
    public static void SetIsAutoPlayback(Context context, final boolean Enable) {
        // The setter comes before its getter here. IsAutoPlayback reads the same key through the
        // overload that passes no explicit fallback.
        LocalDataUtil.putBooleanDataASync(context, OtherSettings, "IsAutoPlayback", Enable);
    }

    public static boolean IsAutoPlayback(Context context) {
        return LocalDataUtil.getBooleanData(context, OtherSettings, "IsAutoPlayback");
    }

    /**
     * 是否自动打开抽屉
     */
    public static boolean IsAutoOpenDrawer(Context context) {
        // Read with the overload that passes no explicit fallback, like IsAutoPlayback.
        return LocalDataUtil.getBooleanData(context, OtherSettings, "IsAutoOpenDrawer");
    }


    /**
     * 设置自动打开抽屉
     */
    public static void SetIsAutoOpenDrawer(Context context, final boolean Enable) {
        LocalDataUtil.putBooleanDataASync(context, OtherSettings, "IsAutoOpenDrawer", Enable);
    }


    /**
     * The group is the string literal "FloatingLyricsSettings", repeated in all four
     * floating-lyrics methods, so every copy must be changed together or the reads and writes will
     * split across two groups.
     */
    public static boolean IsEnableFloatingLyrics(Context context) {
        return LocalDataUtil.getBooleanData(context, "FloatingLyricsSettings", "IsEnableFloatingLyrics");
    }

    public static void SetEnableFloatingLyrics(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataASync(context, "FloatingLyricsSettings", "IsEnableFloatingLyrics", Enable);
    }

    public static boolean IsEnableFloatingLyricsWithSubText(Context context) {
        return LocalDataUtil.getBooleanData(context, "FloatingLyricsSettings", "IsEnableFloatingLyricsWithSubText");
    }

    public static void SetEnableFloatingLyricsWithSubText(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataASync(context, "FloatingLyricsSettings", "IsEnableFloatingLyricsWithSubText", Enable);
    }


    /**
     * The stored key is "EnableTickerLyrics", without the "Is" prefix the method name carries; the
     * key string, not the method name, decides which saved value is found.
     */
    public static boolean IsEnableTickerLyrics(Context context) {
        return LocalDataUtil.getBooleanData(context, "TickerLyricsSettings", "EnableTickerLyrics");
    }

    public static void SetEnableTickerLyrics(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataASync(context, "TickerLyricsSettings", "EnableTickerLyrics", Enable);
    }

    public static boolean IsEnableTickerLyricsWithSubText(Context context) {
        return LocalDataUtil.getBooleanData(context, "TickerLyricsSettings", "EnableTickerLyricsWithSubText");
    }

    public static void SetEnableTickerLyricsWithSubText(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataASync(context, "TickerLyricsSettings", "EnableTickerLyricsWithSubText", Enable);
    }

    /**
     * "EnableTickerLyricsOnlySubText" and "EnableTickerLyricsWithSubText" are independent keys,
     * and nothing in these methods keeps the two from both being true.
     */
    public static boolean IsEnableTickerLyricsOnlySubText(Context context) {
        return LocalDataUtil.getBooleanData(context, "TickerLyricsSettings", "EnableTickerLyricsOnlySubText");
    }

    public static void SetEnableTickerLyricsOnlySubText(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataASync(context, "TickerLyricsSettings", "EnableTickerLyricsOnlySubText", Enable);
    }

    /**
     * Falls back to true, so artwork is shown in the media session until the user disables it.
     */
    public static boolean GetEnableMediaSessionShowMusicPicture(Context context) {
        return LocalDataUtil.getBooleanData(context, "MediaSessionSettings", "EnableMediaSessionShowMusicPicture", true);
    }

    public static void SetEnableMediaSessionShowMusicPicture(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataASync(context, "MediaSessionSettings", "EnableMediaSessionShowMusicPicture", Enable);
    }

    public static boolean GetEnableUseLowResolutionMusicPicture(Context context) {
        return LocalDataUtil.getBooleanData(context, "MediaSessionSettings", "UseLowResolutionMusicPicture", false);
    }

    /**
     * Writes with the Sync variant, while SetEnableMediaSessionShowMusicPicture in the same
     * "MediaSessionSettings" group uses ASync.
     */
    public static void SetEnableUseLowResolutionMusicPicture(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, "MediaSessionSettings", "UseLowResolutionMusicPicture", Enable);
    }

    /**
     * Returns the stored style as a raw int with fallback 0. SetAudioPlayMediaNotificationStyle
     * stores any int without a range check, so callers must pass only values the notification code
     * understands.
     */
    public static int GetAudioPlayMediaNotificationStyle(Context context) {
        return LocalDataUtil.getIntegerData(context, "AudioPlayMediaNotificationSettings", "Style", 0);
    }

    public static void SetAudioPlayMediaNotificationStyle(Context context, int Style) {
        LocalDataUtil.putIntegerDataSync(context, "AudioPlayMediaNotificationSettings", "Style", Style);
    }


    /**
     * Shares the "AudioPlayMediaNotificationSettings" group with the style value but uses its own
     * boolean key, with fallback false.
     */
    public static boolean GetEnableShowLyricsInMediaNotification(Context context) {
        return LocalDataUtil.getBooleanData(context, "AudioPlayMediaNotificationSettings", "ShowLyricsInMediaNotification", false);
    }

    public static void SetEnableShowLyricsInMediaNotification(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, "AudioPlayMediaNotificationSettings", "ShowLyricsInMediaNotification", Enable);
    }

    /**
     * Stored with the float methods and falling back to 0.5f. Reading or writing this key with
     * another value type would not go through the same typed methods.
     */
    public static float GetSavePlayHistoryThreshold(Context context) {
        return LocalDataUtil.getFloatData(context, "MusicLibrarySettings", "SavePlayHistoryThreshold", 0.5f);
    }

    public static void SetSavePlayHistoryThreshold(Context context, float SavePlaybackHistoryThreshold) {
        LocalDataUtil.putFloatDataASync(context, "MusicLibrarySettings", "SavePlayHistoryThreshold", SavePlaybackHistoryThreshold);
    }

    /**
     * Kept in the literal "AudioPlayer" group together with IsNoFirstOpen and
     * IsResetAddMusicPointer.
     */
    public static boolean IsResetPlayListToAllMusic(Context context) {
        return LocalDataUtil.getBooleanData(context, "AudioPlayer", "IsResetPlayListToAllMusic");
    }

    public static void SetResetPlayListToAllMusic(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataASync(context, "AudioPlayer", "IsResetPlayListToAllMusic", Enable);
    }

    public static boolean IsResetAddMusicPointer(Context context) {
        return LocalDataUtil.getBooleanData(context, "AudioPlayer", "IsResetAddMusicPointer");
    }

    public static void SetResetAddMusicPointer(Context context, final boolean Enable) {
        LocalDataUtil.putBooleanDataASync(context, "AudioPlayer", "IsResetAddMusicPointer", Enable);
    }

    /**
     * A float with fallback 0.3f; the setter stores any float without clamping it.
     */
    public static float GetDynamicBackgroundResolutionScaling(Context context) {
        return LocalDataUtil.getFloatData(context, "DynamicBackgroundSettings", "ResolutionScaling", 0.3f);
    }

    public static void SetDynamicBackgroundResolutionScaling(Context context, float Value) {
        LocalDataUtil.putFloatDataSync(context, "DynamicBackgroundSettings", "ResolutionScaling", Value);
    }

    /**
     * Read through the integer overload that passes no explicit fallback, as are the dark and
     * colour mask opacities and the mode in this group.
     */
    public static int GetDynamicBackgroundDarkMaskOpacity(Context context) {
        return LocalDataUtil.getIntegerData(context, "DynamicBackgroundSettings", "DynamicBackgroundDarkMaskOpacity");
    }

    public static void SetDynamicBackgroundDarkMaskOpacity(Context context, int Value) {
        LocalDataUtil.putIntegerDataSync(context, "DynamicBackgroundSettings", "DynamicBackgroundDarkMaskOpacity", Value);
    }


    /**
     * Stored under the "DynamicBackgroundSettings" group with the other dynamic background values,
     * written with the Sync variant.
     */
    public static boolean IsEnableDebugForDynamicBackground(Context context) {
        return LocalDataUtil.getBooleanData(context, "DynamicBackgroundSettings", "IsEnableDebugForDynamicBackground");
    }

    public static void SetIsEnableDebugForDynamicBackground(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, "DynamicBackgroundSettings", "IsEnableDebugForDynamicBackground", Enable);

    }

    /**
     * The mode is a plain int; SetDynamicBackgroundMode accepts any value without checking it.
     */
    public static int GetDynamicBackgroundMode(Context context) {
        return LocalDataUtil.getIntegerData(context, "DynamicBackgroundSettings", "DynamicBackgroundMode");
    }

    public static void SetDynamicBackgroundMode(Context context, int Mode) {
        LocalDataUtil.putIntegerDataSync(context, "DynamicBackgroundSettings", "DynamicBackgroundMode", Mode);

    }

    public static int GetDynamicBackgroundColorMaskOpacity(Context context) {
        return LocalDataUtil.getIntegerData(context, "DynamicBackgroundSettings", "DynamicBackgroundColorMaskOpacity");
    }

    public static void SetDynamicBackgroundColorMaskOpacity(Context context, int Value) {
        LocalDataUtil.putIntegerDataSync(context, "DynamicBackgroundSettings", "DynamicBackgroundColorMaskOpacity", Value);
    }


    /**
     * This is not a stored preference. It is built on every call by FileHelper from the app's
     * external files directory and the "WallPaper" subfolder name.
     */
    public static String GetActivityWallPaperImageFilePath(Context context) {
        return FileHelper.getApplicationExternalFilesDirectoryPath(context, "WallPaper");
    }

    /**
     * The key is only "Enable"; it does not clash with other options because the
     * "ActivityPageBackgroundSettings" group scopes it.
     */
    public static boolean GetActivityPageBackgroundEnable(Context context) {
        return LocalDataUtil.getBooleanData(context, "ActivityPageBackgroundSettings", "Enable");
    }

    public static void SetActivityPageBackgroundEnable(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, "ActivityPageBackgroundSettings", "Enable", Enable);
    }

    /**
     * Vertical and horizontal positions are separate int keys in the same group, both read without
     * an explicit fallback.
     */
    public static int GetActivityPageBackgroundVerticalPosition(Context context) {
        return LocalDataUtil.getIntegerData(context, "ActivityPageBackgroundSettings", "VerticalPosition");
    }

    public static void SetActivityPageBackgroundVerticalPosition(Context context, int VerticalPosition) {
        LocalDataUtil.putIntegerDataSync(context, "ActivityPageBackgroundSettings", "VerticalPosition", VerticalPosition);
    }

    public static int GetActivityPageBackgroundHorizontalPosition(Context context) {
        return LocalDataUtil.getIntegerData(context, "ActivityPageBackgroundSettings", "HorizontalPosition");
    }

    public static void SetActivityPageBackgroundHorizontalPosition(Context context, int HorizontalPosition) {
        LocalDataUtil.putIntegerDataSync(context, "ActivityPageBackgroundSettings", "HorizontalPosition", HorizontalPosition);
    }

    /**
     * Falls back to 0.6f, the same value RestoreDefaultLyricsSettings writes back.
     */
    public static float GetOtherLyricsTextSizePercentForLyrics(Context context) {
        return LocalDataUtil.getFloatData(context, "LyricsSettings", "OtherLyricsTextSizePercentForLyrics", 0.6f);
    }

    public static void SetOtherLyricsTextSizePercentForLyrics(Context context, float Value) {
        LocalDataUtil.putFloatDataSync(context, "LyricsSettings", "OtherLyricsTextSizePercentForLyrics", Value);
    }

    /**
     * Neither this debug flag nor the custom-font flag below is rewritten by
     * RestoreDefaultLyricsSettings, so both keep their stored values after a reset.
     */
    public static boolean IsEnableDebugForLyrics(Context context) {
        return LocalDataUtil.getBooleanData(context, "LyricsSettings", "EnableDebugForLyrics");
    }

    public static void SetIsEnableDebugForLyrics(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, "LyricsSettings", "EnableDebugForLyrics", Enable);
    }

    public static boolean IsEnableCustomFontForLyrics(Context context) {
        return LocalDataUtil.getBooleanData(context, "LyricsSettings", "EnableCustomFontForLyrics");
    }

    public static void SetEnableCustomFontForLyrics(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, "LyricsSettings", "EnableCustomFontForLyrics", Enable);
    }

    /**
     * Read without an explicit fallback; RestoreDefaultLyricsSettings stores false for it
     * explicitly.
     */
    public static boolean GetEnableBlurForLyrics(Context context) {
        return LocalDataUtil.getBooleanData(context, "LyricsSettings", "EnableBlurForLyrics");
    }

    public static void SetEnableBlurForLyrics(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, "LyricsSettings", "EnableBlurForLyrics", Enable);
    }

    /**
     * Falls back to true, matching the value RestoreDefaultLyricsSettings writes.
     */
    public static boolean GetEnableBoldTextForLyrics(Context context) {
        return LocalDataUtil.getBooleanData(context, "LyricsSettings", "EnableBoldTextForLyrics", true);
    }

    public static void SetEnableBoldTextForLyrics(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, "LyricsSettings", "EnableBoldTextForLyrics", Enable);
    }

    /**
     * An int with fallback 35, the same number used by RestoreDefaultLyricsSettings.
     */
    public static int GetLyricsTextSizeForLyrics(Context context) {
        return LocalDataUtil.getIntegerData(context, "LyricsSettings", "LyricsTextSizeForLyrics", 35);
    }

    public static void SetLyricsTextSizeForLyrics(Context context, int Value) {
        LocalDataUtil.putIntegerDataSync(context, "LyricsSettings", "LyricsTextSizeForLyrics", Value);
    }

    /**
     * 歌词大小缩放比例
     */
    public static float GetLyricsScaleSizeForLyrics(Context context) {
        // Falls back to 0.9f, which RestoreDefaultLyricsSettings also restores.
        return LocalDataUtil.getFloatData(context, "LyricsSettings", "LyricsScaleSizeForLyrics", 0.9f);
    }

    public static void SetLyricsScaleSizeForLyrics(Context context, float Value) {
        LocalDataUtil.putFloatDataSync(context, "LyricsSettings", "LyricsScaleSizeForLyrics", Value);
    }


    /**
     * The stored key is "LyricsMainRowPosition", shorter than the method name. Its fallback of
     * 0.10F equals the 0.1f that RestoreDefaultLyricsSettings writes.
     */
    public static float GetLyricsMainRowPositionForLyrics(Context context) {
        return LocalDataUtil.getFloatData(context, "LyricsSettings", "LyricsMainRowPosition", 0.10F);
    }

    public static void SetLyricsMainRowPositionForLyrics(Context context, float Position) {
        LocalDataUtil.putFloatDataSync(context, "LyricsSettings", "LyricsMainRowPosition", Position);
    }

    /**
     * 歌词行之间的间距
     */
    public static int GetLyricsRowsMarginsForLyrics(Context context) {
        // The key is "LyricsMarginsForLyrics", not "LyricsRowsMargins…". Its fallback is 40, the
        // value the reset writes.
        return LocalDataUtil.getIntegerData(context, "LyricsSettings", "LyricsMarginsForLyrics", 40);
    }

    public static void SetLyricsRowsMarginsForLyrics(Context context, int Value) {
        LocalDataUtil.putIntegerDataSync(context, "LyricsSettings", "LyricsMarginsForLyrics", Value);
    }


    /**
     * The key is "IsCenterTextAlign", shared with SetEnableCenterTextAlignForLyrics, and its
     * fallback is false.
     */
    public static boolean IsCenterTextAlignForLyrics(Context context) {
        return LocalDataUtil.getBooleanData(context, "LyricsSettings", "IsCenterTextAlign", false);
    }

    public static void SetEnableCenterTextAlignForLyrics(Context context, boolean Enable) {
        LocalDataUtil.putBooleanDataSync(context, "LyricsSettings", "IsCenterTextAlign", Enable);
    }


    /**
     * Takes no Context and uses Application.context for every write. It stores eight lyrics values
     * explicitly rather than removing the keys, and seven of them equal their getters' fallbacks:
     * for example, GetLyricsTextSizeForLyrics returns 35 both before any change and after a reset.
     * If a fallback in a getter changes, the matching number here must change too.
     */
    public static void RestoreDefaultLyricsSettings() {
        // Each setter is a separate Sync write, so if one throws, the writes before it stay stored
        // and the ones after it are skipped.
        try {
            SetEnableBoldTextForLyrics(Application.context, true);
            SetEnableCenterTextAlignForLyrics(Application.context, false);
            SetEnableBlurForLyrics(Application.context, false);
            SetLyricsTextSizeForLyrics(Application.context, 35);
            SetOtherLyricsTextSizePercentForLyrics(Application.context, 0.6F);
            SetLyricsScaleSizeForLyrics(Application.context, 0.9f);
            SetLyricsMainRowPositionForLyrics(Application.context, 0.1f);
            SetLyricsRowsMarginsForLyrics(Application.context, 40);
        } catch (Exception e) {
            // A failure is shown to the user through Alert instead of propagating, so the caller
            // cannot tell whether the reset finished.
            Alert.showAlertMessage(e);
        }
    }
}
