// Stand-in for com.chad.library.adapter.base.animation.SlideInRightAnimation (BaseRecyclerViewAdapterHelper
// 2.x), which no registry serves.
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/** The row slides in from the right edge of the window to its place. */
public class SlideInRightAnimation implements BaseAnimation {
    @Override
    public Animator[] getAnimators(View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, "translationX", view.getRootView().getWidth(), 0)};
    }
}
