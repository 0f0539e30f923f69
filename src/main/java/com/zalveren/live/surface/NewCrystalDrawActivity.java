/*
 * Shows the user's crystal screen as two swipeable pages, each a list of WxPayItem entries, under
 * a tab header with a sliding cursor. Changing page, by tapping a tab or swiping, recolors the
 * tabs and animates the cursor in onPageSelected. Meanwhile onPageScrollStateChanged fetches data
 * for the page now shown: the balance for page 0 and the pay item list for page 1. The pay record
 * is requested on every resume. Payment helpers open a web pay page or send a WeChat pay request,
 * and handleMessage turns a pay result message into a toast.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import happy.entity.AVConfig;
import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.base.MessageCallback;
import com.zalveren.live.base.MessageHandler;
import happy.util.HttpHelper;
import com.zalveren.live.net.ShareTask;
import payment.common.PayResult;
import com.zalveren.live.surface.dao.BaseInfoBean;
import com.zalveren.live.surface.dao.WxPayItem;
import happy.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的水晶界面
 */
public class NewCrystalDrawActivity extends BaseActivity implements
		OnPageChangeListener, OnClickListener, MessageCallback {

	/**
	 * 第一次显示的页面
	 */
	private int savedPage;

	private LayoutInflater inflater;

	private ListView firstList;
	private ListView secondList;

	TextView balanceText;

	/* 显示Tab页面head =========begin */
	private TextView[] tabViews = new TextView[2];
	/**
	 * Left margin that centres the cursor under the first tab, computed in onCreate.
	 */
	private int cursorOffset = 0;
	private int previousPage = 0;// 上一个页卡编号
	private ImageView tabCursor;// 动画图片
	private int screenWidth;// 屏幕宽度
	private int tabWidth; // 移动条宽度
	/**
	 * Distance the cursor moves per page, which works out to about half the screen width.
	 */
	private int tabSpacing;
	/* 显示Tab页面head =========end */
	/* ViewPager变量定义=========begin */
	private ViewPager viewPager;
	private int currentPage;// 当前页面编号
	/* ViewPager变量定义========end */

	List<View> pageViews;
	/* List variables ============begin */
	List<WxPayItem> firstPayItems;

	List<WxPayItem> secondPayItems;
	/* List variables ============end */

	/* MessageHandler ============begin */
	MessageHandler handler = new MessageHandler(this, this);

	/* MessageHandler ============end */

	WxPayItemAdapter secondPayAdapter;
	WxPayItemAdapter firstPayAdapter;

	OnClickListener pageClickListener;
	private int hostId;

	/**
	 * Chooses the request from the pager's current item. Page 0 reloads the balance, page 1
	 * fetches the pay item list, and any other index does nothing.
	 */
	private void loadCurrentTab() {
		int page = viewPager.getCurrentItem();
		if (page == 0) {
			loadBalance();

		}
		else if (page == 1) {
			String request = ShareTask.getPayItemListUrl();
			HttpHelper.httpGet(request, new PayItemListResponseHandler(this));
		}
	}

	/**
	 * Builds the pay URL from the item's piid, the host ID taken from the launching intent, the
	 * constant 1 and the current user ID. It then opens it in WebViewActivity with sharing turned
	 * off.
	 */
	protected final void openWebPay(WxPayItem wxpayitem) {
		Intent intent = new Intent(NewCrystalDrawActivity.this,
				WebViewActivity.class);
		String url = ShareTask.getWebPayUrl(wxpayitem.getPiid(), hostId, 1,
				AVConfig.m_nUserID);
		intent.putExtra("webtitle", "微信支付");
		intent.putExtra("weburl", url);
		intent.putExtra("share", false);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Runs the base handling first, then maps the two tab headers to pages. Because this
		// activity is the pager's page change listener, the resulting page change reaches
		// onPageSelected.
		super.onClick(v);
		int vid = v.getId();
		if (vid == tabViews[0].getId()) {
			viewPager.setCurrentItem(0);
		} else if (vid == tabViews[1].getId()) {
			viewPager.setCurrentItem(1);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcrystal_total_num);
		/* 界面显示页卡切换部分初始化代码begin ============ */
		// 获取移动条宽度
		tabWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_selected_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Host ID defaults to 0 when the intent has no "peerid" extra. It is later sent with both
		// the web and the WeChat pay requests.
		hostId = getIntent().getIntExtra("peerid", 0);
		// 计算偏移量;移到中间
		cursorOffset = (screenWidth / 2 - tabWidth) / 2;
		tabSpacing = cursorOffset << 1;
		tabSpacing += tabWidth;

		tabCursor = (ImageView) findViewById(R.id.tab_cursor);
		// 设置偏移
		Matrix matrix = new Matrix();
		// The matrix shifts the cursor image right by the offset, so it starts centred under tab
		// 0. Later TranslateAnimation values are added on top of this shift.
		matrix.postTranslate(cursorOffset, 0);
		tabCursor.setImageMatrix(matrix);
		// 初始化页卡按钮
		tabViews[0] = (TextView) findViewById(R.id.flow_tab_first);
		tabViews[1] = (TextView) findViewById(R.id.flow_tab_second);
		tabViews[0].setTextColor(Color.parseColor("#336c72"));
		tabViews[0].setSelected(true);
		setTitleBar(R.string.cry_mycry, 0);
		pageViews = new ArrayList<View>();
		tabViews[0].setOnClickListener(this);
		tabViews[1].setOnClickListener(this);

		/* 界面显示页卡切换部分初始化代码end ============ */

		firstPayItems = new ArrayList<WxPayItem>();
		secondPayItems = new ArrayList<WxPayItem>();

		viewPager = (ViewPager) findViewById(R.id.flow_shop_viwpage);
		balanceText = (TextView) findViewById(R.id.balanceTxt);
		inflater = getLayoutInflater();
		findViewById(R.id.errsign_txt);
		/* 第一页 begin =========== */
		View firstView = inflater.inflate(R.layout.view_wxpay, null);
		firstList = (ListView) firstView.findViewById(R.id.paylist);
		pageViews.add(firstView);
		// Each adapter holds its own list instance, so filling firstPayItems or secondPayItems
		// changes only that page.
		firstPayAdapter = new WxPayItemAdapter(this, this, firstPayItems);
		firstList.setAdapter(firstPayAdapter);
		/* 第一页 end =========== */

		/* 第二页 begin =========== */
		View secondView = inflater.inflate(R.layout.view_wxpay, null);
		secondList = (ListView) secondView.findViewById(R.id.paylist);

		pageViews.add(secondView);
		secondPayAdapter = new WxPayItemAdapter(this, this, secondPayItems);
		secondList.setAdapter(secondPayAdapter);
		/* 第二页 end =========== */
		pageClickListener = new PayItemClickListener(this);
		pagerAdapter = new CrystalPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);

		// The listener is registered before setCurrentItem, so the initial selection goes through
		// the same callbacks as later page changes.
		viewPager.setOnPageChangeListener(this);
		// Folds an out-of-range start page back into range with modulo 2. For example, 3 becomes
		// 1.
		if (savedPage > pageViews.size()) {
			savedPage %= 2;
		}
		viewPager.setCurrentItem(savedPage);
		loadCurrentTab();

		// 加载可用余额
		loadBalance();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached key goes along as the uid argument with empty params, and the reply is
		// handled by PayRecordResponseHandler.
		String uid = CachePref.getKey();
		RequestParams params = new RequestParams();
		String request = ShareTask.getPayRecordUrl();
		HttpHelper.httpGetWithParams(request, uid, params,
				new PayRecordResponseHandler(this));
	}

	private PagerAdapter pagerAdapter;

	private void loadBalance() {
		String request = ShareTask.getBalanceUrl();
		HttpHelper.httpGet(request, new BalanceResponseHandler(this));
	}

	/**
	 * Only forwards the reply's BaseInfoBean to updateBaseInfo.
	 */
	public final void updateBalance(BaseInfoBean bib) {
		updateBaseInfo(bib);

	}

	/**
	 * 检测微信可用性
	 * 
	 * @return 微信已安装且支持API时为true
	 */
	public final boolean checkWeChatAvailable() {

		final IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
		// The app is registered before the install and API checks. Each failing check shows its
		// own toast and returns false.
		api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		if (!api.isWXAppInstalled()) {
			ToastUtil.showResource(R.string.weixin_uninstall);
			return false;
		}
		if (api.isWXAppSupportAPI()) {
			return true;
		} else {
			ToastUtil.showResource(R.string.weixin_unsupport);
			return false;

		}
	}

	/**
	 * 微信官方支付
	 * 
	 * @param wxpayitem
	 */
	protected final void requestWxPay(WxPayItem wxpayitem) {

		RequestParams param = new RequestParams();

		// Sends the item's piid, an Android flag of 1 and the host ID, authenticated with the
		// cached key. WxPayResponseHandler receives the reply.
		param.put("piid", wxpayitem.getPiid());
		param.put("isandroid", 1);
		param.put("hostid", hostId);
		String uid = CachePref.getKey();
		String request = ShareTask.getWxPayUrl();
		HttpHelper.httpGetWithParams(request, uid, param, new WxPayResponseHandler(this));
	}

	@Override
	public final void handleMessage(Message msg) {

		// Only message code 1 is handled, and its obj must be the pay result string. Status "9000"
		// toasts success, "8000" toasts that the result is being confirmed, and anything else,
		// including null, toasts failure.
		switch (msg.what) {
		case 1: {
			// 获取支付结果
			PayResult result = new PayResult((String) msg.obj);
			result.getResult();
			String resultStatus = result.getResultStatus();
			if (TextUtils.equals(resultStatus, "9000")) {
				ToastUtil.showToast("支付成功");
			} else if (TextUtils.equals(resultStatus, "8000")) {
				ToastUtil.showToast("支付结果确认中");
			} else {
				ToastUtil.showToast("支付失败");
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 当页面从其他页面滑动到此页面时候载入数据
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			loadCurrentTab();
			savedPage = viewPager.getCurrentItem();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		int j = currentPage;// 取得原页面编号
		currentPage = position;// 更新当前页面编号
		// Page 0 highlights the first tab. Every other position highlights the second, so only two
		// tabs are assumed.
		if (position == 0) {
			tabViews[0].setTextColor(Color.parseColor("#336c72"));
			tabViews[1].setTextColor(Color.parseColor("#454545"));
			tabViews[0].setSelected(true);
			tabViews[1].setSelected(false);
		} else {
			tabViews[1].setTextColor(Color.parseColor("#336c72"));
			tabViews[0].setTextColor(Color.parseColor("#454545"));
			tabViews[1].setSelected(true);
			tabViews[0].setSelected(false);

		}

		// Moves the cursor from the old page's multiple of tabSpacing to the new one's. With a
		// spacing of 540, going from page 0 to 1 slides it from 0 to 540 pixels. previousPage must
		// be read before it is overwritten on the next line.
		Animation animation = new TranslateAnimation(previousPage * tabSpacing,
				position * tabSpacing, 0, 0);
		previousPage = position;// 当前item为后继页面所在item
		animation.setFillAfter(true);// 动画后停止在动画结束的位置
		animation.setDuration(300);
		tabCursor.startAnimation(animation);
	}
}
