/*
 * Turns media-button and becoming-noisy broadcasts into calls on AudioPlayerUsers. A media key
 * acts only when it is released. Next or previous held for a second or more is ignored. Unplugging
 * headphones pauses playback. Test registers this class with AudioManager as the receiver for
 * media button events.
 */
package music.hifistatus;

import App.Alert;
import App.Application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver
{
    public static MediaButtonReceiver getMediaButtonReceiver(Context context) {
        return null;
    }

    public static void unregisterReceiver() {
       
    }

    public static void Test()
    {
        // Uses the application-wide context, so the registration does not depend on the context
        // passed to any receiver call.
        AudioManager audioManager = (AudioManager)Application.context.getSystemService(Context.AUDIO_SERVICE);
        ComponentName name = new ComponentName(Application.context.getPackageName(), MediaButtonReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(name);
    }

    @Override
    public void onReceive(Context context, Intent Intent)
    {
        if (Intent == null) return;
        String Action = Intent.getAction();
        if (Action == null) return;
        try
        {
            if (Intent.ACTION_MEDIA_BUTTON.equals(Action))
            {
                if (!Intent.hasExtra(Intent.EXTRA_KEY_EVENT)) return;
                Object o = Intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (o == null || !(o instanceof KeyEvent)) return;
                KeyEvent KeyEvent = (KeyEvent)o;
                if (KeyEvent == null) return;
                boolean IsActionUp;
				IsActionUp = KeyEvent.getAction() == KeyEvent.ACTION_UP;
                // Key-down events are dropped so that one physical press gives one command.
                if (!IsActionUp)
                {
                    return;
                }
                int KeyCode = KeyEvent.getKeyCode();
                // a press held for at least one second counts as a long press
                boolean IsLongPress = (KeyEvent.getEventTime() - KeyEvent.getDownTime()) >= 1000L;
                // Play/pause and the headset hook send code 1, next sends 3 and previous sends 2.
                // For example, a next key released 1200 ms after it went down counts as a long
                // press and does nothing.
                switch (KeyCode)
                {
                    case android.view.KeyEvent.KEYCODE_MEDIA_PLAY:
                    {
                        AudioPlayerUsers.PlayMusic();
                    }
                    break;
                    case android.view.KeyEvent.KEYCODE_MEDIA_PAUSE:
                    {
                        AudioPlayerUsers.PauseMusic();
                    }
                    break;
                    case android.view.KeyEvent.KEYCODE_HEADSETHOOK:
                    case android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    {
                        AudioPlayerUsers.SendAudioPlayerControl(1);
                    }
                    break;
                    case android.view.KeyEvent.KEYCODE_MEDIA_NEXT:
                    {
                        if (!IsLongPress) AudioPlayerUsers.SendAudioPlayerControl(3);
                    }
                    break;
                    case android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    {
                        if (!IsLongPress) AudioPlayerUsers.SendAudioPlayerControl(2);
                    }
                    break;
                }
                // Runs for every released media key, including codes not handled above. For an
                // ordered broadcast, this keeps lower-priority receivers from handling the same
                // key.
                this.abortBroadcast();
            }
            else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(Action))
            {
                AudioPlayerUsers.PauseMusic();
            }
        }
        catch (Exception E)
        {
            // A failure in any player call is shown as an alert with the exception text.
            Alert.showAlertMessage(E.toString());
        }
    }
}
