/*
 * A size-bounded cache of Resource objects built on LruCache. Each entry's weight is its own
 * getSize(), each eviction is reported to one optional listener, and trimMemory shrinks the cache
 * by level.
 */
package Database.Util;

public class LruResourceCache extends LruCache<Object, Resource<?>> implements MemoryCache {
    private ResourceRemovedListener listener;

    public LruResourceCache(long size) {
        super(size);
    }

    @Override
    public void setResourceRemovedListener(ResourceRemovedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemEvicted(Object key, Resource<?> item) {
        // Evictions are reported only when a listener is set and the item is not null.
        if (listener != null && item != null) listener.onResourceRemoved(item);
    }

    @Override
    protected int getSize(Resource<?> item) {
        if (item == null) {
            // A null item is weighed by the base class's rule.
            return super.getSize(null);
        } else {
            return item.getSize();
        }
    }

    // Clears everything at level 40 or above, halves the cache at 20 or above and at 15
    @Override
    public void trimMemory(int level) {
        if (level >= 40) {
            clearMemory();
        } else if (level >= 20 || level == 15) {
            // Halves capacity; with a maximum of 100, the cache is trimmed down to 50.
            trimToSize(getMaxSize() / 2);
        }
    }
}
