/*
 * Stand-in for io.agora.rtc.video.VideoCanvas of the Agora RTC SDK 3.x: the view a user's video is
 * drawn in. Only the constructor and the render mode the app uses.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
