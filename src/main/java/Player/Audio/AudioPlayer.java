/*
 * A player that wires one AudioPlaybackTrackFactory into an AudioPlaybackQueueManager at
 * construction. It forwards each new configuration to that factory, so tracks built later use it.
 * Events are handled by InternalHandler on the looper of the context's player event handler.
 */
package Player.Audio;

import Player.Models.PlayerContext;
import Player.Models.Player;

import android.os.Looper;
import android.os.Message;

/**
 * Name   			: AudioPlayer
 * Description		: Audio specific player instance
 */
public class AudioPlayer extends Player {

	private AudioPlayerConfiguration playerConfiguration;
	/**
	 * Created at field initialisation, so it already exists when the constructor body hands it to
	 * the queue manager.
	 */
	private AudioPlaybackTrackFactory playbackTrackFactory = new AudioPlaybackTrackFactory();
	private AudioPlaybackQueueManager playbackQueueManager;
	
	public AudioPlayer(PlayerContext ctx) {
		super(ctx);

		this.playbackQueueManager = new AudioPlaybackQueueManager(ctx, playbackTrackFactory);
	}

	
	public void setPlayerConfiguration(AudioPlayerConfiguration config) {
		// A null configuration is rejected outright rather than leaving the factory with none.
		if (config == null) {
			throw new RuntimeException("setPlayerConfiguration(AudioPlayerConfiguration = null)");
		}
		
		// A separate object, so later setter calls on the caller's configuration do not reach
		// tracks. The same copy is shared with the factory.
		playerConfiguration = config.copy();
		
		if(playbackTrackFactory != null)
			playbackTrackFactory.setPlayerConfiguration(playerConfiguration);
	}
	
	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public void setVolume(float volume) {
		
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		
	}

	@Override
	public void seeTo(long microseconds) {
		
	}

	@Override
	public void setLooping(boolean isLooping) {
		
	}

	@Override
	public void prepare() {
		
	}

	@Override
	public void start() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void stop() {
		
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void destroy() {
		
	}

	@Override
	protected DefaultEventHandler createEventHandler() {
		// Binding to that looper makes messages run on the event handler's thread.
		return new InternalHandler(this, this.getPlayerContext().getPlayerEventHandler().getLooper());
	}
	
	private static class InternalHandler extends Player.DefaultEventHandler {
		public InternalHandler(Player instance, Looper loop) {
			super(instance, loop);
		}

        @Override
		public void handleMessage(Message msg) {
        	// All messages go to the default handling.
        	super.handleMessage(msg);
        }
	}
}
