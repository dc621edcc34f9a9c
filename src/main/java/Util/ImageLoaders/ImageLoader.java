/*
 * Asynchronous bitmap loader used as a single shared instance. load checks its arguments, packs
 * them into a LoadRequest and posts it to one background HandlerThread. There the Engine either
 * reuses an in-memory resource for the source or asks the category's OnImageLoadCallback for raw
 * bytes, which loadBitmap downsamples and decodes. Whatever the outcome, the request is then
 * posted to the main looper, where MainCallback calls onLoadFinished or onLoadFailed and clears
 * the request. A category must exist, and should have a callback set, before loads name it.
 */
package Util.ImageLoaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.HashMap;

public class ImageLoader{

	public static final String CATEGORY_DEFAULT = "Default";
	public static final String TAG = "ImageLoader";

	private static ImageLoader INSTANCE;
	
	protected Context _context;
	
	/**
	 * The first call builds the loader; later calls return that same instance and ignore their
	 * context argument.
	 */
	public synchronized static ImageLoader getInstance(Context context){
		if(INSTANCE == null)
		synchronized(ImageLoader.class){
			INSTANCE = new ImageLoader(context);
		}
		return INSTANCE;
	}
	
	
	protected Bitmap.Config bitmapConfig;
	/**
	 * Pixel bound applied to both width and height when picking a sample size.
	 */
	protected int bitmapResolution;//分辨率
	
	protected android.util.LruCache<Object,Resource<?>> memoryCache;
	protected HashMap<String,Category> categorys;//分类
	protected String baseDiskCacheDirectoryName;//图片数据本地磁盘储存区文件夹名字
	protected File baseDiskCacheDirectory;
	
	protected int memoryCacheSize;
	protected int diskCacheSize = 32 * 1024 * 1024;//diskCacheSize = 32M
	
	protected ActiveResources activeResources;
	
	//主要用来 加载或加入图片数据至内存中
	protected Engine engine;
	
	protected Handler mainHandler;//主线程回调对象
	private HandlerThread imageLoadHandlerThread;
	private ImageLoadHandler imageLoadHandler;
	protected Category defaultCategory;//默认分类
	
	protected ImageLoader(Context context){
		if(context == null)
			throw new RuntimeException("Context = null!");
		// Only the application context is kept, not the caller's context.
		_context = context.getApplicationContext();
		// External cache storage is preferred; the internal cache dir is used when external
		// storage returns null.
		File cacheDir = _context.getExternalCacheDir();
		if(cacheDir == null)
			cacheDir = _context.getCacheDir();
		// Category folders go under cacheDir/ImageLoader, while baseDiskCacheDirectory points at
		// cacheDir itself.
		baseDiskCacheDirectoryName = cacheDir.getAbsolutePath() + File.separatorChar + "ImageLoader";
		baseDiskCacheDirectory = new File(cacheDir.getAbsolutePath());
		createDirectory(baseDiskCacheDirectory);
		categorys = new HashMap<String,Category>();
		// The default category exists from construction, so the short load overloads only need a
		// callback set on it.
		defaultCategory = createCategory(CATEGORY_DEFAULT);
		
		float memoryClass;
		// maxMemory is clamped to int range before a tiered fraction of it is taken.
		int memoryCacheAvailableBytes = (int)Math.min(Runtime.getRuntime().maxMemory(),Integer.MAX_VALUE);
		int mTwo = memoryCacheAvailableBytes/1024/1024;
		bitmapResolution = 256;
		// Bitmaps decode into the hardware config on API 26 and later, and into ARGB_8888 before
		// that.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			bitmapConfig = Bitmap.Config.ARGB_8888;
		else
			bitmapConfig = Bitmap.Config.HARDWARE;
		// Heap size in MiB picks the fraction: under 64 takes 20%, under 128 takes 25%, and larger
		// heaps take 40% on API 26+ or 30% below; the two upper tiers use the same rates.
		if(mTwo < 64)
			memoryClass = memoryCacheAvailableBytes * 0.2F;
		else if(mTwo < 128)
			memoryClass = memoryCacheAvailableBytes * 0.25F;
		else if(mTwo < 256)
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				memoryClass = memoryCacheAvailableBytes * 0.4F;
			else
				memoryClass = memoryCacheAvailableBytes * 0.3F;
		else
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				memoryClass = memoryCacheAvailableBytes * 0.4F;
			else
				memoryClass = memoryCacheAvailableBytes * 0.3F;
		// Half of that fraction, rounded, becomes the cache size. For example, a 256 MiB heap on
		// API 26+ gives 268435456 × 0.4 × 0.5 ≈ 53687091 bytes, about 51.2 MiB.
		memoryCacheSize = (int)(memoryClass * 0.5F + 0.5F);
		
		engine = new Engine(memoryCacheSize);
		
		// With a single worker thread, loads run one at a time in the order they were posted.
		imageLoadHandlerThread = new HandlerThread("ImageLoaderHandlerThread");// 只存在一个线程
		imageLoadHandlerThread.start();
		imageLoadHandler = new ImageLoadHandler(imageLoadHandlerThread.getLooper());
		_mainCallback = new MainCallback();
		// Results are delivered to callbacks on the main looper.
		mainHandler = new Handler(Looper.getMainLooper(),_mainCallback);
		
	}

	@Override
	protected void finalize() throws Throwable {
		// When collected, drops pending messages on both handlers and stops the worker thread.
		try{
			imageLoadHandler.removeCallbacksAndMessages(null);
			quitImageLoadHandlerThread();
			
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}finally{
			super.finalize();
		}
	}


	/**
	 * 设置默认分类的 OnImageLoadCallback 对象<br/>
	 * 如果已定义 category ，请使用 {@link ImageLoader#setOnImageLoadCallback(String,OnImageLoadCallback) setOnImageLoadCallback(String categoryName,OnImageLoadCallback)}
	 */
	public void setOnImageLoadCallback(OnImageLoadCallback callback){
		setOnImageLoadCallback(CATEGORY_DEFAULT, callback);
	}
	
	/**
	 * 设置分类的 OnImageLoadCallback 对象<br/>
	 * @param categoryName 分类名，如果此分类不存在则先创建；如果此分类的 OnImageLoadCallback 已存在，则以 新的 OnImageLoadCallback 覆盖旧的
	 */
	public void setOnImageLoadCallback(String categoryName,OnImageLoadCallback callback){
		Category category = categorys.get(categoryName);
		if(category == null){
			// Creating the category here also creates its disk folder.
			category = createCategory(categoryName);
		}
		category.onImageLoadCallback = callback;
	}
	
	/**
	 * 释放此键所引用的资源
	 */
	public void releaseResources(Object source){
		// A null key is ignored; otherwise the engine releases the resource active under this key,
		// if there is one.
		if(source != null) {
			engine.release(source);
		}
	}
	
	/**
	 * 加载图片并调用回调方法
	 */
	public void load(Object source, OnImageLoadFinishedCallback callback){
		load(CATEGORY_DEFAULT,source,null,callback);
	}
	
	public void load(Object source, Object target, OnImageLoadFinishedCallback callback){
		load(CATEGORY_DEFAULT,source,target,callback);
	}
	
	public void load(String categoryName, 
					 Object source, 
					 Object target, 
					 OnImageLoadFinishedCallback callback){
		// Fails fast on a null source, a null callback or an unknown category name. After that the
		// request is queued, and its callback later runs on the main thread.
		if(source == null)
			throw new NullPointerException("Source argument may not be null!");
		
		if(callback == null)
			throw new NullPointerException("Callback argument may not be null!");
		
		Category category = categorys.get(categoryName);
		if(category == null)
			throw new NullPointerException("Category " + categoryName + " argument may not be null!");
		//加载图片数据..
		LoadRequest request = new LoadRequest();
		request.imageLoader = this;
		request.category = category;
		request.source = source;
		request.target = target;
		request.callback = callback;
		
		enqueue(request);
	}
	
	/**
	 * Replaces any existing category of the same name with a fresh one that has no callback.
	 */
	public Category createCategory(String categoryName){
		Category category = new Category();
		category.diskCacheDirectory = new File(baseDiskCacheDirectoryName,categoryName);
		category.diskCacheDirectoryPath = category.diskCacheDirectory.getPath();
		createDirectory(category.diskCacheDirectory);
		categorys.put(categoryName,category);
		return category;
	}
	public boolean hasCategory(String name){return categorys.get(name) != null;}
	
	private void createDirectory(File file){// 递归创建文件夹,防止父文件夹不存在
		// If a plain file already sits at the path, it is deleted and a directory is made in its
		// place.
		if(!file.exists()) 
		   file.mkdirs();
		else
		if(!file.isDirectory()){
			file.delete();
			file.mkdirs();
		}
	}
	
	/**
	 * Doubles the sample size while either halved dimension still exceeds its bound, so the result
	 * is a power of two, at least 1. For example, 1000×600 against 256 gives 500×300 (2), then
	 * 250×150 (4), and returns 4.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,  
											int reqWidth, int reqHeight){
	int width = options.outWidth;
	int height = options.outHeight;
	int inSampleSize = 1;

	if (width > reqWidth || height > reqHeight) {
		while (width > reqWidth || height > reqHeight) {
			inSampleSize <<= 1;
			width>>=1;
			height>>=1;
		}
	}
	
	return inSampleSize;
	}

	/**
	 * Decodes in two passes. The first reads only the dimensions to choose inSampleSize against
	 * bitmapResolution, and the second decodes the pixels at that scale in the configured format.
	 */
	public Bitmap loadBitmap(String filepath){
		  Bitmap  bitmap;
		  BitmapFactory.Options options = new BitmapFactory.Options();
		  // decode the bounds only
		  options.inJustDecodeBounds = true;
		  BitmapFactory.decodeFile(filepath, options);
		  int inSampleSize = calculateInSampleSize(options,bitmapResolution,bitmapResolution);
		  if(inSampleSize < 0)
			  return null;
		  options.inSampleSize = inSampleSize;
		  
		  // config the real loading
		  options.inJustDecodeBounds = false;
		  options.inPreferredConfig = bitmapConfig != null ? bitmapConfig : Bitmap.Config.ARGB_8888;
		  // A HARDWARE preferred config decodes immutable; any other config decodes mutable.
		  options.inMutable = (Build.VERSION.SDK_INT<Build.VERSION_CODES.O || options.inPreferredConfig != Bitmap.Config.HARDWARE) ;
		  
		  bitmap = BitmapFactory.decodeFile(filepath, options);
		  
		  try{
			  // Tries to reconfigure to the configured format and swallows any exception. A null
			  // decode result also ends up in this catch, so the method returns null.
			  bitmap.reconfigure(bitmap.getWidth(), bitmap.getHeight(),bitmapConfig != null?bitmapConfig : Bitmap.Config.ARGB_8888);
		  }catch(Exception e){}
		  
		  return bitmap;
	  }

  	/**
  	 * Uses the same two-pass decode as the file variant, over the whole array. data must be
  	 * non-null, since its length is read.
  	 */
  	public Bitmap loadBitmap(byte[] data){
	  Bitmap  bitmap;
	  BitmapFactory.Options options = new BitmapFactory.Options();
	  // decode the bounds only
	  options.inJustDecodeBounds = true;
	  BitmapFactory.decodeByteArray(data, 0 ,data.length, options);
	  int inSampleSize = calculateInSampleSize(options,bitmapResolution,bitmapResolution);
	  if(inSampleSize < 0)
		  return null;
	  options.inSampleSize = inSampleSize;
	  
	  // config the real loading
	  options.inJustDecodeBounds = false;
	  options.inPreferredConfig = bitmapConfig != null ? bitmapConfig : Bitmap.Config.ARGB_8888;
	  options.inMutable = (Build.VERSION.SDK_INT<Build.VERSION_CODES.O || options.inPreferredConfig != Bitmap.Config.HARDWARE) ;
	  
	  bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	  try{
		  bitmap.reconfigure(bitmap.getWidth(), bitmap.getHeight(),bitmapConfig != null ? bitmapConfig : Bitmap.Config.ARGB_8888);
	  }catch(Exception e){}
	 
	  return bitmap;
  	}

  	/**
  	 * Uses the same size rule as BitmapResource.getSize.
  	 */
  	public static int getBitmapByteSize(Bitmap bitmap){
		int size;
		try {
			size = bitmap.getAllocationByteCount();
		}catch(NullPointerException e){
			size = bitmap.getHeight() * bitmap.getRowBytes();
		}
		return size;
	}

	protected void enqueue(LoadRequest loadRequest){
		// Once the worker thread has quit, the handler is null and requests are dropped.
		if(imageLoadHandler != null) {
			int what = 0;
			// A request with a target uses the target's hash code as the message code. It first
			// removes any still-queued message with that code, so the older pending load for the
			// same target is dropped and its callback never runs.
			if (loadRequest.target != null) {
				what = loadRequest.target.hashCode();
				imageLoadHandler.removeMessages(what);
			}
			Message message = Message.obtain();
			message.what = what;
			message.obj = loadRequest;
			imageLoadHandler.sendMessage(message);
		}
	}
	/**
	 * Called on the main thread after the callback has run; it clears every reference the request
	 * holds.
	 */
	protected void releaseRequest(LoadRequest request){
		request.callback = null;
		request.category = null;
		request.resource = null;
		request.source = null;
		request.target = null;
		request.e = null;
		request.imageLoader = null;
	}
	
	private static class MainCallback implements Handler.Callback{
		
		@Override
		public boolean handleMessage(Message msg){
			LoadRequest request = null;
			try{
				request = (LoadRequest)msg.obj;
				if(request.resource != null){
					Bitmap image = (Bitmap)request.resource;
	
					request.callback.onLoadFinished(image);
				}else{
					request.callback.onLoadFailed(request.e);
				}
				return true;
			}catch(Exception e){
				return true;
			}finally{
				if(request != null)
					request.imageLoader.releaseRequest(request);
			}	
		}
	}
	private MainCallback _mainCallback;
	
	private static class ImageLoadHandler extends Handler{
		ImageLoadHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg){//用于执行加载 Bitmap 的任务
			super.handleMessage(msg);
			LoadRequest loadRequest;
			if(msg.obj != null) {
				loadRequest = (LoadRequest) msg.obj;
				runInner(loadRequest);
			}
		}
		/**
		 * The finally block posts the request to the main handler whether the engine succeeded or
		 * threw, so a failure surfaces through onLoadFailed.
		 */
		private void runInner(LoadRequest loadRequest){
			try{
				ImageLoader imageLoader = loadRequest.imageLoader;
				imageLoader.engine.load(loadRequest);
			}catch(Exception e){
				loadRequest.e = e;
			}finally{
				// 回到主线程执行回调
				Message.obtain(loadRequest.imageLoader.mainHandler,0,loadRequest).sendToTarget();
			}
		}
	}
	/**
	 * Stops the worker looper and nulls the handler, so later enqueue calls drop their requests.
	 */
	private synchronized void quitImageLoadHandlerThread() {if(imageLoadHandlerThread != null) {imageLoadHandlerThread.quit();imageLoadHandlerThread = null;imageLoadHandler = null;}}
	
	/**
	 * Passes the trim level on to the engine's memory cache.
	 */
	public void trimMemory(int level){
		engine.trimMemory(level);
	}
}
