/*
 * Plays a banner for large gifts showing the sender, count, gift name and picture, plus a badge
 * that depends on whether the sender changed. init inflates the banner layout into the first
 * container and caches its views. genertAnimator chains a drop-in, a slide-in of the content, a
 * back-and-forth marquee, a fast exit and a lift-out, with a light sweep running alongside.
 * bindData fills the views from the entity and resizes the container; updateAnimator then sets the
 * marquee and exit distances from the measured width.
 */
package happy.view.floatView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.GiftItemEntity;
import happy.entity.LargeGiftRunEntity;
import happy.view.CircularImage;
import happy.util.DeviceInfo;

public class BigGiftRunBulletAnimator extends BaseBulletAnimator<LargeGiftRunEntity>
{
	private RelativeLayout	view_content;																// 内容布局
	private View			rootView;																	// 根布局

	private TextView		tv_name, tv_family, tv_content_head;
	private TextView		tv_gift_name, tv_num;														// 礼物名
																										// ，数量
	private CircularImage	head;																		// 头像
	private ImageView		view_light, iv_gif, iv_behavior;
	private ImageView       iv_multiple;                                                                // 礼物赠送倍数

	private int				lastRoomIdx, lastFidx, roomIDX;												// 上次所在房间
																										// 上次赠送者，用来判断赠送行为
	private int				screenWidth;																// 屏幕宽度
	private int				view_hight;																	// 每一条消息的高度
	private float			v_width, float_width;														// 内容宽度
																										// 跑马灯偏移量
	private int				content_width;

	public ImageLoader				imageLoader	= ImageLoader.getInstance();

	public BigGiftRunBulletAnimator(Context context, View... views)
	{
		super(context, views);
	}

	@Override
	protected Animator genertAnimator(final View view)
	{
		AnimatorSet animatorSet = new AnimatorSet();
		// Drops the banner in from one row above. Durations of 5 × view_hight ms scale with
		// density; for example, 40 dp = 120 px gives 600 ms.
		ObjectAnimator propertyValuesHolder = ObjectAnimator.ofFloat(view, "translationY", new float[] { -view_hight, 0 });
		propertyValuesHolder.setDuration(5 * view_hight);
		propertyValuesHolder.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationStart(Animator animation)
			{
				super.onAnimationStart(animation);
				// The content is hidden while the row drops in and shown once it lands, just
				// before the slide-in.
				view_content.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
			};

			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				view_content.setVisibility(View.VISIBLE);
			};
		});
		// 灯光动画
		ObjectAnimator propertyValuesHolder1 = ObjectAnimator.ofFloat(view_light, "translationX", new float[] { screenWidth + 200, -200 });
		propertyValuesHolder1.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationStart(Animator animation)
			{
				super.onAnimationStart(animation);
				view_light.setVisibility(View.VISIBLE);
			}
		});
		propertyValuesHolder1.setDuration(1000);
		// playTogether adds this animator with no link to the sequence, so it begins at the set's
		// start plus this delay. That is after the drop-in and the 1500 ms slide-in, and it sweeps
		// from past the right edge to 200 px beyond the left.
		propertyValuesHolder1.setStartDelay(5 * view_hight + 1500);

		// 内容特效进场 3/1
		ObjectAnimator propertyValuesHolder2 = ObjectAnimator.ofFloat(view_content, "translationX", new float[] { screenWidth, 0 });
		propertyValuesHolder2.setDuration(1500);

		// 跑马灯一次 2/1
		RelativeLayout view2 = view_content;
		// Repeat count 2 with REVERSE plays 0 → -float_width → float_width forward, backward and
		// forward again, at 1500 ms each.
		twoAnimator = ObjectAnimator.ofFloat(view2, "translationX", new float[] { 0, -float_width, float_width });
		twoAnimator.setStartDelay(200);
		twoAnimator.setDuration(1500);
		twoAnimator.setRepeatCount(2);
		twoAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		// 结尾跑
		threeAnimator = ObjectAnimator.ofFloat(view_content, "translationX", new float[] { -content_width - float_width });
		threeAnimator.setDuration(1500);
		threeAnimator.setInterpolator(new AccelerateInterpolator());
		ObjectAnimator propertyValuesHolder3 = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0, -view_hight });
		propertyValuesHolder3.setDuration(5 * view_hight);
		animatorSet.playSequentially(propertyValuesHolder, propertyValuesHolder2, twoAnimator, threeAnimator, propertyValuesHolder3);
		animatorSet.playTogether(propertyValuesHolder1);
		return animatorSet;
	}
    /**
     * These fields have no initializers, so the animators stored while the super constructor calls
     * genertAnimator survive this class's field initialisation. They hold the pair from the latest
     * genertAnimator call, and that pair is the one updateAnimator changes.
     */
    ObjectAnimator twoAnimator;
	ObjectAnimator threeAnimator;
	@Override
	protected void init()
	{
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		view_hight = DeviceInfo.dpToPx(40);
		// Integer division; for example, 1080 / 7 = 154 px of marquee travel.
		float_width = screenWidth / 7;
		if (rootView == null)
		{
			// With attachToRoot true, inflate returns the given parent, so rootView is the first
			// container itself and bindData hands back a view that is already attached.
			rootView = LayoutInflater.from(context).inflate(R.layout.floating_big_gift_run, (ViewGroup) anmiaorsContainer.get(0), true);
			rootView.setVisibility(View.GONE);
			rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			rootView.setBackgroundResource(R.drawable.room_frrank_bg);
			view_content = (RelativeLayout) rootView.findViewById(R.id.rl_content);
			tv_name = (TextView) rootView.findViewById(R.id.tv_name);
			tv_num = (TextView) rootView.findViewById(R.id.tv_num);
			iv_gif = (ImageView) rootView.findViewById(R.id.iv_gif);
			view_light = (ImageView) rootView.findViewById(R.id.iv_light);
			tv_gift_name = (TextView) rootView.findViewById(R.id.tv_gift_name);
			iv_behavior = (ImageView) rootView.findViewById(R.id.iv_behavior);
		}
	}

	@Override
	protected void updateAnimator(Animator animator, float vWidth)
	{
		v_width = (int) vWidth;
		// Content wider than the screen swings by its overflow; for example, 1400 px on a 1080 px
		// screen gives ±320 px. Otherwise the default seventh of the screen is restored.
		if (vWidth > screenWidth)
		{
			float_width = vWidth - screenWidth;
			
			twoAnimator.setFloatValues(-float_width,float_width);
		}
		else
		{
			float_width = screenWidth / 7;
			twoAnimator.setFloatValues(0, -float_width, float_width);
		}
		// Ending at minus the full width moves the content completely off the left edge.
		threeAnimator.setFloatValues(-v_width);
	}

	@Override
	protected View bindData(ViewGroup container, LargeGiftRunEntity data)
	{
		// A positive nHide shows a fixed label instead of the sender's name and id.
		if (data.nHide > 0)
		{
			tv_name.setText("神秘人");
		}
		else
		{
			tv_name.setText(data.FUserName + "(" + data.nFIdx + ")");
		}
		tv_num.setText(data.itemnum + "");
		GiftItemEntity giftItemEntity = data.giftItemEntity;
		if (giftItemEntity != null)
		{
			tv_gift_name.setText("个" + giftItemEntity.sItemname);
			imageLoader.displayImage(AppStatus.phoneGiftURL.get(giftItemEntity.sPicname),
					iv_gif, AppStatus.options);
		}
		// A room change, seen through AVConfig.peerid, forgets the previous sender, so the first
		// gift in the new room is treated like the first one seen.
		if(lastRoomIdx==0){
			lastRoomIdx = AVConfig.peerid;
		}else{
			if(lastRoomIdx!=AVConfig.peerid){
				lastRoomIdx = AVConfig.peerid;
				lastFidx=0;
			}
		}
		// A sender who differs from the previous one gets the capture badge; the same sender, or
		// the first one seen, gets the challenger badge. For example, A then B shows capture for
		// B, and A then A shows challenger.
		if(lastFidx != 0 && data.nFIdx!= lastFidx){
			 iv_behavior.setBackgroundResource(R.drawable.frrank_capture);
		}else{
			 iv_behavior.setBackgroundResource(R.drawable.frrank_challenger);
		}
		lastFidx = data.nFIdx;

		// The container is resized to the content's natural width.
		v_width = measureWeight(view_content);
		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.width = (int) v_width;
		container.setLayoutParams(params);
		return rootView;
	}
}
