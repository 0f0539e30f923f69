/*
 * Built once per activity: the constructor reads the window flags to decide whether a tint view
 * exists, and the two setters act on that view only in that case and otherwise do nothing.
 */
package com.zalveren.lib.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：窗口设为半透明状态栏后，在 DecorView 顶部放一块与状态栏等高的 View，
 * 用它的背景给状态栏上色。窗口没有半透明状态栏标志时不放这块 View，着色不起作用。
 */
public class SystemBarTintManager {

    /**
     * Fixed at construction; when false, mStatusBarTintView stays null, which is why each setter
     * checks this first.
     */
    private final boolean mStatusBarAvailable;
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        mStatusBarAvailable = (winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        if (mStatusBarAvailable) {
            // 获取状态栏高度
            int statusBarHeight = 0;
            // The height comes from the framework's status_bar_height dimen; if it is not found
            // the id is 0 and the view is added with height 0.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(id);
            }
            mStatusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            // Keeps the view at the top of the decor view, over the status bar area.
            params.gravity = Gravity.TOP;
            mStatusBarTintView.setLayoutParams(params);
            // Starts hidden, so the tint shows only after setStatusBarTintEnabled(true).
            mStatusBarTintView.setVisibility(View.GONE);
            ((ViewGroup) win.getDecorView()).addView(mStatusBarTintView);
        }
    }

    /**
     * 显示或隐藏状态栏着色块。
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 用资源（颜色或图片）作为状态栏着色块的背景。
     */
    public void setStatusBarTintResource(int res) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }
}
