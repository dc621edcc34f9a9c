package Util.ImageLoaders;

/**
 * Size-bounded cache of Resource values under arbitrary keys. trimMemory takes ComponentCallbacks2
 * levels.
 */
public interface MemoryCache
{
	void setSizeMultiplier(float multiplier);

	/**
	 * Returns the current size of the cache.
	 */
	long getCurrentSize();

	/**
	 * Returns the maximum size of the cache.
	 */
	long getMaxSize();

	Resource<?> put(Object key, Resource<?> processor);

	Resource<?> remove(Object key);

	void clearMemory();

	void trimMemory(int level);

	void setResourceRemovedListener(ResourceRemovedListener listener);

	interface ResourceRemovedListener
	{
		void onResourceRemoved(Resource<?> removed);
	}
}
