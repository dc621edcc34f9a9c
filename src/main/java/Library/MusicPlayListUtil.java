/*
 * Reads and writes M3U playlists and connects them to the app's music collections. A read picks a
 * text encoding from the first bytes, or by trying candidate charsets, then goes line by line,
 * setting isM3U and hasEXTINF and keeping every non-comment line as an entry in itemList. A write
 * uses those same public flags and textEncoding to decide on the header, the EXTINF lines, the
 * charset and whether to write file names or full paths, so settings from a read carry over to a
 * later write on the same instance. Static helpers search folders breadth-first for .m3u files,
 * import each one as a collection by matching its entries against the loaded library, and export
 * collections into a playlist folder under the public Downloads directory.
 */
package Library;

import App.Application;

import Util.Utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Queue;

import music.hifistatus.R;

import util_Exception.ExceptionActivity;

public class MusicPlayListUtil {
	// #EXTM3U
	// #EXTINF:xx,xxxx
	// xxx.mp3
	private static final String EXTM3U = "#EXTM3U";
	private static final String EXTINF = "#EXTINF";
	
	/**
	 * Raw entry lines from the last read, in file order, with duplicates kept; release() sets it
	 * to null.
	 */
	private ArrayList<String> itemList = new ArrayList<String>();
	private String name;
	
	/**
	 * These four public fields are set by read from the file's content and used by write; callers
	 * that export set them by hand before writing.
	 */
	public boolean isM3U = false;
	public boolean hasEXTINF = false;
	public boolean relativePath = false;
	public String textEncoding = "UTF-8";
	
	/**
	 * Builds <Downloads>/<application label>/playlist, joining the parts with the platform
	 * separator; nothing is created here.
	 */
	public static String getPlaylistExportFolderPath(){
		String p = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		p += File.separatorChar+ Application.INSTANCE.getApplicationLabel()+File.separatorChar +"playlist";
		return p;
	}
	
	/**
	 * Returns null only when the folder is missing and mkdirs fails; callers treat null as a
	 * failure to create the folder.
	 */
	public static File createPlaylistExportFolder(){
		File m3uFolder = new File(getPlaylistExportFolderPath());
		if(!(m3uFolder.exists())){
			if(!(m3uFolder.mkdirs())){
				return null;
			}
		}
		
		return m3uFolder;
	}
	
	public MusicPlayListUtil(){}
	
	/**
	 * Parses the file at once, so getItemList and the flags are filled in as soon as construction
	 * ends.
	 */
	public MusicPlayListUtil(File f)
	{
		read(f);
	}
		
	/**
	 * A null path leaves an empty entry list and the default flags.
	 */
	public MusicPlayListUtil(String f)
	{
		if(f==null)return;
		read(new File(f));
	}
	
	public ArrayList<String> getItemList(){
		return itemList;
	}
	
	public void release(){
		try{
			if(itemList!=null){itemList.clear();}itemList=null;
		}catch(Exception e){}
	}

	/**
	 * Does nothing for a null file or a null or empty list, so an empty collection never truncates
	 * an existing playlist.
	 */
	public void write(File f,ArrayList<Music> items) {
		if (f == null) return;
		if (items == null) return;
		if (items.isEmpty()) return;
		
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		BufferedWriter bw = null;

		try {
			// Deleting and recreating the file makes sure no earlier content remains after a
			// shorter write.
			if (f.exists()){f.delete();f.createNewFile();}
			
			fos = new FileOutputStream(f);
			if(textEncoding==null)textEncoding = "UTF-8";
			writer = new OutputStreamWriter(fos, textEncoding);
			bw = new BufferedWriter(writer);
			
			Music[] musicArray = items.toArray(new Music[items.size()]);
			
			if(isM3U) {bw.write(EXTM3U);bw.newLine();}
			
			for (int i = 0, size = musicArray.length; i < size; i ++) {
				Music item = musicArray[i];
				
				String itemValue = item.Path;
				// With relativePath set, only the file name is written and the folder part of the
				// path is dropped; the EXTINF title below is then taken from that name.
				if(relativePath) {itemValue = MusicLibrary.getFileName(item.Path);}
				
				if(hasEXTINF){
					// Duration is stored in microseconds and written in seconds; e.g. 215400000
					// becomes 215. Values of zero or below are written as 0.
					bw.write(EXTINF);bw.write(":");bw.write(String.valueOf(item.Duration > 0 ? item.Duration / 1000000 : 0));bw.write(",");bw.write(MusicLibrary.getFileTitle(itemValue));bw.newLine();
				}
				
				bw.write(itemValue);
				bw.newLine();
			}
			
			bw.flush();
			writer.flush();
			fos.flush();
		} catch (Exception e) {
			// Failures are reported as an alert and not rethrown, so callers cannot tell whether
			// the write succeeded.
			Utils.showAlertMessage(e.toString());
		} finally {
			try {
				if (bw != null) {bw.close();bw = null;}
				if (writer != null) {bw.close();}
				if (fos != null) {fos.close();}
			} catch (Exception e) {}
		}
	}

	/**
	 * Clears earlier entries, reads a prefix of at most 10 MiB to pick the encoding, then reopens
	 * the file and decodes all of it with that encoding.
	 */
	public void read(File f) {
		if (f == null) return;
		
		if(itemList!=null) itemList.clear();

		FileInputStream fin = null;
		InputStreamReader reader = null;
		BufferedReader br = null;
		
		try {
			fin = new FileInputStream(f);
			final int MaxBufferedSize = 10 * 1024 * 1024;
			int bufferedSize = fin.available();
			// An empty file, by the available() estimate, returns with a cleared list and the
			// flags left as they were.
			if (bufferedSize > MaxBufferedSize) {bufferedSize = MaxBufferedSize;} else if(bufferedSize <= 0){fin.close();return;}
			byte[] buffer = new byte[bufferedSize];
			fin.read(buffer);
			
			String encoding = null;
			// Checks run in order and the first match wins; only when no marker matches are
			// candidate charsets tried on the whole buffer.
			if (buffer[0] == (byte) 0xFF  && buffer[1] == (byte) 0xFE) {
				encoding = "UTF-16";
			} else if (buffer[0] == (byte)0xFE && buffer[1] == (byte)0xFF) {
				encoding = "UTF-16BE";
			} else if (buffer[0] == (byte)0xE5 && buffer[1] == (byte)0x9B && buffer[2] == (byte)0x9E) {
				encoding = "UTF-8";
			} else if (buffer[0] == (byte)0xEF && buffer[1] == (byte)0xBB && buffer[2] == (byte)0xBF) {
				// UTF-8 BOM
				encoding = "UTF-8";
			} else if (buffer[0] == (byte)0x0D && buffer[1] == (byte)0x0A && buffer[2] == (byte)0x5B) {
				// 以 "\r\n[" 开头
				encoding = "GBK";
			} else if (buffer[0] == (byte)0x5B && buffer[1] == (byte)0x54 && buffer[2] == (byte)0x49) {
				// 以 "[TI" 开头
				encoding = "WINDOWS-1251";
			} else {
				encoding = getEncoding(buffer,0);
			}
			
			// Stored so that a later write on this instance uses the same charset the file was
			// read with.
			textEncoding = encoding;
			fin.close();
			fin = null;
			
			fin = new FileInputStream(f);
			reader = new InputStreamReader(fin, encoding);
			br = new BufferedReader(reader);
			String line = null;
			// A byte-order mark that the decoder passes through as U+FEFF would otherwise stay at
			// the start of the first line and spoil the '#' test and the entry path.
			while ((line = br.readLine()) != null) {if(line.length()>0 && line.charAt(0)=='\uFEFF'){line = line.substring(1);}readLine(line);}
			br.close();
			br = null;
		} catch (Exception e) {
			Utils.showAlertMessage(e.toString());
		} finally {
			try {
				if(br!=null){
					br.close();
				}
				if(reader != null)
				{
					reader.close();
				}
				if(fin != null)
				{
					fin.close();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Returns the first listed charset whose encode-then-decode round trip gives back the same
	 * string, or UTF-8 if none does.
	 */
	private String getEncoding(String data) {
		String[] encodes = new String[] { "ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8", "GB2312", "GBK", "GB18030", "Big5", "Unicode", "ASCII" };
		for (int i = 0; i < encodes.length; i++) 
		{
			try 
			{
				// 按该编码往返转换后内容不变则认为匹配
				if (data.equals(new String(data.getBytes(encodes[i]), encodes[i]))) {
					return encodes[i];
				}
			} catch (Exception e) 
			{
			}
		}
		
		return "UTF-8"; // utf-8 default
	}
	
	/**
	 * Repeats the marker checks from read, then decodes and re-encodes the buffer with each
	 * candidate in turn; a candidate matches when the result equals the original byte for byte.
	 * Order decides ties: an ASCII-only file round-trips exactly in GBK, the first candidate, so
	 * it is reported as GBK and not UTF-8.
	 */
	private String getEncoding(byte[] buffer,int bufferOffset) {
		String[] encodes = new String[] { "GBK", "GB2312", "GB18030", "UTF-8", "UTF-16", "UTF-16BE", "ISO-8859-1", "WINDOWS-1251", "Big5", "Unicode", "ASCII" };
		int dataLength = buffer.length - bufferOffset;
		
		if (buffer[bufferOffset + 0] == (byte) 0xFF  && buffer[bufferOffset + 1] == (byte) 0xFE) {
			return "UTF-16";
		} else if (buffer[bufferOffset + 0] == (byte)0xFE && buffer[bufferOffset + 1] == (byte)0xFF) {
			return "UTF-16BE";
		} else if (buffer[bufferOffset + 0] == (byte)0xE5 && buffer[bufferOffset + 1] == (byte)0x9B && buffer[bufferOffset + 2] == (byte)0x9E) {
			return "UTF-8";
		} else if (buffer[bufferOffset + 0] == (byte)0xEF && buffer[bufferOffset + 1] == (byte)0xBB && buffer[bufferOffset + 2] == (byte)0xBF) {
			return "UTF-8";
		} else if (buffer[bufferOffset + 0] == (byte)0x0D && buffer[bufferOffset + 1] == (byte)0x0A && buffer[bufferOffset + 2] == (byte)0x5B) {
			return "GBK";
		} else if (buffer[bufferOffset + 0] == (byte)0x5B && buffer[bufferOffset + 1] == (byte)0x54 && buffer[bufferOffset + 2] == (byte)0x49) {
			return "WINDOWS-1251";
		}
		
		byte[] data2;
		
		for (int i = 0; i < encodes.length; i++) 
		{
			try 
			{
				// Malformed input decodes to replacement characters, which do not re-encode to the
				// original bytes, so a charset that cannot read the data fails the comparisons
				// below.
				data2 = (new String(buffer, bufferOffset, dataLength, encodes[i]).getBytes(encodes[i]));
				// Different lengths reject the candidate at once, before the byte-by-byte loop.
				if(dataLength == data2.length){
					// 如果是同样的编码，大部分情况相等
					boolean likeTo = true;
					
					if(likeTo){
						for(int j=bufferOffset,j2=0;j<dataLength && j2 < data2.length;++j,++j2){
							if(buffer[j] != data2[j2]){likeTo = false;break;}
						}
					}
					
					if(likeTo){
						// 按该编码往返转换后内容不变则认为匹配
						String EncodeStr_i = encodes[i];
						// The second check compares the decoded text of the original bytes with
						// that of the re-encoded bytes.
						if(new String(buffer,bufferOffset,dataLength, EncodeStr_i).equals(new String(data2, EncodeStr_i))){return encodes[i];}
					}
				}
				data2 = null;
			} catch (Exception e) {}
		}
		
		// Used when no candidate round-trips exactly, and also when every candidate throws.
		return "UTF-8"; // utf-8 default
	}
	
	/**
	 * EXTINF lines only set the flag; their duration and title are discarded. Other lines starting
	 * with '#' are ignored, and all remaining lines are kept exactly as written, relative paths
	 * included.
	 */
	private void readLine(final String line) {
		if (line == null) return;
		
		int len = line.length();
		if(len<=0)return;
		
		if (line.startsWith(EXTM3U)) {
			isM3U = true;
			return;
		} else if (line.startsWith(EXTINF)) {
			hasEXTINF = true;
		} else if(line.charAt(0) != '#') {
			// 添加到当前播放列表
			itemList.add(line);
		}
	}
	
	/**
	 * Uses the text after the last dot: "a.b.m3u" gives "m3u" and is accepted, while a name with
	 * no dot is rejected.
	 */
	public static boolean isPlaylistFileType(String fileName)
	{
		int dot = fileName.lastIndexOf('.'); if(dot < 0) return false; String ext = fileName.substring(dot + 1); ext = ext.toUpperCase(Locale.ROOT);
		if("M3U".equalsIgnoreCase(ext)){return true;}
		return false;
	}
	
	/**
	 * Walks each root breadth-first and returns every .m3u file found. Filters are plain string
	 * prefixes of absolute paths, so a filter "/sdcard/Music" also skips "/sdcard/Music2". Returns
	 * null only for a null rootPath; after an exception, whatever was collected so far is
	 * returned.
	 */
	public static ArrayList<File> startSearchMusicPlayListFile(final String[] rootPath,final String[] filterPath,boolean excludeDotNoMedia,final boolean recursive)
	{
		if(rootPath == null) return null;
		
		ArrayList<File> filesList = null;
		try{
			boolean hasFilterPath = filterPath != null;
			
			ArrayList<File> dirList = new ArrayList<File>();
			filesList = new ArrayList<File>();
			Queue<File> _queue = new ArrayDeque<File>();
			
			for(int i=0;i<rootPath.length;++i){
				String root = rootPath[i];
				if(root == null) continue;
				
				root = MusicLibrary.toFilePath(root);
				
				if(hasFilterPath){
					boolean skip = false;
					for(String filter : filterPath){
						if(root.startsWith(filter)){skip = true;break;}
					}
					if(skip){continue;}
				}
				
				File scanRoot = new File(root);
				// Roots that are missing, not directories or unreadable are skipped silently.
				if(!(scanRoot.exists() && scanRoot.isDirectory() && scanRoot.canRead())){continue;}
				
				// A .nomedia file directly in a root skips that whole root, subfolders included.
				if(excludeDotNoMedia){File dotNoMedia = new File(root + "/.nomedia");if(dotNoMedia.exists() && dotNoMedia.isFile()){continue;}} // 跳过含.nomedia文件的目录
				
				_queue.add(scanRoot);
				while(!_queue.isEmpty()){
					File dir = _queue.poll();
					// Each dequeued folder is checked again against the filters and for .nomedia,
					// so nested excluded folders are pruned along with everything below them.
					if(hasFilterPath){String curPath = dir.getAbsolutePath();boolean skip = false;for(String filter : filterPath){if(curPath.startsWith(filter)){skip = true;break;}}if(skip){continue;}}
					
					if(excludeDotNoMedia){File dotNoMedia = new File(dir.getAbsolutePath() + "/.nomedia");if(dotNoMedia.exists() && dotNoMedia.isFile()){continue;}} // 跳过含.nomedia文件的目录
					
					dirList.add(dir);
					
					File files[] = dir.listFiles();
					// listFiles returns null when a folder cannot be listed; that folder is
					// skipped.
					if(files==null)continue;
					for(File file : files){
						if(file.isDirectory()){
							// 如果不是在文件过滤列表中,则添加到队列中
							if(hasFilterPath){
								String curPath2 = file.getAbsolutePath();
								boolean skip = false;
								for(String filter : filterPath){if(curPath2.startsWith(filter)){skip = true;break;}}
								if(skip){continue;}
							}
							
							// 是目录则加入到队列
							_queue.add(file);
						}else if(file.isFile()){
							// 搜索播放列表文件
							String filePath = file.getAbsolutePath();
							if(isPlaylistFileType(filePath)){
								filesList.add(file);
							}
						}
					}
				}
			}
			
			_queue.clear();
			dirList.clear();
			
			return filesList;
		}catch(Exception e){
			Utils.showAlertMessage(e.toString());
		}catch(Throwable e){}
		
		return filesList;
	}

	/**
	 * Imports every playlist found under the selected library paths as a new collection. A
	 * playlist whose title already names a collection database is skipped, so running the import
	 * again does not duplicate lists.
	 */
	public static void startUpdateMusicPlayList(final Context cnt){
		if (cnt==null) {return;}
		try {
			// Entries are matched against the loaded library, so importing needs at least one song
			// loaded.
			if (MusicLibrary.MusicList==null||MusicLibrary.MusicList.isEmpty()) {Utils.showAlertMessage(Application.string(R.string.cannot_import_playlist_when_empty_song));return;}
			if (!MusicCollectionLibrary.INSTANCE.HasInitialized()) {MusicCollectionLibrary.INSTANCE.Init(cnt);}
			
			ArrayList<File> playListFiles = MusicPlayListUtil.startSearchMusicPlayListFile(MusicLibrary.GetSelectedPaths(cnt),MusicLibrary.GetExcludedPaths(cnt),true,true);
			if (playListFiles!=null&&!playListFiles.isEmpty()){
				Music []musicArray = MusicLibrary.INSTANCE.GetMusicArrray();
				int length = playListFiles.size();
				for (int i=0; i< length; ++i){
					File f = playListFiles.get(i);
					String filepath = f.getAbsolutePath();
					String listName = MusicLibrary.getFileTitle(filepath);
					if (MusicCollectionLibrary.IsMusicCollectionDataBaseExists(cnt, listName)){continue;}
					MusicPlayListUtil util = new MusicPlayListUtil(f);
					ArrayList<String> list = util.getItemList();
					if (list==null){continue;}
					if (list.isEmpty()){continue;}
					MusicCollection collection = new MusicCollection(listName, 0, 0, 0, null);
					ArrayList<Music> musicList = new ArrayList<Music>();
					String [] paths = list.toArray(new String[list.size()]);
					
					for (String string : paths) {
						Music m = null;
						
						for (Music musicItem : musicArray) {
							// The first library song wins if its path ends with the entry, or if
							// both match once their extensions are removed; for example
							// "Album/song.mp3" matches a library file ".../Album/song.flac".
							// Entries that match nothing are dropped.
							if (musicItem.Path.endsWith(string)||MusicLibrary.withoutExtensionName(musicItem.Path).endsWith(MusicLibrary.withoutExtensionName(string))) {
								m = musicItem;
								break;
							}
						}
						
						if (m!=null){
							collection.Duration += m.Duration;
							// Sizes are added in kilobytes, and songs with no known size add
							// nothing.
							if (m.Size>0) {collection.Size += m.Size / 1024;}
							++collection.Count;
							musicList.add(m);
						}
					}

					// The collection is created even when none of its entries matched, which
					// leaves an empty list.
					MusicCollectionLibrary.INSTANCE.CreateMusicCollectionDataBase(cnt,listName,collection);
					MusicCollectionLibrary.INSTANCE.SaveMusicListToMusicCollectionDataBase(cnt,listName,musicList);
					musicList.clear();
					util.release();
				}
				
				playListFiles.clear();
				
				return;
			}
			
			Utils.showAlertMessage(Application.string(R.string.playlist_file_not_found), Toast.LENGTH_LONG);
		} catch (Exception e) {
			Utils.showAlertMessage(e.toString());
		}
	}
	
	/**
	 * Writes one collection to <export folder>/<name>.m3u with a header, EXTINF lines and bare
	 * file names. Returns false only for a null collection or when the folder cannot be made; a
	 * collection with no songs writes no file.
	 */
	public static boolean exportMusicPlayList(final Context cnt,MusicCollection collection){
		// 导出播放列表到 Download/<应用名>/playlist/<播放列表名称>.m3u
		if(collection == null){return false;}
		
		try{
			File m3uFolder = MusicPlayListUtil.createPlaylistExportFolder();
			if(m3uFolder == null){Utils.showAlertMessage(Application.string(R.string.failed_to_create_folder));return false;}

			File m3uFile = new File(m3uFolder,collection.Name+".m3u");
			
			ArrayList<Music> musicList = MusicCollectionLibrary.INSTANCE.GetAllMusicFromMusicCollectionDataBase(cnt,collection.Name);
			if(musicList!=null&&!musicList.isEmpty()){
				MusicPlayListUtil util = new MusicPlayListUtil();
				util.isM3U = true;
				util.hasEXTINF = true;
				util.relativePath = true;
				util.write(m3uFile,musicList);
			}
			
			Utils.showAlertMessage(Application.stringFormatArgs(R.string.generated_file, m3uFile.getAbsolutePath()));
		}catch(Exception e){
			ExceptionActivity.startExceptionActivityNoClearTask(cnt, e.toString());
		}
		
		return true;
	}
	
	/**
	 * Exports every collection into the same folder with one shared writer, which works because
	 * write keeps no state between calls. Null or empty collections are counted as failures, and
	 * the final message gives the numbers written and failed.
	 */
	public static boolean exportAllMusicPlayList(final Context cnt){
		// 导出播放列表到 Download/<应用名>/playlist/<播放列表名称>.m3u
		try{
			if(!MusicCollectionLibrary.INSTANCE.IsNotEmpty()){return false;}
		
			ArrayList<MusicCollection> collectionList = MusicCollectionLibrary.INSTANCE.GetMusicCollectionList();
			File m3uFolder = MusicPlayListUtil.createPlaylistExportFolder();
			if(m3uFolder == null){Utils.showAlertMessage(Application.string(R.string.failed_to_create_folder));return false;}
			
			MusicCollection[] collectionArray = collectionList.toArray(new MusicCollection[collectionList.size()]);
			if(collectionArray==null || collectionArray.length == 0){return false;}// 播放列表为空
			
			int cannot = 0;
			MusicPlayListUtil util = new MusicPlayListUtil();
			util.isM3U = true;
			util.hasEXTINF = true;
			util.relativePath = true;
			
			for(int i=0;i<collectionArray.length;++i)
			{
				MusicCollection c = collectionArray[i];
				if(c == null){++cannot;continue;}
				
				File m3uFile = new File(m3uFolder,c.Name+".m3u");

				ArrayList<Music> musicList = MusicCollectionLibrary.INSTANCE.GetAllMusicFromMusicCollectionDataBase(cnt,c.Name);
				if(musicList==null || musicList.isEmpty()){++cannot;continue;}// 列表为空
				
				util.write(m3uFile,musicList);
			}
			
			Utils.showAlertMessage(Application.stringFormatArgs(R.string.generated_file, collectionArray.length - cannot)+"，"+Application.string(R.string.fail)+"："+cannot+"\n"+Application.string(R.string.path)+"："+m3uFolder.getAbsolutePath(),Toast.LENGTH_LONG);
		}catch(Exception e){
			ExceptionActivity.startExceptionActivityNoClearTask(cnt, e.toString());
		}
		
		return true;
	}
}
