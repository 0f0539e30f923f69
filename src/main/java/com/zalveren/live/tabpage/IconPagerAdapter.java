/*
 * Supplies an icon resource id per page index, plus the page count.
 */
package com.zalveren.live.tabpage;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
