/*
 * Adapts the LRU cache to hold Resource values. Its size and eviction hooks go to typed overloads
 * that read Resource.getSize and pass each evicted non-null resource to the optional listener.
 * trimMemory shrinks the cache under system memory pressure.
 */
package Util.ImageLoaders;

import android.content.ComponentCallbacks2;

public class LruResourceCache extends LruCache implements MemoryCache
{
	
	public Resource put(Object key, Resource item) {
		return (Resource) super.put(key, (Object) item);
	}

	public Resource remove(Object key) {
		return (Resource) super.remove(key);
	}

	private ResourceRemovedListener listener;
	
	public LruResourceCache(long size)
	{
		super(size);
	}
	
	public void setResourceRemovedListener(ResourceRemovedListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected int getSize(Object item)
	{
		return getSize((Resource<?>) item);
	}

	@Override
	protected void onItemEvicted(Object key, Object item)
	{
		onItemEvicted(key, (Resource<?>) item);
	}
	
	protected void onItemEvicted(Object key, Resource<?> item)
	{
		if (listener != null && item != null)
		{
			listener.onResourceRemoved(item);
		}
	}
	
	protected int getSize(Resource<?> item)
	{
		if (item == null)
		{
			// A null entry falls back to the superclass's default size rather than calling into a
			// missing resource.
			return super.getSize(null);
		} else
		{
			return item.getSize();
		}
	}
	
	@Override
	public void trimMemory(int level)
	{
		// Levels of BACKGROUND and above, which include MODERATE and COMPLETE, empty the cache.
		// UI_HIDDEN or RUNNING_CRITICAL halves it, so a maximum of 100 trims to 50. RUNNING_LOW
		// and RUNNING_MODERATE change nothing.
		if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
		{
			clearMemory();
		} else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
		{
			trimToSize(getMaxSize() / 2);
		}
	}

}
