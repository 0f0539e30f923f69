// Stand-in for com.chad.library.adapter.base.provider.BaseItemProvider (BaseRecyclerViewAdapterHelper 2.x),
// which no registry serves. Only the members the app uses.
package com.chad.library.adapter.base.provider;

import com.chad.library.adapter.base.BaseViewHolder;

/** Draws the rows of one view type in a MultipleItemRvAdapter. */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    /** The view type this provider draws. */
    public abstract int viewType();

    /** The layout inflated for each row of this type. */
    public abstract int layout();

    /** Binds data to the row at data position position. */
    public abstract void convert(V helper, T data, int position);
}
