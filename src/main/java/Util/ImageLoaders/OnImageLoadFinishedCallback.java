/*
 * Declares a callback that receives either a Bitmap on success or an Exception on failure.
 */
package Util.ImageLoaders;

import android.graphics.Bitmap;

public interface OnImageLoadFinishedCallback
{
	void onLoadFinished(Bitmap bitmap);
	void onLoadFailed(Exception e);
}
