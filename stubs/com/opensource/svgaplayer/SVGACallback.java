// Stand-in for com.opensource.svgaplayer.SVGACallback (SVGAPlayer-Android), which no registry serves. Only the
// callbacks the app implements.
package com.opensource.svgaplayer;

/** What an SVGAImageView reports about its animation. */
public interface SVGACallback {
    /** The animation has played to its end. */
    void onFinished();

    /** A looping animation starts another pass. */
    void onRepeat();

    void onStep(int frame, double percentage);
}
