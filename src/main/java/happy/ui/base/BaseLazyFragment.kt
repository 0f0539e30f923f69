/*
 * Deprecated base fragment that calls init when the view is created and then loadData, either at
 * once or, when isOpenLazyLoad is overridden to true, deferred until the fragment first becomes
 * visible. isFirstVisible, shared by three lifecycle hooks, makes lazy loading happen at most once
 * per instance, and onVisibleChange reports later visibility changes.
 */
package happy.ui.base

import android.os.Bundle
import android.view.View
import happy.util.LogUtil

@Deprecated("采用 setMaxLife")
abstract class BaseLazyFragment : BaseFragment() {
    var isHide = false
    @JvmField
    protected var rootView: View? = null

    protected abstract fun init(view: View)
    var isFirstVisible: Boolean = true
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.isHide = hidden
        if (!isOpenLazyLoad) {
            return
        }
        // Both visibility hooks do nothing while rootView is null, and this class does not assign
        // it.
        if (rootView != null) {
            if (userVisibleHint && !this.isHide) {
                if (isFirstVisible) {
                    isFirstVisible = false
                    loadData()
                }
            }
            onVisibleChange(!this.isHide)
        }
    }

    /**
     * Defaults to false, which turns off every lazy-loading path in this class.
     */
    open val isOpenLazyLoad: Boolean
        get() = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        if (isOpenLazyLoad) {
            if (userVisibleHint || this.isHide) {
                if (isFirstVisible) {
                    isFirstVisible = false
                    onVisibleChange(true)
                    loadData()
                }
            }
        } else {
            // Without lazy loading, data loads every time the view is created, with no
            // isFirstVisible check.
            loadData()
        }
    }

    open fun onVisibleChange(visibleToUser: Boolean) {
        LogUtil.debug(TAG, "$visibleToUser visibleToUser")
    }

    protected abstract fun loadData()
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isOpenLazyLoad) {
            return
        }
        if (rootView != null) {
            if (userVisibleHint || this.isHide) {
                if (isFirstVisible) {
                    isFirstVisible = false
                    loadData()
                }
            }
            onVisibleChange(isVisibleToUser)
        }
    }
}
