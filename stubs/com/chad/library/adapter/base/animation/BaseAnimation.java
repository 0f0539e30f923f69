// Stand-in for com.chad.library.adapter.base.animation.BaseAnimation (BaseRecyclerViewAdapterHelper 2.x),
// which no registry serves: the type BaseQuickAdapter.openLoadAnimation takes.
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.view.View;

/** The animators run on a row view when it first comes into view. */
public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
