// Stand-in for the provider registry of BaseRecyclerViewAdapterHelper 2.x (used through
// MultipleItemRvAdapter.mProviderDelegate), which no registry serves. Only the members the app uses.
package com.chad.library.adapter.base;

import android.util.SparseArray;

import com.chad.library.adapter.base.provider.BaseItemProvider;

/** The item providers of a MultipleItemRvAdapter, by view type. */
public class ProviderDelegate {

    private final SparseArray<BaseItemProvider<?, ?>> providers = new SparseArray<>();

    /** A later provider with the same view type replaces the earlier one. */
    public void registerProvider(BaseItemProvider<?, ?> provider) {
        providers.put(provider.viewType(), provider);
    }

    BaseItemProvider<?, ?> getProvider(int viewType) {
        return providers.get(viewType);
    }
}
