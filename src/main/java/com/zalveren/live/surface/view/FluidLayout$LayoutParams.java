/*
 * Child layout params for FluidLayout: the margins of MarginLayoutParams plus a per-child gravity.
 * A gravity of -1 means unset, and FluidLayout then uses its own gravity.
 */
package com.zalveren.live.surface.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.zalveren.live.Styleables;

public class FluidLayout$LayoutParams extends ViewGroup.MarginLayoutParams {
    // 在ViewDebug的注解中,指定了IntToString来指定整型的输出结果;对于单一标记(非&型标记)的获取,则比较属性的值与from整型,进行match名字的提取.
    @ViewDebug.ExportedProperty(category="layout",mapping={
            @ViewDebug.IntToString(from=Gravity.TOP,to="TOP"),
            @ViewDebug.IntToString(from=Gravity.BOTTOM,to="BOTTOM"),
            @ViewDebug.IntToString(from=Gravity.CENTER,to="CENTER") } )
    public int gravity = -1;

    /**
     * The width and height arguments are not read; both dimensions start as WRAP_CONTENT.
     */
    public FluidLayout$LayoutParams(int width, int height) {
        super(WRAP_CONTENT, WRAP_CONTENT);
    }

    public FluidLayout$LayoutParams(Context context, AttributeSet attr) {
        super(context, attr);
        final TypedArray a = context.obtainStyledAttributes(attr, Styleables.FLUID_LAYOUT_PARAMS);
        // Reads the first FLUID_LAYOUT_PARAMS attribute. An absent attribute gives -1, meaning no
        // override.
        gravity = a.getInt(0, -1);
        a.recycle();
    }

    public FluidLayout$LayoutParams(ViewGroup.LayoutParams source) {
        // The base constructor copies only width and height from a plain LayoutParams, so margins
        // are zero and gravity stays -1.
        super(source);
    }
}
