/*
 * Declares a callback that takes an ImageLoader and a URL object and returns a byte array.
 */
package Util.ImageLoaders;

public interface OnImageLoadCallback
{
    byte[] onLoad(ImageLoader imageLoader, Object Url);
}
