/*
 * Runs a one-user entrance banner. bindData inflates a strip once, fills it with the user's id,
 * nickname, level badge and a background chosen by cutelevel, and sizes it to 243 by 26 dp.
 * genertAnimator returns an empty AnimatorSet, and updateAnimator fills it with three steps played
 * in order: slide in from the left, sweep a light image across, then slide back out. The animated
 * views come from bindData, so they are null until it has run.
 */
package happy.view.floatView.bullet;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.entity.RoomUserSimpleInfo;
import happy.util.PixValue;
import happy.view.LevelView;
import happy.view.floatView.BaseBulletAnimator;

public class CuteBulletAnimator extends BaseBulletAnimator<RoomUserSimpleInfo> {

    private ImageView ivLight;
    private ImageView ivIcon;
    private ImageView ivBack;
    private LevelView ivLevel;
    private TextView tvUsername;
    private View rootView;
    private TextView tvNumber;
    private int screenWidth;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    final int BACK_RES = R.drawable.lianghao_1a_bac;
    final int ICON_RES = R.drawable.lianghao_icon;

    public CuteBulletAnimator(Context context, View... anmiaorsContainer) {
        super(context, anmiaorsContainer);

    }

    @Override
    protected Animator genertAnimator(View anmiaorsContainer) {
        AnimatorSet aSet = new AnimatorSet();
        return aSet;
    }

    @Override
    protected void updateAnimator(Animator animator, float progress) {
        if (animator instanceof AnimatorSet) {
            // Starts 243 dp to the left, which is the width bindData gives the strip, and slideOut
            // below moves it back by the same amount.
            ObjectAnimator slideIn = ObjectAnimator.ofFloat(rootView, "translationX",
                    new float[]{-PixValue.dip.valueOf(243), 0});
            slideIn.setInterpolator(new DecelerateInterpolator());
            slideIn.setDuration(500);

            ObjectAnimator slideOut = ObjectAnimator.ofFloat(rootView, "translationX",
                    new float[]{0, -PixValue.dip.valueOf(203 + 40)});
            slideOut.setInterpolator(new DecelerateInterpolator());
            slideOut.setDuration(500);

            // Moves the light 340 dp to the right, farther than the 243 dp strip is wide, so it
            // travels past the strip's far edge.
            ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(ivLight, "translationX",
                    new float[]{0, PixValue.dip.valueOf(203 + 137)});
            ctAnimator.setInterpolator(new DecelerateInterpolator());
            ctAnimator.setDuration(1000);
            // A repeat count of 1 plays the sweep twice, so with 500 ms in and 500 ms out one full
            // pass lasts about 3000 ms.
            ctAnimator.setRepeatCount(1);
            AnimatorSet aSet = (AnimatorSet) animator;
            aSet.playSequentially(slideIn, ctAnimator, slideOut);
        }
    }

    @Override
    protected void init() {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    @Override
    protected View bindData(ViewGroup container, RoomUserSimpleInfo data) {

        // Inflation happens only on the first bind; later binds reuse the same views and only
        // rewrite their contents.
        if (rootView == null) {
            // With attachToRoot true, inflate returns the container it attached to, so rootView is
            // the first entry of anmiaorsContainer rather than the inflated strip. The lookups
            // search inside it, and the slide and size below act on that container. The container
            // argument passed to this method is not used.
            rootView = LayoutInflater.from(context).inflate(R.layout.cute_bullte_view, (ViewGroup) anmiaorsContainer.get(0), true);
            tvNumber = (TextView) rootView.findViewById(R.id.tv_number);
            tvUsername = (TextView) rootView.findViewById(R.id.tv_username);
            ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
            ivLevel = (LevelView) rootView.findViewById(R.id.iv_levelview);
            ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
            ivLight = (ImageView) rootView.findViewById(R.id.iv_light);
        }

        tvNumber.setText(data.uid + "");
        tvUsername.setText(data.nickname);
        // Level 1 uses BACK_RES itself and level 3 uses BACK_RES + 2. Levels 6 to 99 and above 100
        // set no background, so the strip keeps whatever the previous bind showed.
        if (data.cutelevel <= 5) {
            // 按等级偏移背景资源id
            ivBack.setImageResource(data.cutelevel + BACK_RES - 1);
        } else if (data.cutelevel == 100) {
            ivBack.setImageResource(R.drawable.b_bac);
        }
        ivIcon.setImageResource(ICON_RES);
        // Level 100 has its own background and shows no icon. Every other level shows the icon,
        // which undoes a GONE left from an earlier level-100 bind.
        if (data.cutelevel == 100) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
        }
        ivLevel.setLevelInfo(data.baseLevel, data.sependLevel);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Keep this width in step with the 243 dp slide distance in updateAnimator.
        layoutParams.width = PixValue.dip.valueOf(203 + 40);
        layoutParams.height = PixValue.dip.valueOf(26);
        rootView.setLayoutParams(layoutParams);
        return rootView;
    }
}
