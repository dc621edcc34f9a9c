/*
 * Abstract base for an item identified by a path, with a name, checks for existence, read access
 * and write access, and a release hook. Each entity owns one Parameter holding a start and end
 * time in microseconds, created with both values at zero in the constructor.
 */
package Player.Models;

abstract public class Entity {


    /**
     * Public, mutable fields. The no-argument constructor leaves both values at zero.
     */
    public static class Parameter {
        public long startMicroseconds;
        public long endMicroseconds;


        public Parameter() {
        }


        public Parameter(final long startMicroseconds, final long endMicroseconds) {
            setParameter(startMicroseconds, endMicroseconds);
        }


        public void setParameter(final long startMicroseconds, final long endMicroseconds) {
            this.startMicroseconds = startMicroseconds;
            this.endMicroseconds = endMicroseconds;
        }
    }








    protected Parameter parameter;

    public Entity() {
        parameter = new Parameter();
    }

    /**
     * Returns the entity's own Parameter object, so changes made through it apply to this entity.
     */
    public Parameter getParameter() {
        return parameter;
    }



    /**
     * Collection of the entity calls release on the finalizer thread, so a subclass's cleanup also
     * runs there.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }


    abstract public String path();
    abstract public String name();
    abstract public boolean exists();
    abstract public boolean canRead();
    abstract public boolean canWrite();
    abstract public void release();
}
