// Stand-in for com.youth.banner.listener.OnBannerListener (Banner 1.4), which no registry serves.
package com.youth.banner.listener;

/** A tap on a banner page; position is the index into the list given to Banner.setImages. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
