package Database.Util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Size-bounded cache that drops the least recently used entries first. Each item weighs
 * getSize(item), 1 unless a subclass says otherwise; evicted items go to onItemEvicted.
 */
public class LruCache<T, Y> {
    private final Map<T, Y> cache = new LinkedHashMap<>(100, 0.75f, true);
    private final long initialMaxSize;
    private long maxSize;
    private long currentSize;

    public LruCache(long size) {
        this.initialMaxSize = size;
        this.maxSize = size;
    }

    /**
     * Sets the maximum size to the initial size times multiplier, evicting entries as needed.
     */
    public synchronized void setSizeMultiplier(float multiplier) {
        if (multiplier < 0)
            throw new IllegalArgumentException("Multiplier must be >= 0");
        maxSize = Math.round(initialMaxSize * multiplier);
        trimToSize(maxSize);
    }

    protected int getSize(Y item) {
        return 1;
    }

    protected void onItemEvicted(T key, Y item) {
    }

    public synchronized long getMaxSize() {
        return maxSize;
    }

    public synchronized long getCurrentSize() {
        return currentSize;
    }

    /**
     * Returns the item under key, or null, and marks it as most recently used.
     */
    public synchronized Y get(T key) {
        return cache.get(key);
    }

    /**
     * Returns the item replaced under key, or null. An item at least as large as the whole cache is
     * not kept and goes straight to onItemEvicted.
     */
    public synchronized Y put(T key, Y item) {
        final int itemSize = getSize(item);
        if (itemSize >= maxSize) {
            onItemEvicted(key, item);
            return null;
        }
        if (item != null)
            currentSize += itemSize;
        Y old = cache.put(key, item);
        if (old != null) {
            currentSize -= getSize(old);
            if (!old.equals(item))
                onItemEvicted(key, old);
        }
        trimToSize(maxSize);
        return old;
    }

    public synchronized Y remove(T key) {
        Y value = cache.remove(key);
        if (value != null)
            currentSize -= getSize(value);
        return value;
    }

    public void clearMemory() {
        trimToSize(0);
    }

    /**
     * Evicts the least recently used entries until the current size is at most size.
     */
    protected synchronized void trimToSize(long size) {
        Iterator<Map.Entry<T, Y>> iterator = cache.entrySet().iterator();
        while (currentSize > size && iterator.hasNext()) {
            Map.Entry<T, Y> last = iterator.next();
            Y toRemove = last.getValue();
            currentSize -= getSize(toRemove);
            T key = last.getKey();
            iterator.remove();
            onItemEvicted(key, toRemove);
        }
    }
}
