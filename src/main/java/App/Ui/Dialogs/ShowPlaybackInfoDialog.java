/*
 * Shows the current audio player's information text in a cancelable blur dialog with one confirm
 * button; it does nothing when no player exists, and any exception while building or showing the
 * dialog is reported as an alert.
 */
package App.Ui.Dialogs;

import App.Alert;
import App.Application;

import UI.Dialog.BlurDialog;

import android.content.Context;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class ShowPlaybackInfoDialog {

    public ShowPlaybackInfoDialog(Context Context) {

        try {
            if(AudioPlayerUsers._AudioPlayer == null) return;

            String Msg = AudioPlayerUsers._AudioPlayer.GetAudioPlayerInformation();

            BlurDialog.Builder Builder = new BlurDialog.Builder(Context);
            Builder.setMessage(Msg);
            Builder.setPositiveButton(Application.string(R.string.sure), null);
            Builder.setCancelable(true);

            BlurDialog Create = Builder.create();
            Create.show();

        } catch(Exception e) {
            Alert.showAlertMessage(e.toString());
        }
    }
}
