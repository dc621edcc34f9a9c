/*
 * Finds a codec for a MIME type and creates it by name, preferring hardware codecs.
 * getMediaCodecInfo scans the platform codec list, keeps encoders or decoders as requested, and
 * matches the MIME type case-insensitively; createMediaCodec throws when nothing matches.
 */
package Player;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

public class MediaCodecHelper {
    public static MediaCodecInfo getMediaCodecInfo(String mimeType, boolean encoder) {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo_hw = null;
        MediaCodecInfo codecInfo_sw = null;
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder() != encoder) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                // From API 29 the platform reports hardware acceleration directly; older releases
                // fall back to checking the codec name for ".hw.".
                if(android.os.Build.VERSION.SDK_INT>=29){
                    if(codecInfo.isHardwareAccelerated()){
                        codecInfo_hw = codecInfo;
                    }else{
                        codecInfo_sw = codecInfo;
                    }
                }else{
                    if(codecInfo.getName().contains(".hw.")){
                        codecInfo_hw = codecInfo;
                    }else{
                        codecInfo_sw = codecInfo;
                    }
                }
                break;
            }
            // Until both kinds are held, a later match of the same kind replaces the earlier one,
            // and the scan stops once there is one of each.
            if(codecInfo_hw!=null && codecInfo_sw!=null){
                break;
            }
        }
        return codecInfo_hw!=null ? codecInfo_hw : codecInfo_sw;
    }

    public static MediaCodec createMediaCodec(String mimeType, boolean encoder) throws Exception {
        MediaCodecInfo codecInfo = getMediaCodecInfo(mimeType, encoder);
        if (codecInfo == null) {
            throw new Exception("No suitable codec found for MIME type: " + mimeType);
        }
        return MediaCodec.createByCodecName(codecInfo.getName());
    }
}
