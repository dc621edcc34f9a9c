package Util.ImageLoaders;

/**
 * Wraps a resource with a count of its users. When the last user releases it, the listener is
 * told so the resource can go back to the memory cache.
 */
public class EngineResource<Z> implements Resource<Z> {
    private final boolean isMemoryCacheable;
    private final boolean isRecyclable;
    private final Resource<Z> resource;
    private final ResourceListener listener;
    private final Object key;

    private int acquired;
    private boolean isRecycled;

    public interface ResourceListener {
        void onResourceReleased(Object key, EngineResource<?> resource);
    }

    public EngineResource(Resource<Z> toWrap, boolean isMemoryCacheable, boolean isRecyclable, Object key, ResourceListener listener) {
        if (toWrap == null)
            throw new NullPointerException("resource == null");
        this.resource = toWrap;
        this.isMemoryCacheable = isMemoryCacheable;
        this.isRecyclable = isRecyclable;
        this.key = key;
        this.listener = listener;
    }

    public boolean isMemoryCacheable() {
        return isMemoryCacheable;
    }

    @Override
    public Class<Z> getResourceClass() {
        return resource.getResourceClass();
    }

    @Override
    public Z get() {
        return resource.get();
    }

    @Override
    public int getSize() {
        return resource.getSize();
    }

    /**
     * Recycles the wrapped resource; only allowed once nobody holds it.
     */
    @Override
    public synchronized void recycle() {
        if (acquired > 0)
            throw new IllegalStateException("Cannot recycle a resource while it is still acquired");
        if (isRecycled)
            throw new IllegalStateException("Cannot recycle a resource that has already been recycled");
        isRecycled = true;
        if (isRecyclable)
            resource.recycle();
    }

    public synchronized void acquire() {
        if (isRecycled)
            throw new IllegalStateException("Cannot acquire a recycled resource");
        ++acquired;
    }

    /**
     * Each acquire must be matched by one release. The listener hears when the count reaches 0.
     */
    public void release() {
        boolean release;
        synchronized (this) {
            if (acquired <= 0)
                throw new IllegalStateException("Cannot release a recycled or not yet acquired resource");
            release = --acquired == 0;
        }
        if (release && listener != null)
            listener.onResourceReleased(key, this);
    }
}
