package happy.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Pager over a fixed list of prebuilt views; each page's key object is the view itself.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> pages;
	
	
	public ViewPagerAdapter(List<View> pages){
		this.pages = pages;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		// Failures are printed and otherwise ignored.
		try {
			((ViewPager)container).removeView(pages.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		try {
			// A view can have only one parent, so an attached page is detached first; only that
			// page is removed from its parent.
			ViewGroup parent = (ViewGroup)pages.get(position).getParent();
			if (parent !=null) {
				parent.removeView(pages.get(position));
			}
			
			((ViewPager)container).addView(pages.get(position),0); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

}
