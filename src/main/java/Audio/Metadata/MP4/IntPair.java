/*
 * Mutable pair of ints that Item(int, int) stores as its value.
 */
package Audio.Metadata.MP4;

public class IntPair {
    public int first;
    public int second;
}
