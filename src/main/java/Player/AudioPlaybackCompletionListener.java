/*
 * Marks an AudioPlaybackTrack as finished once the MediaPlayer this listener is registered on
 * reaches the end of its media.
 */
package Player;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

class AudioPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final @NonNull AudioPlayer.AudioPlaybackThread audioPlaybackThread;
    private final @NonNull AudioPlaybackTrack audioPlaybackTrack;

    AudioPlaybackCompletionListener(
            final @NonNull AudioPlayer.AudioPlaybackThread audioPlaybackThread,
            final @NonNull AudioPlaybackTrack audioPlaybackTrack) {
        this.audioPlaybackThread = audioPlaybackThread;
        this.audioPlaybackTrack = audioPlaybackTrack;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // This flag is the only state changed here; the MediaPlayer argument is not read.
        audioPlaybackTrack.PlaybackComplete = true;
    }//onCompletion

}
