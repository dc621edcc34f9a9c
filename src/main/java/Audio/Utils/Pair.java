/*
 * Pairs two values of any types in public, reassignable fields.
 */
package Audio.Utils;

/**
 * Two values held together.
 */
public class Pair<A, B> {
    public A first;
    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
