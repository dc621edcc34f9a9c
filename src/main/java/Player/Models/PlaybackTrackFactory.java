/*
 * Builds a track from a queued request. Any exception it throws makes the worker skip that
 * request.
 */
package Player.Models;

public interface PlaybackTrackFactory {
    PlaybackTrack build(PlayerContext playerContext, PlaybackQueueRequest packet) throws Exception;
}
