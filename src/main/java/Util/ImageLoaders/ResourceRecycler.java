/*
 * Recycles resources either at once on the calling thread or later through a handler bound to the
 * main looper.
 */
package Util.ImageLoaders;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ResourceRecycler
{
	private final Handler Handler = new Handler(Looper.getMainLooper(), new ResourceRecyclerCallback());
	private boolean IsRecycling;

	synchronized void recycle(Resource<?> resource, boolean ForceNextFrame)
	{
		// The lock is reentrant, so only a recycle call made from inside resource.recycle on the
		// same thread sees IsRecycling set. That nested call is posted as a main-thread message
		// instead of running nested. ForceNextFrame defers unconditionally.
		if (IsRecycling || ForceNextFrame)
		{
			Handler.obtainMessage(ResourceRecyclerCallback.RECYCLE_RESOURCE, resource).sendToTarget();
		} else
		{
			IsRecycling = true;
			resource.recycle();
			IsRecycling = false;
		}
	}

	private static final class ResourceRecyclerCallback implements Handler.Callback
	{
		static final int RECYCLE_RESOURCE = 1;

		@Override
		@SuppressWarnings("rawtypes")
		public boolean handleMessage(Message message)
		{//SuppressWarnings为了理性cast rawtypes 因为明确知道不能参数化类型T
			if (message.what == RECYCLE_RESOURCE)
			{
				Resource resource = (Resource) message.obj;
				resource.recycle();
				return true;
			}

			// Messages with other codes are left unconsumed for the handler's default handling.
			return false;
		}
	}
}
