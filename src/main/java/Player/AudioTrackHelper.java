/*
 * Reads an AudioTrack's output latency by reflectively calling its non-public getLatency method.
 * It returns 0 for a null track and 10 when the reflective call fails.
 */
package Player;

import android.media.AudioTrack;

import java.lang.reflect.Method;

public class AudioTrackHelper {
    public static int GetLatency(AudioTrack audioTrack){
        if(audioTrack == null){
            return 0;
        }
        try{
            Method GetLatencyMethod = AudioTrack.class.getDeclaredMethod("getLatency");
            if(GetLatencyMethod!=null) {
                GetLatencyMethod.setAccessible(true);
                return (int)GetLatencyMethod.invoke(audioTrack);
            }
        }catch (Exception error){
        }
        return 10;
    }
}
