package USB;

/**
 * libusb context.
 */
public class Context
{ // {{{
	/** True to enable debug mode. */
	public static final boolean Debug = false;

	/**
	 * Counts instances whose Libusb.Init succeeded. An Init that throws leaves it unchanged.
	 */
	private static int NumberOfContext = 0;

	/** libusb_context pointer. */
	private long Context = 0; /* libusb_context* */

	/** Default constructor. */
	public Context() throws LibusbException
	{ // {{{
		Context = Libusb.Init();
		synchronized (Context.class) { NumberOfContext++; }
	} // }}}

	/** Get the native libusb_context pointer.
	 * \return the native libusb_context pointer.
	 */
	public long getNativePointer()
	{ // {{{
		return Context;
	} // }}}

	@Override
	public void finalize() throws Throwable
	{ // {{{
		try
		{
			synchronized (Context.class) { NumberOfContext--; }

			// Every finalizer calls Exit, passing its
			// own pointer.
			Libusb.Exit(Context);
		}
		finally
		{
			super.finalize();
		}
	} // }}}
} // }}}
