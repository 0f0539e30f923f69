// Stand-in for com.opensource.svgaplayer.SVGADynamicEntity (SVGAPlayer-Android), which no registry serves. Only
// the members the app uses.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.StaticLayout;

import java.util.HashMap;
import java.util.Map;

/** Images and texts that replace the animation's layers named by forKey. */
public class SVGADynamicEntity {

    private final Map<String, Bitmap> dynamicImages = new HashMap<>();
    private final Map<String, StaticLayout> dynamicTexts = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImages.put(forKey, bitmap);
    }

    public void setDynamicText(StaticLayout layoutText, String forKey) {
        dynamicTexts.put(forKey, layoutText);
    }
}
