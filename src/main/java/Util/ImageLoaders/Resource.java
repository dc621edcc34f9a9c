/*
 * Declares a wrapper exposing its value's class, the value, a size and a recycle hook.
 */
package Util.ImageLoaders;

public interface Resource<V>
{
	Class<V> getResourceClass();

	V get();

	int getSize();

	void recycle();
}
