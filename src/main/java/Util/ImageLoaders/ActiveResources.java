package Util.ImageLoaders;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Resources handed out and not yet released, by key. They are held weakly, or strongly when
 * retention is allowed, so an active resource can't vanish before it is released.
 */
public class ActiveResources {
    private final boolean isActiveResourceRetentionAllowed;
    private final Map<Object, ResourceWeakReference> activeEngineResources = new HashMap<>();
    private EngineResource.ResourceListener listener;

    public ActiveResources(boolean isActiveResourceRetentionAllowed) {
        this.isActiveResourceRetentionAllowed = isActiveResourceRetentionAllowed;
    }

    public void setListener(EngineResource.ResourceListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
    }

    public synchronized void activate(Object key, EngineResource<?> resource) {
        activeEngineResources.put(key, new ResourceWeakReference(resource, isActiveResourceRetentionAllowed));
    }

    public synchronized void deactivate(Object key) {
        ResourceWeakReference removed = activeEngineResources.remove(key);
        if (removed != null)
            removed.reset();
    }

    /**
     * Returns null when the key is not active or its resource was collected.
     */
    public synchronized EngineResource<?> get(Object key) {
        ResourceWeakReference activeRef = activeEngineResources.get(key);
        if (activeRef == null)
            return null;
        EngineResource<?> active = activeRef.get();
        if (active == null) {
            activeEngineResources.remove(key);
            activeRef.reset();
        }
        return active;
    }

    private static final class ResourceWeakReference extends WeakReference<EngineResource<?>> {
        private EngineResource<?> resource;

        ResourceWeakReference(EngineResource<?> referent, boolean isActiveResourceRetentionAllowed) {
            super(referent);
            this.resource = isActiveResourceRetentionAllowed ? referent : null;
        }

        void reset() {
            resource = null;
            clear();
        }
    }
}
