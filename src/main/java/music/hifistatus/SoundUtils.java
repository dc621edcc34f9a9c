/*
 * Turns on and reads the speaker boombox system property through SystemProperties.
 */
package music.hifistatus;

import android.text.TextUtils;

public class SoundUtils
{
	public static void SetSupportBoomBox()
	{
		SystemProperties.set("persist.audio.spk_boombox", "on");
	}
	public static boolean isSupportBoomBox()
	{
		boolean isSupported = false;

		// Compared in lower case, so "ON" also counts; the empty value from a failed read gives
		// false.
		String BoomboxEnabledStatus = SystemProperties.get("persist.audio.spk_boombox").toLowerCase();
		isSupported = (TextUtils.equals(BoomboxEnabledStatus, "on")) ? true : false;

		return isSupported;
	}
}
