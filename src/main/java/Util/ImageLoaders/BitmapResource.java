/*
 * Wraps a non-null Android Bitmap as a cacheable resource. obtain turns a null bitmap into null,
 * while the constructor rejects null. getSize reports the byte footprint for cache accounting,
 * recycle frees the pixels, and initialize prepares the bitmap for drawing.
 */
package Util.ImageLoaders;

import android.graphics.Bitmap;

/**
 *  可以支持回收的位图类
 */
public class BitmapResource
	implements Resource<Bitmap>,Initializable{
	
	private final Bitmap bitmap;
	
	/**
	 *  构造此类，如果位图对象为 null 则返回 null 值
	 */
	public static BitmapResource obtain(Bitmap bitmap){
		if (bitmap == null) {
            return null;
        } else {
            return new BitmapResource(bitmap);
        }
	}

	public BitmapResource(Bitmap bitmap){
		if (bitmap == null)
			throw new IllegalStateException("位图不能为 null");
		this.bitmap = bitmap;
	}

	@Override
	public Class<Bitmap> getResourceClass(){
		return Bitmap.class;
	}

	@Override
	public Bitmap get(){
		return bitmap;
	}

	@Override
	public int getSize(){
		int size;
		// If reading the allocation count throws a NullPointerException, the size falls back to
		// height times bytes per row.
		try {
			size = bitmap.getAllocationByteCount();
		}catch(NullPointerException e){
		size = bitmap.getHeight() * bitmap.getRowBytes();
		}
		return size;
	}

	@Override
	public void recycle(){
		bitmap.recycle();
	}
	
	@Override
	public void initialize(){
		bitmap.prepareToDraw();
	}
	
}
