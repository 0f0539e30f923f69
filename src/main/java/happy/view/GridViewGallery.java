/*
 * Lays out a list of gift entities as a horizontally paged grid, with one indicator dot per page.
 * The list constructor inflates the pager and the dot row, then setupDots computes pageCount and
 * builds the dots, then initPages creates one GridView page per index. initPages depends on the
 * pageCount that setupDots computes, so these calls run in that order. Each page's GiftGridAdapter
 * is stored as its GridView's tag so setGiftNumData can reach it. curDot is set by the pager
 * listener and shared between the dot highlighting and the click callback, which turns a position
 * on a page into a position in the whole list.
 */
package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.zalveren.live.R;

import happy.entity.GiftItemEntity;
import happy.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物View
 */

public class GridViewGallery extends LinearLayout {

	public static final String TAG = "GridViewGallery";

	/**
	 * ViewPager对象
	 */
	private WrapContentHeightViewPager viewPager;
	/**
	 * ViewPager页面viewlist
	 */
	private List<View> pageViews;
	/**
	 * 翻页时，底部小点图片数组
	 */
	private ImageView[] dots;
	/**
	 * 记录当前的页面索引
	 */
	private int curDot;
	/**
	 * 页面数量
	 */
	private int pageCount;
	/**
	 * 每页的数量
	 */
	private int itemsPerPage = 8;
	/**
	 * gridView每行的数量
	 */
	private int numColumns = 4;
	/**
	 * 用于底部翻页小点
	 */
	private LinearLayout dotsLayout;

	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 礼物项列表
	 */
	private List<GiftItemEntity> gifts;

	/**
	 * Used for inflation from XML. gifts stays null here, and neither setupDots nor initPages
	 * runs, so this instance has no pages or dots.
	 */
	public GridViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gifts = null;
		initView();
	}

	/**
	 * 设置小点
	 */
	private void setupDots() {
		// With an empty list, pageCount keeps its previous value (0 for a new instance), no dots
		// are built, and initPages adds no pages.
		if (gifts.isEmpty()) {
			return;
		}
		int i = 0;
		// Ceiling division. For example, 10 gifts at 8 per page gives 10 / 8 = 1, plus 1 for the
		// remainder of 2, so 2 pages; 16 gifts gives exactly 2.
		if (gifts.size() % itemsPerPage != 0) {
			i = 1;
		}
		pageCount = gifts.size() / itemsPerPage + i;
		if (pageCount > 0) {
			dotsLayout.removeAllViews();
			if (pageCount == 1) {
				dotsLayout.setVisibility(GONE);
			} else if (pageCount > 1) {
				dotsLayout.setVisibility(VISIBLE);
				// Each dot is 5dp square with 2dp side margins and starts dark.
				for (int j = 0; j < pageCount; j++) {
					ImageView dotImage = new ImageView(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							DeviceInfo.dpToPx(5),
							DeviceInfo.dpToPx(5));
					lp.setMargins(DeviceInfo.dpToPx(2), 0,
							DeviceInfo.dpToPx(2), 0);
					dotImage.setBackgroundResource(R.drawable.dark_dot);
					dotsLayout.addView(dotImage, lp);
				}
			}
		}

		// Only reached with two or more pages, since an empty list returned earlier. dots[j] lines
		// up with page j, and dot 0 starts white because page 0 is shown first.
		if (pageCount != 1) {
			dots = new ImageView[pageCount];
			for (int j = 0; j < pageCount; j++) {
				dots[j] = (ImageView) dotsLayout.getChildAt(j);
			}
			curDot = 0;
			dots[curDot].setBackgroundResource(R.drawable.white_dot);
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// Keeps curDot in step with the visible page.
							setCurDot(position);
						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {

						}

						@Override
						public void onPageScrollStateChanged(int state) {

						}
					});
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.channel_gridview, null);
		viewPager = (WrapContentHeightViewPager) v.findViewById(R.id.vPager);
		dotsLayout = (LinearLayout) v.findViewById(R.id.ll_channel_dots);
		addView(v);
	}

	/**
	 * 初始化页面
	 */
	private void initPages() {
		pageViews = new ArrayList<View>();
		// Builds one page for each index from 0 to pageCount - 1; with zero pages the adapter gets
		// an empty list.
		for (int i = 0; i < pageCount; ++i) {
			pageViews.add(createPageView(i));
		}
		ViewPagerAdapter mpAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(mpAdapter);
	}

	/**
	 * 填充数据
	 */
	private View createPageView(int page) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater
				.inflate(R.layout.channel_viewpage_gridview, null);
		GridView gridView = (GridView) v.findViewById(R.id.vp_gv);
		gridView.setNumColumns(numColumns);
		// Each adapter gets the full list together with its page index and the page size.
		GiftGridAdapter iAdapter = new GiftGridAdapter(context, gifts,
				page, itemsPerPage);
		gridView.setAdapter(iAdapter);
		// The tag lets setGiftNumData find this page's adapter without a separate list.
		gridView.setTag(iAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (onItemClickBack != null) {
					// Maps a position on a page to a position in the whole list using curDot.
					// Position 3 on page 1 with 8 per page reports 11.
					onItemClickBack.onItemClick(parent, view, position
							+ curDot * itemsPerPage, id);
				}
			}
		});
		return gridView;
	}

	/**
	 * 设置当前页的小点
	 */
	private void setCurDot(int curDot) {
		// Ignores indices outside 0..pageCount-1 and repeats of the current page.
		if (curDot < 0 || curDot > pageCount - 1 || this.curDot == curDot) {
			return;
		}
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(R.drawable.dark_dot);
		}
		dots[curDot].setBackgroundResource(R.drawable.white_dot);
		this.curDot = curDot;

	}

	public int getViewHeight(View view) {
		int w = ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Forces a measure pass, which overwrites the view's stored measured size.
		view.measure(w, h);
		return view.getMeasuredHeight();
	}

	public int getViewWidth(View view) {
		int w = ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.measure(w, h);
		return view.getMeasuredWidth();
	}

	/**
	 * 把选中数据传给每一页的适配器
	 */
	public void setGiftNumData(PairInt pi) {
		// Sends the same selection to every page's adapter through the GridView tag. pageViews
		// exists only after the list constructor has run initPages.
		for (View x : pageViews) {
			GridView gv = (GridView) x.findViewById(R.id.vp_gv);
			if (gv != null) {
				final GiftGridAdapter adapter = (GiftGridAdapter) gv.getTag();
				if (adapter != null) {
					adapter.setSelection(pi);
				}
			}
		}
	}

	public interface ItemClickCallback {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Clicks are dropped while this is null.
	 */
	ItemClickCallback onItemClickBack = null;

	public void setOnItemClick(ItemClickCallback callback) {
		onItemClickBack = callback;
	}

	public GridViewGallery(Context context, List<?> gifts) {
		super(context);
		this.context = context;
		// Stores the caller's list without copying it, cast without checking its element type.
		this.gifts = (List<GiftItemEntity>) gifts;
		initView();
		setupDots();
		initPages();
	}
}
