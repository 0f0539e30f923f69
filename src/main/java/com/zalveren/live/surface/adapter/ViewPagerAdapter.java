/*
 * Shows a fixed list of ready-made views as ViewPager pages. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key. isViewFromObject matches
 * keys by identity, and destroyItem takes the view out again.
 */
package com.zalveren.live.surface.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * Held by reference, so the list order fixes page positions and its size is the page count.
	 */
	private List<View> views;

	/**
	 * 当前适配器的页面view列表
	 * 
	 * @param views
	 */
	public ViewPagerAdapter(List<View> views) {
		super();
		this.views = views;
	}

	/**
	 * 销毁当前的view
	 * 
	 * @param container
	 * @param position
	 *            当前view的index
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 删除当前view显示
		container.removeView(views.get(position));
	}

	/**
	 * 返回当前适配器的view的总的个数
	 */
	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * 在container中添加当前position中的view
	 * 
	 * @param container
	 * @param position
	 * @return 添加的view
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works here because instantiateItem returns the view itself as the key.
		return view == object;
	}

}
