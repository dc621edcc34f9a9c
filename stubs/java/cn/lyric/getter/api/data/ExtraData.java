/*
 * Stand-in for cn.lyric.getter.api.data.ExtraData of the Lyric Getter API library, which no
 * package registry here serves: the details sent along with a lyric line. Only the setters that
 * music.hifistatus.AudioPlayerService calls are here.
 */
package cn.lyric.getter.api.data;

public class ExtraData {
    private String packageName;
    private boolean customIcon;
    private String base64Icon;
    private int delay;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setCustomIcon(boolean customIcon) {
        this.customIcon = customIcon;
    }

    public void setBase64Icon(String base64Icon) {
        this.base64Icon = base64Icon;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
