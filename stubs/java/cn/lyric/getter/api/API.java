/*
 * Stand-in for the Lyric Getter API library (cn.lyric.getter.api), which no package registry here
 * serves. In the real library an Xposed module that runs in the app hooks sendLyric and shows the
 * line in the status bar. No such module runs on this host, so the call reaches nobody.
 * Only the members that music.hifistatus.AudioPlayerService calls are here.
 */
package cn.lyric.getter.api;

import cn.lyric.getter.api.data.ExtraData;

public class API {

    /**
     * Hands the current lyric line to the module, if one hooks this call; here none does.
     */
    public void sendLyric(String lyric, ExtraData extra) {
    }
}
