package Audio.Models;

/**
 * destroy() may throw any exception, so callers must handle a failed release.
 */
public interface Lifecycle {

    /**
     * Releases the resources associated with the object.
     */
    void destroy() throws Exception;

}
