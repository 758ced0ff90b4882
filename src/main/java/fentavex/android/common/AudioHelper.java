package fentavex.android.common;

/**
 * 音频助手类
 */
public class AudioHelper {

    /**
     * 播放
     */
    public static void play() {
    }

}
