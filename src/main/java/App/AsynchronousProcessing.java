package App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsynchronousProcessing
{
	private static AsynchronousProcessing Instance;
	private final ExecutorService Executor = Executors.newSingleThreadExecutor();

	public static synchronized AsynchronousProcessing GetInstance()
	{
		if (Instance == null) Instance = new AsynchronousProcessing();
		return Instance;
	}

	// Runs off the main thread, one task after another in the order they came.
	public void Start(Runnable Runnable)
	{
		Executor.execute(Runnable);
	}
}
