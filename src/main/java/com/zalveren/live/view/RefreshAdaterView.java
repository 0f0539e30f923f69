/*
 * Refresh layout whose content is an AbsListView, with getAdapter and setAdapter passing straight
 * through to that view. The generic type fixes which list widget a subclass creates.
 */
package com.zalveren.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class RefreshAdaterView<T extends AbsListView> extends RefreshLayoutBase<T> {

    public RefreshAdaterView(Context context) {
        this(context, null);
    }

    public RefreshAdaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshAdaterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs mContentView to be non-null, which subclasses set in setupContentView.
     */
    public ListAdapter getAdapter() {
        return mContentView.getAdapter();
    }

    public void setAdapter(ListAdapter adapter) {
        mContentView.setAdapter(adapter);
    }
}
