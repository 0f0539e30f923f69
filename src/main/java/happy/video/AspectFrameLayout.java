/*
 * Plain FrameLayout that only passes its constructor arguments to the parent, used as a video
 * container.
 */
package happy.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 视频画面的容器（布局中使用），承载预览/远端视频的 SurfaceView。
 */
public class AspectFrameLayout extends FrameLayout {

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
