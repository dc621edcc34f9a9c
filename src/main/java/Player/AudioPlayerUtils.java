/*
 * Static helpers for the player: they read the PCM encoding from a MediaFormat, format durations
 * as clock text, send audio-effect session broadcasts, and open the system effect panel. They also
 * look beside an audio file for a cover image and for .ttml, .lrc or .lrcx lyric files. The file
 * lookups derive sibling paths from the audio path and report exceptions through Alert instead of
 * throwing, so callers get null on failure.
 */
package Player;

import App.Alert;

import Library.MediaFile;
import Library.MusicLibrary;

import Lyrics.TTML;
import Lyrics.TTMLParser;

import Util.FileHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.media.audiofx.AudioEffect;

import java.io.File;

public class AudioPlayerUtils {

    public static boolean isPCMFloat(MediaFormat format) {
        return isSpecifiedFormat(format,4);
    }

    /**
     * Reads the "pcm-encoding" key. When the key is absent, the NullPointerException from unboxing
     * is swallowed and the value stays 16-bit PCM, so a format without the key matches only
     * ENCODING_PCM_16BIT.
     */
    public static boolean isSpecifiedFormat(MediaFormat format,int specifiedFormat) {
        int value = AudioFormat.ENCODING_PCM_16BIT;
        try{
            value = format.getInteger("pcm-encoding");
        }catch (NullPointerException e){

        }
        return value == specifiedFormat;
    }

    /**
     * Divides by baseTimeUnit to whole seconds, then splits the result into hours, minutes and
     * seconds; baseTimeUnit must be nonzero. Only seconds are zero-padded, and hours appear only
     * when nonzero. Example: 3723500 with base 1000 gives 3723 s and 62 min, so "1:2:03"; 65000
     * gives "1:05".
     */
    public static String getAudioDuration(long duration,final long baseTimeUnit){
        if(duration<0){
            return "--:--";
        }
        StringBuilder stringBuilder = new StringBuilder();
        duration = duration / baseTimeUnit;
        long durationToMinute = duration / 60;
        long hour = durationToMinute / 60;
        long minute = durationToMinute % 60;
        long second = duration % 60;
        if(hour>0) {
            stringBuilder.append(hour).append(':');
        }
        stringBuilder.append(minute).append(':');
        if(second<10){
            stringBuilder.append('0');
        }
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    public static String getAudioDurationInMillisecond(long duration){
        return getAudioDuration(duration,1000);
    }

    public static String getAudioDurationInMicroseconds(long duration){
        return getAudioDuration(duration,1000000);
    }

    /**
     * Broadcasts the open or close effect-session intent for AudioSessionId with the music content
     * type, so an installed effect app can attach to or release that session. A null context does
     * nothing, and a send failure is shown as an alert.
     */
    public static void AudioEffectControl(Context context,final boolean Enable,final int AudioSessionId){
        if(context==null){
            return;
        }
        try{
            Intent intent = new Intent(Enable ? AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION : AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,context.getPackageName());
            intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,AudioSessionId);
            context.sendBroadcast(intent);
        }
        catch (Exception error){
            Alert.showAlertMessage((Enable?"开启":"关闭")+"音效时出错："+error.toString());
        }
    }

    /**
     * Starts the system effect control panel for the session, and its result comes back to the
     * activity under request code 1919810. Launch failures, such as no app handling the intent,
     * become an alert.
     */
    public static void DisplayAudioEffectControlPanel(Activity activity, final int AudioSessionId){
        if(activity==null&&AudioSessionId==-1){
            return;
        }
        try{
            Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,activity.getApplicationInfo().packageName);
            intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,AudioSessionId);
            activity.startActivityForResult(intent,1919810);
        }
        catch (Exception error){
            Alert.showAlertMessage("系统上未安装可用于提供音效处理的程序",1);
        }
    }

    /**
     * Searches the audio file's directory in two passes. The first looks for a JPG or PNG, as
     * typed by MusicLibrary.getFileType, whose name starts with the audio file's title. The second
     * looks for any JPG or PNG whose uppercased name contains COVER or ALBUM. Found is set on the
     * name match, not on the read result, so the first matching file ends the search, and listing
     * order decides which file wins.
     */
    public static Bitmap ReadMusicPictureFromFile(final String Path){
        if(Path==null){
            return null;
        }
        boolean Found = false;
        Bitmap Picture = null;
        try{
            String FileWithoutExtensionName = MusicLibrary.getFileTitle(Path);
            File ParentFile = new File(MusicLibrary.withoutFileName(Path));
            if(!(ParentFile.exists() && ParentFile.isDirectory())) {
                return null;
            }
            // listFiles gives null when the directory cannot be listed; that case, like a missing
            // directory, returns null without an alert.
            File[] SubFiles = ParentFile.listFiles();
            if(SubFiles == null) {
                return null;
            }
            for (File File1 : SubFiles) {
                String FileName = File1.getName();
                String ExtensionName = MusicLibrary.getFileType(FileName);
                if(ExtensionName == null){
                    continue;
                }
                if(ExtensionName.endsWith("JPG") || ExtensionName.endsWith("PNG")) {
                    if (FileName.startsWith(FileWithoutExtensionName)) {
                        // Skips names that MediaFile classifies as audio, so an audio file sharing
                        // the title prefix is never decoded as an image.
                        if (!MediaFile.isAudioFileType(FileName)) {
                            Picture = FileHelper.readBitmap(File1.getAbsolutePath());
                            Found = true;
                        }
                    }
                }
                if(Found){
                    break;
                }
            }
            // The fallback pass runs only when no title-matched image was found.
            if(!Found) {
                for (File File1 : SubFiles) {
                    String FileName = File1.getName();
                    String Name = FileName.toUpperCase();
                    if(Name.endsWith("JPG") || Name.endsWith("PNG")){
                        if(Name.contains("COVER")||Name.contains("ALBUM")||Name.contains("ALBUMART")) {
                            Picture = FileHelper.readBitmap(File1.getAbsolutePath());
                            Found = true;
                        }
                    }
                    if(Found){
                        break;
                    }
                }
            }
        }catch (Exception e){
            // After an exception, the alert is shown and whatever Picture already held is
            // returned.
            Alert.showAlertMessage("查找音乐图片失败："+e.toString());
        }
        return Picture;
    }

    /**
     * Swaps the audio file's extension for .ttml and parses that file if it exists. Returns null
     * for a null path, a missing file, a null parse result or a thrown exception; the exception
     * text is alerted.
     */
    public static TTML readLyricFromTTMLFile(final String Path){
        if(Path==null){
            return null;
        }
        try {
            String Name = FileHelper.withoutExtensionName(Path);
            String LyricPath = Name + ".ttml";
            File LyricFile = new File(LyricPath);
            if(LyricFile.exists()){
                TTMLParser TTMLParser = new TTMLParser();
                TTML ttml = TTMLParser.parse(LyricFile);
                if(ttml!=null){
                    return ttml;
                }
            }
        } catch (Exception e) {
            Alert.showAlertMessage(e.toString());
        }
        return null;
    }

    /**
     * Tries the sibling .lrc file first, then .lrcx, and returns the first non-null text from
     * FileHelper.readText. When neither file yields text, the result is null.
     */
    public static Object ReadMusicLyricFromFile(final String Path){
        Object Lyric =null;
        if(Path==null){
            return null;
        }
        try {
            String Name = FileHelper.withoutExtensionName(Path);
            String LyricPath = Name + ".lrc";
            File LyricFile = new File(LyricPath);
            if(LyricFile.exists()){
                Lyric = FileHelper.readText(LyricFile);
                if(Lyric!=null){
                    return Lyric;
                }
            }
            LyricPath = Name + ".lrcx";
            LyricFile = new File(LyricPath);
            if(LyricFile.exists()){
                Lyric = FileHelper.readText(LyricFile);
                if(Lyric!=null){
                    return Lyric;
                }
            }
        } catch (Exception e) {
            Alert.showAlertMessage(e.toString());
        }
        return Lyric;
    }

}
