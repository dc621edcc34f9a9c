/*
 * Exposes the app's play list to media browser clients such as system UI. onCreate links the
 * service to the media session token from MediaSessionManager. onGetRoot hands every client the
 * same root id, and onLoadChildren turns the ids from MusicPlayListLibrary's play list into
 * playable items using the tracks in AudioPlayerUsers.MusicList. onStartCommand returns
 * START_STICKY, which asks Android to restart the service after it is killed.
 */
package music.hifistatus;

import App.Alert;

import Library.Music;
import Library.MusicPlayListLibrary;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MediaBrowserService extends android.service.media.MediaBrowserService {
    /**
     * The only root id. onLoadChildren never checks parentId, so every parent request receives the
     * whole play list.
     */
    private final String MEDIA_ROOT_ID = "music.hifistatus.MediaBrowserService";

    public MediaBrowserService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the lookup below, which reads the session token from the manager.
        AudioPlayerUsers.CreateMediaSessionManager();

        final MediaSessionManager mediaSessionManager = MediaSessionManager.GetInstance(getApplicationContext());

        // If there is no manager, no session token is set.
        if (mediaSessionManager != null) {
            setSessionToken(mediaSessionManager.GetMediaSessionToken());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // 对于查询最近播放音乐的 UI 特殊处理一下
        if ("com.android.systemui".equalsIgnoreCase(clientPackageName)) {
            // When system UI asks for recent media with the RECENT hint, the flag is echoed in the
            // root extras. Any other client, or a request without the hint, gets a root with no
            // extras.
            if (rootHints != null && rootHints.getBoolean("android.service.media.extra.RECENT")) {
                final Bundle extra = new Bundle();
                extra.putBoolean("android.service.media.extra.RECENT", true);
                return new BrowserRoot(MEDIA_ROOT_ID, extra);
            }
        }

        return new BrowserRoot(MEDIA_ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(String parentId,
                               Result<List<MediaBrowser.MediaItem>> result) {
        try {
            // detach lets sendResult come later; on each normal path below it is still sent before
            // the method returns.
            result.detach();
            final List<MediaBrowser.MediaItem> mediaItems = new ArrayList<>();
            final ArrayList<Integer> musicArray = MusicPlayListLibrary.INSTANCE.GetPlayList();
            final LinkedHashMap<Integer, Music> musicList = AudioPlayerUsers.MusicList;

            // If either source is null or empty, the client gets an empty children list.
            if (musicArray == null || musicArray.isEmpty()
                || musicList == null || musicList.isEmpty()) {
                result.sendResult(mediaItems);
                return;
            }

            // Items follow the play list order, and ids missing from MusicList are skipped. For
            // example, a play list of [3, 7, 9] with tracks for 3 and 9 yields two items.
            final Integer[] musics = musicArray.toArray(new Integer[musicArray.size()]);

            for (int i = 0; i < musics.length; i++) {
                final int musicId = musics[i];
                final Music music = musicList.get(musicId);

                if (music == null) {
                    continue;
                }

                final MediaMetadata.Builder builder = new MediaMetadata.Builder();
                builder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, String.valueOf(music.Id));
                builder.putString(MediaMetadata.METADATA_KEY_TITLE, music.Title);
                builder.putString(MediaMetadata.METADATA_KEY_ARTIST, music.Artist);
                builder.putString(MediaMetadata.METADATA_KEY_ALBUM, music.Album);
                // Duration is divided by 1000 before storing, so 215000 becomes 215.
                builder.putLong(MediaMetadata.METADATA_KEY_DURATION, music.Duration / 1000L);

                final MediaMetadata metadata = builder.build();
                final MediaBrowser.MediaItem mediaItem =
                        new MediaBrowser.MediaItem(
                                metadata.getDescription(), MediaBrowser.MediaItem.FLAG_PLAYABLE);

                mediaItems.add(mediaItem);
            }

            result.sendResult(mediaItems);
        } catch (Exception e) {
            // Failures are reported with an alert.
            Alert.showAlertMessage(e.toString());
        }
    }
}
