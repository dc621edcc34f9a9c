package Player.Audio;

import Player.Models.PlaybackQueueManager;
import Player.Models.PlaybackTrackFactory;
import Player.Models.PlayerContext;

/**
 * Name   			: AudioPlaybackQueueManager
 * Description		: An audio specific implementation of PlaybackQueueManager.
 */
public class AudioPlaybackQueueManager extends PlaybackQueueManager {
	
	/**
	 * Protected, so only this package or a subclass can create it; AudioPlayer passes in its own
	 * track factory.
	 */
	protected AudioPlaybackQueueManager(PlayerContext ctx, PlaybackTrackFactory playbackTrackFactory) {
		super(ctx, playbackTrackFactory);
	}
}
