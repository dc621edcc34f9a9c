/*
 * Wraps a callback and its arguments: HandleRun passes the constructor's arguments to the
 * OnHandler given by SetOnHandler, and Release drops both, so later runs do nothing.
 */
package music.hifistatus;

public class SmallTask 
{
    public long CreateTime = 0;
    public long DelayExecutionTime = 0;

    public boolean IsSynchronization = true;

    public volatile boolean IsComplete = false;

    private OnHandler OnHandler;
    private Object[] ObjectArray = null;

    /**
     * Guards OnHandler and ObjectArray, so Release waits for a running handler to return.
     */
    private Object Lock = new Object();

    public SmallTask()
    {}
    public SmallTask(Object... Obj)
    {
        ObjectArray = Obj;
    }
    public SmallTask SetOnHandler(final OnHandler OnHandler)
    {
        synchronized (Lock)
        {
            this.OnHandler = OnHandler;
        }

        return this;
    }
    public void HandleRun()
    {
        synchronized (Lock)
        {
            if (OnHandler != null)
            {
                // The handler's boolean result is not used here.
                OnHandler.Run(ObjectArray);
            }
        }
    }
    public void Release()
    {
        synchronized (Lock)
        {
            OnHandler = null;
            ObjectArray = null;
        }
    }

    public interface OnHandler
    {
        boolean Run(Object... Obj);
    }
}
