/*
 * Helpers that forward alert messages to Alert on the UI thread and open a URI in whichever app
 * handles ACTION_VIEW.
 */
package Util;

import App.Alert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    public static void showAlertMessage(final Object Msg, final int Duration) {
        Alert.showAlertMessageInUIThread(Msg, Duration);
    }

    public static void showAlertMessage(final Object Msg) {
        showAlertMessage(Msg, 0);
    }



    public static void openUri(final Context context,final String uri) {
        try {
            if (context == null || uri == null) return;
            Uri Through = Uri.parse(uri);
            Intent it = new Intent(Intent.ACTION_VIEW, Through);
            // NEW_TASK is needed because context may not be an Activity; a failure such as no
            // matching app is shown as an alert.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception E) {
            showAlertMessage(E);
        }
    }


}
