// Stand-in for com.opensource.svgaplayer.SVGAImageView (SVGAPlayer-Android), which no registry serves. Only the
// members the app uses. It renders no frames: a started animation reports its end through the callback on the
// next pass of the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Plays an SVGADrawable and tells its SVGACallback when the animation ends. */
public class SVGAImageView extends ImageView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;

    private final Runnable finish = () -> {
        if (callback != null) {
            callback.onFinished();
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Shows videoItem with no dynamic layers. */
    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(new SVGADrawable(videoItem, new SVGADynamicEntity()));
    }

    public void startAnimation() {
        mainHandler.removeCallbacks(finish);
        mainHandler.post(finish);
    }

    /** Shows frame; with andPlay the animation then plays on from there. */
    public void stepToFrame(int frame, boolean andPlay) {
        if (andPlay) {
            startAnimation();
        }
    }

    /** Stops without reporting an end; clear also removes the drawable. */
    public void stopAnimation(boolean clear) {
        mainHandler.removeCallbacks(finish);
        if (clear) {
            setImageDrawable(null);
        }
    }
}
