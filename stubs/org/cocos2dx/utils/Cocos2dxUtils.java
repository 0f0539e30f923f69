/*
 * Stand-in for org.cocos2dx.utils.Cocos2dxUtils, the app vendor's helper around the Cocos2d-x gift
 * animation engine, which no registry serves and whose native engine cannot load here. Only the
 * members the app calls (CocosGiftFragment, MainActivity).
 *
 * Nothing is drawn: the animation frame is an empty FrameLayout. play reports to the listener that
 * the effect started and, since there is nothing to show, at once that it ended, so the app's
 * queue of effects moves on.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Cocos2dxUtils {

    /** Told when an effect starts and ends. */
    public interface CocosPlay {
        void playStart();

        void playEnd();
    }

    private static Cocos2dxUtils instance;
    private static Context context;

    private FrameLayout frameOut;
    private CocosPlay listener;
    private boolean soundOn = true;

    public static synchronized Cocos2dxUtils getInstance() {
        if (instance == null) {
            instance = new Cocos2dxUtils();
        }
        return instance;
    }

    /** The context the engine view was set up with, or null before initCocos2dxView. */
    public static Context getContext() {
        return context;
    }

    public void initCocos2dxView(Context context) {
        Cocos2dxUtils.context = context;
        if (context instanceof Activity) {
            Cocos2dxHelper.init((Activity) context);
        }
        frameOut = new FrameLayout(context);
    }

    /** The view the animations are drawn in; null before initCocos2dxView. */
    public FrameLayout getFrameOut() {
        return frameOut;
    }

    public void addListener(CocosPlay listener) {
        this.listener = listener;
    }

    public void delListener() {
        listener = null;
    }

    public void setSoundIsPlay(boolean on) {
        soundOn = on;
    }

    /** Stops the effect in progress; none is ever in progress here. */
    public void clear() {
    }

    /**
     * Plays effect anit with the sender's and receiver's icon, name and text.
     */
    public void play(int anit, String fromIcon, String fromName, String fromInfo, String toIcon, String toName,
                     String toInfo, int count, int type, boolean isQueue) {
        CocosPlay l = listener;
        if (l == null) return;
        l.playStart();
        l.playEnd();
    }
}
