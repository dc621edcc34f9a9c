/*
 * Checks in the background whether a release newer than the installed version has been published.
 * checkUpdate(boolean) picks the release URL, which a system property can replace, and passes it
 * with the installed version name to startCheckForUpdate, which runs an UpdateRunnable on a new
 * thread. The runnable downloads and parses the release JSON, then compares tag_name with the
 * version through checkUpdate(LastRelease, String). It calls the callback only for a newer
 * release, and with showDialog set it also reports progress and the outcome through alerts.
 */
package App.Update;

import App.Alert;
import App.Application;

import Util.JSONUtil;
import Util.MathUtils;
import Util.Network.HttpBuilder;

import music.hifistatus.Main;
import music.hifistatus.R;

public class UpdateHelper {
    public static void checkUpdate(boolean showDialog) {
        // Debug builds never check, so neither alerts nor the callback happen.
        if (Application.debugMode) return;

        String VerName = Application.INSTANCE.getPackageVersionName();
        // The app.update.link system property overrides the default endpoint, which returns the
        // latest release as JSON.
        String LastReleaseLink = System.getProperty("app.update.link", "https://api.github.com/repos/example-dev/Music-Player/releases/latest");

        startCheckForUpdate(LastReleaseLink, VerName, new CheckForUpdateCallback() {
            @Override
            public void run(LastRelease Update) {
                // Runs on the CheckForUpdateThread worker rather than the UI thread, so the
                // release is handed to Main for display.
                Main.SendMainUIControl(2, Update);
            }
        }, showDialog);
    }

    public static void startCheckForUpdate(String updateLink, String tagName, CheckForUpdateCallback callback, boolean showDialog) {
        UpdateRunnable updateRunnable = new UpdateRunnable(updateLink, tagName, callback, showDialog);
        Thread thread = new Thread(updateRunnable);
        thread.setName("CheckForUpdateThread");
        thread.start();
    }

    /**
     * Returns true only when the release tag is numerically higher than the version name; a null
     * input or an identical string returns false. For example, tag "2.0" against "1.9.9" gives 2 >
     * 1 at part 0, so true is returned before the later parts are read.
     */
    public static boolean checkUpdate(LastRelease Update, String VerName) {
        if (Update == null) return false;

        if (VerName == null) return false;

        String tag = Update.tag_name;
        if (tag == null) return false;

        // 相等返回false
        if (tag.equals(VerName)) return false;

        String[] tagnumber = tag.split("\\.");
        String[] VerNameNumber = VerName.split("\\.");

        // Tags with a different number of parts are compared with missing parts counted as 0, so
        // "1.3" against "1.2.1" returns true and "1.2" against "1.2.1" returns false.
        int parts = Math.max(tagnumber.length, VerNameNumber.length);

        // Compare version parts from the most significant one
        for (int i = 0; i < parts; i++) {
            int remote = i < tagnumber.length ? MathUtils.parseNumber(tagnumber[i]) : 0;
            int local = i < VerNameNumber.length ? MathUtils.parseNumber(VerNameNumber[i]) : 0;
            if (remote > local) {
                return true;
            }
            if (remote < local) {
                return false;
            }
        }
        // Every part is equal after padding, as in "1.2.0" against "1.2", so the release does not
        // count as newer.
        return false;
    }

    public interface CheckForUpdateCallback {
        void run(LastRelease Update);
    }

    public static class UpdateRunnable implements Runnable {
        private String updateLink;
        private String tagName;
        private CheckForUpdateCallback callback;
        private boolean showDialog;

        public UpdateRunnable(String updateLink, String tagName, CheckForUpdateCallback callback, boolean showDialog) {
            this.updateLink = updateLink;
            this.tagName = tagName;
            this.callback = callback;
            this.showDialog = showDialog;
        }

        @Override
        public void run() {
            if (showDialog) {
                Alert.showAlertMessageInUIThread(Application.string(R.string.checking_for_updates));
            }

            LastRelease update = null;
            boolean connectFailed = false;
            try {
                // Returning here still runs the finally block, where the null update makes
                // checkUpdate return false.
                if (updateLink == null || tagName == null) return;

                String releaseJson = null;
                HttpBuilder httpBuilder = new HttpBuilder();
                try {
                    releaseJson = httpBuilder.get(updateLink);
                } catch (Exception ignored) {
                    // Marks the failure so the finally block does not follow the connection error
                    // with an already-latest alert.
                    connectFailed = true;
                    if (showDialog) {
                        Alert.showAlertMessageInUIThread(Application.string(R.string.unable_to_connect_to_the_internet));
                    }
                }

                if (releaseJson != null) {
                    update = (LastRelease) JSONUtil.toEntity(releaseJson, LastRelease.class);
                }
            } catch (Exception e) {
                Alert.showAlertMessageInUIThread(e.toString());
            } finally {
                // Runs on every path, including the early return, a network failure and a parse
                // exception; a null update always takes the else branch.
                if (UpdateHelper.checkUpdate(update, tagName)) {
                    if (callback != null) {
                        callback.run(update);
                    }
                } else {
                    if (showDialog && !connectFailed) {
                        Alert.showAlertMessageInUIThread(Application.string(R.string.it_is_already_the_latest_version));
                    }
                }
            }
        }


        /**
         * Drops the references so the link, version and callback are no longer held by this
         * runnable.
         */
        public void release() {
            this.updateLink = null;
            this.tagName = null;
            this.callback = null;
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                release();
            } finally {
                super.finalize();
            }
        }
    }

    public void destroy() {

    }

    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }
}
