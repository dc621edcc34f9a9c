package Player.Models;

import android.os.HandlerThread;

/**
 * The player's event thread. It starts when created, so its looper is ready for the players'
 * event handlers.
 */
public class PlayerEventHandler extends HandlerThread {

    private static final String TAG = "PlayerEventHandler";


    public PlayerEventHandler() {
        super(TAG);
        start();
    }
}
