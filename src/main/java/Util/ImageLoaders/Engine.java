package Util.ImageLoaders;

import android.graphics.Bitmap;

/**
 * Two-tier memory lookup. loadFromCache moves an entry from the LRU cache into active resources,
 * and onResourceReleased moves it back.
 */
public class Engine implements MemoryCache.ResourceRemovedListener,
        EngineResource.ResourceListener{

    private LruResourceCache memoryCache;
    private final ResourceRecycler resourceRecycler;
    private ActiveResources activeResources;

    //主要用来 加载或加入图片数据至内存中
    Engine(int memoryCacheSize){
        memoryCache = new LruResourceCache(memoryCacheSize);
        memoryCache.setResourceRemovedListener(this);
        activeResources = new ActiveResources(true);
        activeResources.setListener(this);
        resourceRecycler = new ResourceRecycler();
    }

    /**
     * Starts a load for the given arguments.
     *
     * <p>The flow for any request is as follows:
     *
     * <ul>
     *   <li>Check the current set of actively used resources and return the active
     *       resource if present.
     *   <li>Check the memory cache and provide the cached value if present.
     *   <li>Start a new load through the category's callback.
     * </ul>
     *
     * <p>Active resources are those that have been provided to at least one request
     * and have not yet been released. Once all consumers of a resource have released
     * that resource, the resource then goes to cache. If the resource is ever removed
     * from the cache, the cached resource is recycled.
     *
     * <p>Only the memory cache is used, there is no disk cache.
     */
    protected void load(LoadRequest loadRequest){
        ImageLoader imageLoader = loadRequest.imageLoader;
        Object source = loadRequest.source;
        // Always true here, so both tiers are always consulted.
        boolean isMemoryCacheable = true;
        EngineResource<?> cached = imageLoader.engine.loadFromMemory(source,isMemoryCacheable);
        if(cached != null){
            // A hit has been acquired and stays held until it is released through release(source).
            loadRequest.resource = cached.get();
            return;
        }
        //实际图片数据
        byte[] bytes = loadRequest.category.onImageLoadCallback.onLoad(imageLoader,source);
        // loadBitmap reads bytes.length, so a null result from the callback throws.
        Bitmap bitmap = imageLoader.loadBitmap(bytes);
        // A null bitmap leaves resource null, and the main-thread callback then reports failure
        // with e possibly null.
        if(bitmap != null) {
            BitmapResource bitmapResource = BitmapResource.obtain(bitmap);
            // A fresh result is acquired and goes into active resources; it moves to the LRU
            // cache once it is released.
            EngineResource<?> engineResource = build(source, bitmapResource);
            engineResource.acquire();
            imageLoader.engine.activeResources.activate(source, engineResource);
            loadRequest.resource = bitmap;
        }
    }

    @SuppressWarnings("unchecked")
    protected EngineResource<?> build(Object source,Resource<?> resource){
        return new EngineResource(resource, true,true, source, this);
    }
    protected void putResourceToMemoryCache(Object source, Resource<?> resource){
        memoryCache.put(source,resource);
    }

    /**
     * Returns a resource containing the cached data or {@code null} if no cached data
     * is available.
     */
    protected EngineResource<?> loadFromMemory(Object source, boolean isMemoryCacheable){

        if(isMemoryCacheable) {

            // Check the active resources.
            EngineResource<?> resource = loadFromActiveResources(source);
            if(resource != null)
                return resource;
            // Check the memory cache.
            resource = loadFromCache(source);
            if(resource != null)
                return resource;

        }
        return null;
    }

    /**
     * Every hit acquires once, so callers must balance each one with a release.
     */
    protected EngineResource<?> loadFromActiveResources(Object source){
        EngineResource<?> active = activeResources.get(source);
        if (active != null) {
            active.acquire();
        }
        return active;
    }

    protected EngineResource<?> loadFromCache(Object source){
        EngineResource cached = getEngineResourceFromCache(source);
        if (cached != null) {
            cached.acquire();
            activeResources.activate(source, cached);
        }
        return cached;
    }

    protected EngineResource<?> getEngineResourceFromCache(Object source){
        // Removed rather than read, so the LRU no longer holds the entry while it is active.
        Resource<?> cached = memoryCache.remove(source);
        final EngineResource result;
        if (cached == null) {
            result = null;
        } else if (cached instanceof EngineResource) {
            // Save an object allocation if we've cached an EngineResource (the typical case).
            result = (EngineResource<?>) cached;
        } else {
            result =
                    new EngineResource(
                            cached,true, true, source, this);
        }
        return result;
    }
    /**
     * Called when a resource has been released by all clients.
     *
     * <p>The resource is moved from the active resources to the memory cache,
     * or recycled if it is not memory cacheable.
     */
    @Override
    public void onResourceReleased(Object source, EngineResource<?> resource){
        // Deactivated before caching, so the entry sits in only one tier.
        activeResources.deactivate(source);
        if (resource.isMemoryCacheable()) {
            memoryCache.put(source, resource);
        } else {
            // Resources that are not memory cacheable are recycled instead of kept.
            resourceRecycler.recycle(resource, /* forceNextFrame= */ false);
        }
    }
    /**
     * Called when this resource is no longer in use externally.
     *
     * <p>Note that this is distinct from when the resource is released and added to the cache because
     * it is no longer being used in any ongoing loads.
     */
    public synchronized void release(Object source) {
        // Only active entries can be released by key; cached or unknown keys are ignored.
        EngineResource<?> resource = activeResources.get(source);
        if (resource != null)
            resource.release();
    }

    /** Called to release a non-engine resource. */
    public void release(Resource<?> resource) {
        if (resource instanceof EngineResource) {
            ((EngineResource<?>) resource).release();
        }
    }
    @Override
    public void onResourceRemoved(final Resource<?> resource){
        // Called for entries removed from the memory cache; the removed resource is recycled.
        resourceRecycler.recycle(resource, /*forceNextFrame=*/ true);
    }

    //内存调节，参数为释放等级
    public void trimMemory(int level){
        memoryCache.trimMemory(level);
    }
}
