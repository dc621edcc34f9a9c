/*
 * A cached value that reports its size and can be recycled.
 */
package Database.Util;

public interface Resource<V> {

    Class<V> getResourceClass();

    V get();

    int getSize();

    void recycle();
}
