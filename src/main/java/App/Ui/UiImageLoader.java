/*
 * Reads cover art embedded in an audio file on a background thread, downsamples it, and derives a
 * background colour from it. The image and colour are then delivered to a callback on the main
 * thread. Each Load builds a LoadRequest holding the callback set at that moment, waits for the
 * previous worker thread to end, and starts a new thread running the one shared LoadRunnable. The
 * worker posts its request to MainHandler, whose callback calls the listener and then clears the
 * request. Exit on the shared runnable is the handshake flag between Load, StartLoadThread and
 * StopLoadThread.
 */
package App.Ui;

import Audio.AudioFileReader;

import UI.Graphics.ColorUtils;
import UI.Graphics.Palette;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UiImageLoader
{
	private MainCallback _MainCallback;
	/**
	 * Bound to the main looper so results reach the callback on the UI thread; the worker reaches
	 * it through the request's uiImageLoader field.
	 */
	protected Handler MainHandler;
	private Thread LoadThread;
	private LoadRunnable Loader;

	/**
	 * Copied into each new request at Load time, so replacing it later does not change a load that
	 * has already started.
	 */
	private UiImageLoader.OnLoadFinishedCallback OnLoadFinishedCallback;

	public UiImageLoader()
	{
		Init();
	}

	public UiImageLoader(String Path)
	{
		Init();
		Load(Path);
	}

	private void Init()
	{
		_MainCallback = new MainCallback();
		MainHandler = new Handler(Looper.getMainLooper(), _MainCallback);
		Loader = new LoadRunnable();
	}

	/**
	 * Stops the worker first, then drops pending messages and the handler, so no queued result is
	 * delivered afterwards.
	 */
	public synchronized void Release()
	{
		StopLoadThread();
		MainHandler.removeCallbacksAndMessages(null);
		MainHandler = null;
	}

	public void SetOnLoadFinishedCallback(OnLoadFinishedCallback OnLoadFinishedCallback)
	{
		this.OnLoadFinishedCallback = OnLoadFinishedCallback;
	}

	public synchronized void Load(String Path)
	{
		LoadRequest LoadRequest = new LoadRequest();
		LoadRequest.uiImageLoader = this;
		LoadRequest.callback = OnLoadFinishedCallback;
		LoadRequest.path = Path;

		// Setting Loader.Exit to false first makes StopLoadThread below always run its join. The
		// request is handed over only after the previous thread has ended, so that thread keeps
		// its own request. Exit is then set true again, which is what lets StartLoadThread start
		// a new thread.
		Loader.Exit = false;
		StopLoadThread();

		Loader.Load(LoadRequest);
		Loader.Exit = true;
		StartLoadThread();
	}

	public synchronized void Stop()
	{
		StopLoadThread();
	}

	/**
	 * A thread is started only while Exit is true; Load sets it true just before calling this.
	 */
	private void StartLoadThread()
	{
		if (Loader.Exit)
		{
			LoadThread = new Thread(Loader);
			LoadThread.setName("LoadThread");
			LoadThread.setPriority(Thread.MAX_PRIORITY);
			LoadThread.start();
		}
	}

	/**
	 * Repeats until Exit is true. Each pass sets Exit, spins for up to 2000 ms while a thread is
	 * recorded, then joins that thread, so the worker has finished before a new request goes to
	 * the shared runnable. Exceptions such as interruption are swallowed, and the loop checks Exit
	 * again.
	 */
	private void StopLoadThread()
	{
		while (!Loader.Exit)
		{
			try
			{
				Loader.Exit = true;

				long OutTime = System.currentTimeMillis() + 2000;
				while (LoadThread != null && System.currentTimeMillis() < OutTime)
				{
				}

				if (LoadThread != null)
				{
					LoadThread.join();
				}
			}
			catch (Exception e)
			{
			}
		}

		LoadThread = null;
	}

	/**
	 * Picks a colour that white text can sit on. It uses the dominant swatch if that passes the
	 * contrast check; otherwise it takes the first of the dark-muted and dark-vibrant swatches
	 * that passes, and falls back to the dominant colour if neither does. A null or recycled
	 * bitmap, no dominant swatch, or an exception all give the fixed dark grey default.
	 */
	public static int CalculateColor(Bitmap Bitmap)
	{
		int FinalColor = 0xFF2E2E2E;

		if (Bitmap != null)
		{
			try
			{
				if (Bitmap.isRecycled())
				{
					return FinalColor;
				}

				Palette.Builder builder = Palette.from(Bitmap);
				builder.resizeBitmapSize(500);

				Palette _Palette = builder.generate();

				Palette.Swatch DominantSwatch = _Palette.getDominantSwatch();
				if (DominantSwatch != null)
				{
					int DominantColor = DominantSwatch.getRgb();

					int LightAlpha = ColorUtils.calculateMinimumAlpha(Color.WHITE, DominantColor, 6f);
					if (LightAlpha == -1)//透明度为-1，即浅色，尝试深色样本
					{
						int _Color;

						Palette.Swatch DarkMutedSwatch = _Palette.getDarkMutedSwatch();
						if (DarkMutedSwatch != null)
						{
							_Color = DarkMutedSwatch.getRgb();
							LightAlpha = ColorUtils.calculateMinimumAlpha(Color.WHITE, _Color, 6f);
							if (LightAlpha != -1)//透明度不为-1，即深色
							{
								return _Color;
							}
						}

						Palette.Swatch DarkVibrantSwatch = _Palette.getDarkVibrantSwatch();
						if (DarkVibrantSwatch != null)
						{
							_Color = DarkVibrantSwatch.getRgb();
							LightAlpha = ColorUtils.calculateMinimumAlpha(Color.WHITE, _Color, 6f);
							if (LightAlpha != -1)//透明度不为-1，即深色
							{
								return _Color;
							}
						}
					}

					FinalColor = DominantColor;
				}
			}
			catch (Exception e)
			{
			}
		}

		return FinalColor;
	}

	private static class MainCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			LoadRequest LoadRequest = null;

			try
			{

				// The finally releases the request even if the callback throws, dropping its
				// bitmap and callback references.
				LoadRequest = (LoadRequest) msg.obj;

				if (LoadRequest.callback != null)
					LoadRequest.callback.onLoadFinished(LoadRequest.image, LoadRequest.color);

			}
			catch (Exception e)
			{
			}
			finally
			{
				if (LoadRequest != null)
					LoadRequest.release();
			}

			return true;
		}
	}

	/**
	 * Carries one load's path and callback to the worker, and its decoded image and colour back;
	 * image and color stay null and 0 when no picture is found or decoding fails.
	 */
	public static class LoadRequest
	{
		public Bitmap image;
		public String path;
		public int color;
		protected UiImageLoader uiImageLoader;
		protected UiImageLoader.OnLoadFinishedCallback callback;

		public void release()
		{
			callback = null;
			image = null;
		}
	}

	public interface OnLoadFinishedCallback
	{
		void onLoadFinished(Bitmap Image, int Color);
	}

	private static class LoadRunnable implements Runnable
	{
		private LoadRequest LoadRequest;
		/**
		 * The worker never reads this; it serves only the owning loader's start and stop logic.
		 */
		private boolean Exit;
		/**
		 * Pixel limit for each side of the decoded bitmap, used when choosing the sample size.
		 */
		private int BitmapResolution;

		public LoadRunnable()
		{
			Exit = true;
			BitmapResolution = 2000;
		}

		public void Load(LoadRequest LoadRequest)
		{
			Exit = false;
			this.LoadRequest = LoadRequest;
		}

		/**
		 * The request is read once into a local. Because returns inside the try still run the
		 * finally, the request is posted even when no picture is found or decoding throws, and the
		 * callback then gets a null image. A null request posts nothing.
		 */
		private void RunInner()
		{
			LoadRequest T = LoadRequest;

			if (T == null) return;

			try
			{
				AudioFileReader AudioFileReader = new AudioFileReader(T.path);
				byte[] Data = AudioFileReader.GetAudioPictureBytes();

				if (Data == null)
				{
					return;
				}

				T.image = LoadBitmap(Data);
				if (T.image == null)
				{
					return;
				}

				T.color = CalculateColor(T.image);
			}
			catch (Exception e)
			{
			}
			finally
			{
				Message.obtain(T.uiImageLoader.MainHandler, 0, T).sendToTarget();
			}
		}

		/**
		 * Returns the smallest power of two that brings both sides within the target. For
		 * 4500x3000 with a 2000 target, 2 leaves 2250 wide, so 4 is used, giving 1125x750; images
		 * already within the target get 1.
		 */
		private static int CalculateInSampleSize(BitmapFactory.Options options, int TargetWidth, int TargetHeight)
		{
			final int PicWidth = options.outWidth;
			final int PicHeight = options.outHeight;

			int InSampleSize = 1;
			if (PicWidth > TargetWidth || PicHeight > TargetHeight)
			{
				InSampleSize <<= 1;
				while (PicWidth / InSampleSize > TargetWidth || PicHeight / InSampleSize > TargetHeight)
				{
					InSampleSize <<= 1;
				}
			}

			return InSampleSize;
		}

		public Bitmap LoadBitmap(byte[] Bytes)
		{
			Bitmap _Bitmap;
			android.graphics.BitmapFactory.Options options;

			options = new android.graphics.BitmapFactory.Options();
			// This first pass only fills the dimensions in options and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(Bytes, 0, Bytes.length, options);

			// Bitmap Resize
			int InSampleSize = CalculateInSampleSize(options, BitmapResolution, BitmapResolution);
			if (InSampleSize < 0) return null;

			options.inSampleSize = InSampleSize;
			options.inJustDecodeBounds = false;
			// A mutable bitmap is needed for the reconfigure call below; it is requested except
			// when the preferred config is HARDWARE on O and later.
			options.inMutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && options.inPreferredConfig == Bitmap.Config.HARDWARE ? false : true;

			_Bitmap = BitmapFactory.decodeByteArray(Bytes, 0, Bytes.length, options);

			try
			{
				Bitmap.Config Config = Bitmap.Config.ARGB_8888;
				// Converts in place to ARGB_8888. Any failure, including a null decode result, is
				// ignored, and the bitmap is returned as decoded.
				_Bitmap.reconfigure(_Bitmap.getWidth(), _Bitmap.getHeight(), Config);
			}
			catch (Exception e)
			{
			}

			return _Bitmap;
		}

		@Override
		public void run()
		{
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

			RunInner();
		}

		public void Release()
		{
			LoadRequest = null;
		}
	}
}
