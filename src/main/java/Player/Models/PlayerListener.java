package Player.Models;

/**
 * Declares no callbacks; the listener interfaces in use are nested in Player.
 */
public interface PlayerListener {
}
