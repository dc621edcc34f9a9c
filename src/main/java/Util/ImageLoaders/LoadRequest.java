/*
 * Carries one load's inputs, and then its result or exception, from the worker thread to the main
 * thread.
 */
package Util.ImageLoaders;

public class LoadRequest{
	Object target;
	Object source;
	
	Object resource;
	Exception e;
	
	ImageLoader imageLoader;
	Category category;
	OnImageLoadFinishedCallback callback;

	LoadRequest(){
	}
}
