/*
 * Marks page indicators as ViewPager page-change listeners, adding no methods.
 */
package com.zalveren.live.tabpage;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{

}
