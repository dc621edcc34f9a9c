/*
 * Immutable pair of begin and end times in microseconds. The constructor stores them as given and
 * does not check that begin comes before end.
 */
package Player.Models;

public class CueSheet {


    private final long beginMicroseconds;
    private final long endMicroseconds;


    public CueSheet(final long beginMicroseconds, final long endMicroseconds) {
        this.beginMicroseconds = beginMicroseconds;
        this.endMicroseconds = endMicroseconds;
    }


    public final long beginMicroseconds() {
        return beginMicroseconds;
    }


    public final long endMicroseconds() {
        return endMicroseconds;
    }


}
