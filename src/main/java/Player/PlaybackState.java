/*
 * Player lifecycle states, each tagged with an integer code from -1 for ERROR to 5.
 */
package Player;

public enum PlaybackState{
    ERROR(-1),
    IDLE(0),
    PREPARING(1),
    PREPARED(2),
    PLAYING(3),
    PAUSED(4),
    PLAYBACK_COMPLETED(5);
    private final int value;
    PlaybackState(int value){
        this.value = value;
    }
}
