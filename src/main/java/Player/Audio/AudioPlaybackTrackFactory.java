/*
 * Creates an AudioPlaybackTrack for each queue request, passing the source and the configuration
 * last set. Building before any configuration is set hands the track null, which file parsing then
 * reads from.
 */
package Player.Audio;

import Player.Models.PlaybackQueueRequest;
import Player.Models.PlaybackTrack;
import Player.Models.PlaybackTrackFactory;
import Player.Models.PlayerContext;

/**
 * Name        : AudioPlaybackTrackFactory
 * Description: A PlaybackTrackFactory for audio playback track
 */
public class AudioPlaybackTrackFactory implements PlaybackTrackFactory {
    private AudioPlayerConfiguration playerConfiguration;

    /**
     * Stores the object as given. AudioPlayer passes its own copy.
     */
    public void setPlayerConfiguration(AudioPlayerConfiguration config) {
        this.playerConfiguration = config;
    }

    @Override
    public PlaybackTrack build(PlayerContext playerContext,
            PlaybackQueueRequest request) throws Exception {
        return new AudioPlaybackTrack(playerContext, request.playbackSource, playerConfiguration);
    }
}
