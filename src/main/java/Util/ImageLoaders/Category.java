/*
 * Holds one named category's disk cache folder, its path and its load callback.
 */
package Util.ImageLoaders;

import java.io.File;

public class Category{
	File diskCacheDirectory;
	String diskCacheDirectoryPath;
	String name;
	
	OnImageLoadCallback onImageLoadCallback;

	Category(){
	}
}
