// Stand-in for com.chad.library.adapter.base.MultipleItemRvAdapter (BaseRecyclerViewAdapterHelper 2.x), which
// no registry serves. Only the members the app uses.
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.List;

/**
 * Adapter whose rows come in several view types, each drawn by the provider registered for it. Subclasses
 * register providers in registerItemProvider, which finishInitialize calls, and map items to view types in
 * getViewType.
 */
public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    protected ProviderDelegate mProviderDelegate = new ProviderDelegate();

    public MultipleItemRvAdapter(@Nullable List<T> data) {
        super(data);
    }

    public abstract void registerItemProvider();

    protected abstract int getViewType(T t);

    /** Registers the providers; call once, from the subclass constructor. */
    public void finishInitialize() {
        registerItemProvider();
    }

    @Override
    int getDefItemViewType(int dataPosition) {
        return getViewType(mData.get(dataPosition));
    }

    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mProviderDelegate.getProvider(viewType).layout());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void convert(V helper, T item) {
        BaseItemProvider<T, V> provider = (BaseItemProvider<T, V>) mProviderDelegate.getProvider(helper.getItemViewType());
        provider.convert(helper, item, helper.getLayoutPosition() - getHeaderLayoutCount());
    }
}
