package Util;

/**
 * Object pools: objects that are expensive to build are kept and handed out again instead of
 * being created anew.
 */
public final class Pools {

    private Pools() {
    }

    /**
     * A pool of at most MaxPoolSize objects that several threads may use at once.
     */
    public static class SynchronizedPool<T> {
        private final Object Lock = new Object();
        private final Object[] Pool;
        private int PoolSize;

        public SynchronizedPool(int MaxPoolSize) {
            if (MaxPoolSize <= 0) {
                throw new IllegalArgumentException("MaxPoolSize <= 0");
            }
            Pool = new Object[MaxPoolSize];
        }

        /**
         * Returns a pooled object, or null when the pool is empty.
         */
        @SuppressWarnings("unchecked")
        public T acquire() {
            synchronized (Lock) {
                if (PoolSize == 0) {
                    return null;
                }
                PoolSize--;
                T Instance = (T) Pool[PoolSize];
                Pool[PoolSize] = null;
                return Instance;
            }
        }

        /**
         * Puts the object back. Returns false when the pool is full or already holds it.
         */
        public boolean release(T Instance) {
            synchronized (Lock) {
                for (int Index = 0; Index < PoolSize; Index++) {
                    if (Pool[Index] == Instance) {
                        return false;
                    }
                }
                if (PoolSize < Pool.length) {
                    Pool[PoolSize] = Instance;
                    PoolSize++;
                    return true;
                }
                return false;
            }
        }
    }
}
