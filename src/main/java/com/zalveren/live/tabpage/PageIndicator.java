package com.zalveren.live.tabpage;

import android.support.v4.view.ViewPager;

/**
 * Any page indicator must also receive ViewPager page change callbacks.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{

}
