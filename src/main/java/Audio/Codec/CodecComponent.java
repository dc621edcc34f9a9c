package Audio.Codec;

/**
 * Base for components built by CodecComponentFactory. The factory uses reflection, so a subclass
 * needs a public no-argument constructor.
 */
public abstract class CodecComponent
{
    /**
     * The class name for use in log messages.
     */
    public static final String TAG = "Audio.Codecs.CodecComponent";

    /**
     * Allocate a buffer of the given size.
     */
    public abstract Object allocateBuffer(int Size);

    /**
     * Free a buffer.
     */
    public abstract void freeBuffer(Object Buffer);

    /**
     * The name of this component.
     */
    protected abstract String name();

    /**
     * Get state
     */
    abstract public Object getState();

    /**
     * Use the given buffer.
     */
    abstract public void useBuffer(Object S);

    /**
     * Fill the given output buffer.
     */
    abstract public void fillThisBuffer(Object S);

    /**
     * Consume the given input buffer.
     */
    abstract public void emptyThisBuffer(Object S);
}
