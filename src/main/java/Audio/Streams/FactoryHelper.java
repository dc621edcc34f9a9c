/*
 * Picks the StreamFactory that claims a path from a process-wide registry seeded with the
 * local-file factory. Adding and removing factories lock on INSTANCE. Lookups first try the
 * factory that matched last, without the lock, and then scan the list in registration order under
 * the lock.
 */
package Audio.Streams;

import Audio.Models.StreamFactory;
import Audio.Streams.Local.LocalStreamFactory;

import java.util.ArrayList;
import java.util.List;

public class FactoryHelper {

    public static final FactoryHelper INSTANCE = new FactoryHelper();

    private List<StreamFactory> factorys = new ArrayList<>();
    /**
     * Volatile because findFactory reads it without the lock; unregisterFactory clears it so a
     * removed factory stops matching.
     */
    private volatile StreamFactory lastFoundFactory;

    private FactoryHelper() {
        factorys.add(LocalStreamFactory.INSTANCE);
    }

    public void registerFactory(StreamFactory factory) {
        if (factory == null) return;
        synchronized (INSTANCE) {
            if (!factorys.contains(factory)) factorys.add(factory);
        }
    }

    public void unregisterFactory(StreamFactory factory) {
        if (factory == null) return;
        synchronized (INSTANCE) {
            if (factorys.contains(factory)) factorys.remove(factory);
            if (lastFoundFactory == factory) lastFoundFactory = null;
        }
    }
    
    public StreamFactory findFactory(String path) {
        // Read once into a local so a concurrent clear cannot null it between the check and the
        // return.
        StreamFactory last = lastFoundFactory;
        if (last != null && last.findFactory(path)) {
            return last;
        } else {
            synchronized(INSTANCE) {
                int size = factorys.size();
                for (int i = 0; i < size; i++) {
                    StreamFactory factory = factorys.get(i);
                    if (factory != null && factory.findFactory(path)) {
                        lastFoundFactory = factory;
                        return factory;
                    }
                }
            }
        }
        return null;
    }
}
