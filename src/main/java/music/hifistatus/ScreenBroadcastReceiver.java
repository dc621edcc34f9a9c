/*
 * Tracks whether the screen is on in the static flag ScreenOn, updated by one shared receiver
 * registered for screen-on, screen-off and user-present broadcasts. registerReceiver reuses the
 * existing instance if there is one; unregisterListener unregisters it and clears the reference,
 * so the next register makes a fresh one.
 */
package music.hifistatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
    /**
     * Starts true, so until the first broadcast arrives the screen is taken to be on.
     */
    public static boolean ScreenOn = true;
    public static ScreenBroadcastReceiver ScreenBroadcastReceiver;

    public static void unregisterListener(Context Host) {
        if (ScreenBroadcastReceiver != null) {
            ScreenBroadcastReceiver.clearAbortBroadcast();
            Host.unregisterReceiver(ScreenBroadcastReceiver);
            ScreenBroadcastReceiver = null;
        }
    }

    public static void registerReceiver(Context Host) {
        if (ScreenBroadcastReceiver == null) ScreenBroadcastReceiver = new ScreenBroadcastReceiver();
        IntentFilter Filter = new IntentFilter();
        Filter.addAction(Intent.ACTION_SCREEN_ON);
        Filter.addAction(Intent.ACTION_SCREEN_OFF);
        Filter.addAction(Intent.ACTION_USER_PRESENT);
        Host.registerReceiver(ScreenBroadcastReceiver, Filter);
    }

    @Override
    public void onReceive(Context context, Intent Received) {
        String Action = Received.getAction();
        // Intents without an action are ignored, and any action not listed below leaves ScreenOn
        // unchanged.
        if (Action == null) return;
        switch (Action) {
            case Intent.ACTION_SCREEN_OFF:
                ScreenOn = false;
                break;
            case Intent.ACTION_SCREEN_ON:
            // A user-present broadcast also counts as screen on.
            case Intent.ACTION_USER_PRESENT:
                ScreenOn = true;
                break;
        }
    }
}
