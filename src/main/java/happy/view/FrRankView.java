/*
 * Shows a banner for a received record inside the activity's rl_frrank container. showRankInfo
 * stores the record, and refreshRank fills in the name, count and gift, picks the behaviour icon,
 * then plays one chained animation sequence. For viewers but not the anchor, refreshRank also arms
 * a Timer whose thread posts message 1 to the handler, which replays refreshRank with the same
 * record every intervalMs. Each refresh calls reset first, which cancels any running sequence and
 * the old timer before new ones start.
 */
package happy.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.GiftItemEntity;
import happy.socket.ByteCodec;
import happy.ui.live.LiveShowActivity;
import happy.util.PixValue;

import java.util.Timer;
import java.util.TimerTask;

/***
 * 房管成绩条，启用定时器显示
 */
public class FrRankView {

	private LiveShowActivity activity;
	private ByteCodec.RedBagRecord rankInfo; // 当前消息
	private ObjectAnimator slideInAnim;  //成绩条进入动画
	private ObjectAnimator slideOutAnim;  //成绩条滑出动画
	private int offsetHeight; // 偏移高度
	private View rankView; // 成绩条父布局
	private RelativeLayout container;
	private View rankContent; // 成绩条自己显示部分内容
	private int screenWidth; // 屏幕宽
	private int stepWidth; // 滚动步长
	private TextView nameView; // 昵称显示控件
	private TextView numView; // 数量
	private ImageView giftImage;
	private TextView giftNameView;
	private View lightView; // 光照
	private ImageView behaviorImage;

	private ObjectAnimator lightAnim; // 光照横向移动的平移动画
	private ObjectAnimator contentInAnim; // 成绩条内容进入动画
	private ObjectAnimator scrollAnim; // 成绩条惯性动画,多次循环
	private ObjectAnimator contentOutAnim;  //成绩条退出动画

	private AnimatorSet animatorSet;
	private int contentWidth; // 成绩条内容宽度
	private int lastUserId = 0; // 记录上一个用户ID
	private int lastPeerId = 0; // 记录当前主播ID

	ImageLoader imageLoader = ImageLoader.getInstance(); // 动态加载图片类

	/**
	 * Daemon timer, so it does not keep the process alive; reset sets it to null and refreshRank
	 * creates a new one, since a cancelled Timer cannot take new tasks.
	 */
	private Timer timer = new Timer(true);
	private int intervalMs = 0;
	private TimerTask timerTask = null;

	/**
	 * Created on the thread that constructs this object and bound to its looper, so the view
	 * updates in refreshRank run there rather than on the Timer thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshRank();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param mActivity
	 */
	public FrRankView(LiveShowActivity mActivity) {
		this.activity = mActivity;
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {

		DisplayMetrics metrics = this.activity.getResources()
				.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		// One seventh of the screen, e.g. 154 px on a 1080 px screen; the scroll animation swings
		// back and forth by this amount.
		stepWidth = screenWidth / 7;
		// Replays come every minute in test builds and every ten minutes otherwise.
		if (AppStatus.isTEST) {
			intervalMs = 60 * 1000;
		} else {
			intervalMs = 10 * 60 * 1000;
		}
		container = (RelativeLayout) activity.findViewById(R.id.rl_frrank);
		rankView = LayoutInflater.from(activity).inflate(
				R.layout.room_fr_rank_view, null);
		container.addView(rankView);
		rankView.bringToFront();
		rankContent = rankView.findViewById(R.id.rl_root);
		nameView = (TextView) rankView.findViewById(R.id.tv_name);
		numView = (TextView) rankView.findViewById(R.id.tv_num);
		giftImage = (ImageView) rankView.findViewById(R.id.iv_gif);
		lightView = rankView.findViewById(R.id.iv_light);
		giftNameView = (TextView) rankView.findViewById(R.id.tv_gift_name);
		behaviorImage = (ImageView) rankView.findViewById(R.id.iv_behavior);

		rankView.setVisibility(View.GONE);

		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		// UNSPECIFIED specs give natural sizes before layout. offsetHeight, the banner height plus
		// 6 dp, is how far the banner slides above its resting place.
		rankView.measure(w, h);
		rankContent.measure(w, h);
		lightView.measure(w, h);

		contentWidth = rankContent.getMeasuredWidth();
		offsetHeight = rankView.getMeasuredHeight() + PixValue.dip.valueOf(6.0F);

		lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lps.addRule(RelativeLayout.CENTER_VERTICAL);
		lps.leftMargin = PixValue.dip.valueOf(35.0F);
		lps.rightMargin = -contentWidth;
		lps.addRule(RelativeLayout.ALIGN_PARENT_END);

		rankContent.setLayoutParams(lps);

		animatorSet = new AnimatorSet();

	}

	/***
	 * 启动成绩条动画
	 */
	private void startAnimations() {

		slideOutAnim = ObjectAnimator.ofFloat(rankView,
				"translationY", 0, -offsetHeight);
		slideOutAnim.setInterpolator(new LinearInterpolator());
		// Slide time grows at 5 ms per pixel, so a 60 px offset slides for 300 ms.
		slideOutAnim.setDuration(offsetHeight * 5);
		slideOutAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				rankView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		lightAnim = ObjectAnimator.ofFloat(lightView, "translationX", 0,
				-screenWidth - 100);
		lightAnim.setInterpolator(new LinearInterpolator());
		lightAnim.setDuration(1000);
		lightAnim.setStartDelay(200);
		lightAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				lightView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		// Given a single value, the animation runs from the content's current translationX to
		// -screenWidth.
		contentInAnim = ObjectAnimator.ofFloat(rankContent, "translationX",
				-screenWidth);
		contentInAnim.setInterpolator(new LinearInterpolator());
		contentInAnim.setDuration(1500);
		contentInAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				rankContent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		// Six keyframes give five equal 3.6 s legs. With screenWidth 1080, contentWidth 800 and
		// stepWidth 154, the content goes -1080, -800, -926, -800, -926, -800 and then exits to
		// -800 - 1080 - 154 = -2034.
		scrollAnim = ObjectAnimator.ofFloat(rankContent, "translationX",
				-screenWidth, -contentWidth,
				-screenWidth + stepWidth, -contentWidth,
				-screenWidth + stepWidth, -contentWidth);
		scrollAnim.setInterpolator(new LinearInterpolator());
		scrollAnim.setDuration(18000);
		scrollAnim.setStartDelay(100);

		contentOutAnim = ObjectAnimator.ofFloat(rankContent, "translationX",
				-contentWidth - screenWidth - stepWidth);
		contentOutAnim.setInterpolator(new LinearInterpolator());
		contentOutAnim.setDuration(2000);
		contentOutAnim.setStartDelay(100);

		slideInAnim = ObjectAnimator.ofFloat(rankView,
				"translationY", -offsetHeight, 0);
		slideInAnim.setInterpolator(new LinearInterpolator());
		slideInAnim.setDuration(offsetHeight * 5);
		slideInAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				rankView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		// The banner slides down, the content slides in, then the light sweep and the long scroll
		// start together. After that the content leaves, and the banner slides up and becomes
		// INVISIBLE. Counting delays, this takes about 21.7 s plus two slides of offsetHeight*5
		// ms.
		animatorSet = new AnimatorSet();
		animatorSet.play(slideInAnim);
		animatorSet.play(contentInAnim).after(slideInAnim);
		animatorSet.play(lightAnim).after(contentInAnim);
		animatorSet.play(scrollAnim).after(contentInAnim);
		animatorSet.play(contentOutAnim).after(scrollAnim);
		animatorSet.play(slideOutAnim).after(contentOutAnim);
		animatorSet.start();

	}

	/***
	 * 刷新成绩条内容并启动动画
	 */
	private void refreshRank() {

		if (rankInfo.nHide > 0) {
			nameView.setText("神秘人");
		} else {
			nameView.setText(rankInfo.szFUserName + "(" + rankInfo.nFIdx + ")");
		}
		numView.setText(rankInfo.nItemNum + "");

		// When the gift index is unknown, the gift name and image keep whatever the previous
		// record left.
		GiftItemEntity giftItem = activity.getGiftItem(rankInfo.nItemIdx);
		if (giftItem != null) {
			giftNameView.setText("个" + giftItem.sItemname);
			imageLoader.displayImage(AppStatus.phoneGiftURL.get(giftItem.sPicname),
					giftImage, AppStatus.options);
		}

		// lastPeerId 0 means no record has been seen yet. When AVConfig.peerid changes, lastUserId
		// is cleared, so the first record for the new peer counts as having no predecessor.
		if (lastPeerId == 0) {
			lastPeerId = AVConfig.peerid;
		} else {
			if (lastPeerId != AVConfig.peerid) {
				lastPeerId = AVConfig.peerid;
				lastUserId = 0;
			}
		}

		// frrank_challenger shows when there is no previous sender or the same sender repeats, and
		// frrank_capture shows when a different sender follows. A timer replay of the same record
		// therefore always shows frrank_challenger.
		if ((lastUserId == 0) || rankInfo.nFIdx == lastUserId) {
			behaviorImage
					.setBackgroundResource(R.drawable.frrank_challenger);
		} else {
			behaviorImage.setBackgroundResource(R.drawable.frrank_capture);
		}
		lastUserId = rankInfo.nFIdx;

		// Both stay hidden until their own animation listeners make them visible.
		lightView.setVisibility(View.INVISIBLE);
		rankContent.setVisibility(View.INVISIBLE);

		reset();
		// The first replay comes intervalMs after this call and then repeats at that period; the
		// anchor gets one play per record with no replays.
		if (!LiveShowActivity.isAnchor) {
			timer = new Timer(true);
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			timer.schedule(this.timerTask, this.intervalMs,
					this.intervalMs);
		}

		rankView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		// Re-measured because the new text changes the content width that the scroll and exit
		// targets use; offsetHeight keeps its first value.
		rankView.measure(w, h);
		rankContent.measure(w, h);
		contentWidth = rankContent.getMeasuredWidth();

		startAnimations();
	}

	/***
	 * 显示对应成绩条 并启动动画
	 * 
	 * @param rankInfo
	 *            排名信息
	 */
	public void showRankInfo(ByteCodec.RedBagRecord rankInfo) {

		// A null record is ignored and leaves the current banner and timer untouched.
		if (rankInfo == null) {
			return;
		}
		this.rankInfo = rankInfo;
		refreshRank();
	}

	public void reset() {
		// The banner is hidden only when a sequence was running. The timer and task are cancelled
		// in every case, so calling this when idle still stops replays.
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.cancel();
			rankView.setVisibility(View.GONE);
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
}
