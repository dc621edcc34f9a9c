/*
 * Holds the app's custom font Typeface and its copy, CustomFont.ttf in the app's external Fonts
 * directory. Importing loads a chosen file and then copies it there, loading reads that copy, and
 * deleting removes it and clears typeface.
 */
package music.hifistatus;

import App.Application;

import Util.FileHelper;

import android.graphics.Typeface;

import java.io.File;

public class Cache{
	
	public Typeface typeface;
	
	//返回自定义字体路径
	public String getCustomFontPath(){
		return FileHelper.getApplicationExternalFilesDirectoryPath(Application.context,"Fonts") + File.separatorChar + "CustomFont.ttf";
	}
	
	//导入自定义字体
	public boolean importCustomFont(String path){
		if(path == null){
			return false;
		}
		//读取自定义字体
		typeface = FileHelper.readTypeface(path);
		//自定义字体为空，则导入失败
		if(typeface == null){
			return false;
		}
		String cacheCustomFontPath = getCustomFontPath();
		// Returns whether the copy succeeded; typeface already holds the new font even when the
		// copy fails.
		return FileHelper.copyFileUsingFileChannels(path,cacheCustomFontPath);
	}
	
    //加载自定义字体
    public void loadCustomFont(){
		String cacheCustomFontPath = getCustomFontPath();
		typeface = FileHelper.readTypeface(cacheCustomFontPath);
	}
	
	//删除自定义字体
	public void deleteCustomFont(){
		String cacheCustomFontPath = getCustomFontPath();
		//删除缓存目录自定义字体
		FileHelper.deleteFile(cacheCustomFontPath);
		//设置字体为空
		typeface = null;
	}
}
