/*
 * Abstract factory that opens a Stream for a path, plus a boolean check on a path.
 */
package Audio.Models;

public abstract class StreamFactory {
	
    public static final String TAG="StreamFactory";

    public abstract Stream create(String path) throws Exception;

    public abstract boolean findFactory(String path);
}
