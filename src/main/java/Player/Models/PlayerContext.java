/*
 * Bundles the application context, the system audio manager and one player event handler created
 * per instance. It also offers logging and alert helpers that accept either a single value or an
 * array.
 */
package Player.Models;

import App.Alert;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.Arrays;

public class PlayerContext {


    private static final String TAG = "PlayerContext";


    private Context applicationContext;
    private AudioManager audioManager;
    private PlayerEventHandler playerEventHandler;


    /**
     * Keeps the application context rather than the one passed in, so this object does not hold on
     * to a short-lived context. The audio manager is still looked up through the given context.
     */
    public PlayerContext(Context context) {
        applicationContext = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        playerEventHandler = new PlayerEventHandler();
    }


    public Context getApplicationContext() {
        return applicationContext;
    }


    public AudioManager getAudioManager() {
        return audioManager;
    }


    public PlayerEventHandler getPlayerEventHandler() {
        return playerEventHandler;
    }


    /**
     * Arrays.toString renders each element, so an array of a and b logs as [a, b], and a null
     * array logs as null.
     */
    public <T> void log(T[] obj) {
        log(Arrays.toString(obj));
    }


    public void log(Object obj) {
        // String.valueOf turns a null argument into the text null, logged at info level.
        Log.i(TAG, String.valueOf(obj));
    }


    public void log(Object obj, Throwable e) {
        Log.i(TAG, String.valueOf(obj), e);
    }


    public <T> void alert(T[] obj) {
        alert(Arrays.toString(obj));
    }


    public void alert(Object obj) {
        Alert.showAlertMessageInUIThread(obj);
    }
}
