/*
 * Contract for a size-bounded cache of Resource values that can be trimmed by level and reports
 * removed resources to one listener.
 */
package Database.Util;

public interface MemoryCache {
    void setSizeMultiplier(float multiplier);

    long getCurrentSize();

    long getMaxSize();

    Resource<?> put(Object key, Resource<?> resource);

    Resource<?> remove(Object key);

    void clearMemory();

    void trimMemory(int level);

    void setResourceRemovedListener(ResourceRemovedListener listener);

    interface ResourceRemovedListener {
        void onResourceRemoved(Resource<?> resource);
    }
}
