/*
 * Runs a full-screen red packet rain round for one RedInfo. initView reads the info from the
 * arguments, gives its cash total to the rain view to split among packets, and shows the countdown
 * dialog. When the countdown is dismissed, the static totalCoin is reset and the rain starts. Each
 * tapped packet reports its coin through showPacketIcon, which floats a label and adds to the
 * running total in the cash text. When the rain view calls dismiss2, the total is posted on the
 * EventBus before the dialog closes; back presses are ignored and the rain is stopped when the
 * view is destroyed.
 */
package happy.view.redPackRain;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalveren.live.R;

import happy.entity.RedInfo;
import happy.event.ExtendedEvent;
import happy.ui.base.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class RedPacketRainDialog extends BaseDialogFragment implements RedPacketRainCallback {

    private TextView coinText;
    private RedPacketRainView rainView;
    private RedPacketCountdownDialog countdownDialog;
    /**
     * Static, so the running total is shared by every instance; it is reset only when a countdown
     * is dismissed.
     */
    public static int totalCoin = 0;
    private RedInfo redInfo;
    private FrameLayout rootLayout;

    public static RedPacketRainDialog newInstance(RedInfo redInfo) {
        RedPacketRainDialog fragment = new RedPacketRainDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("redInfo", redInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_red_packet;
    }

    /**
     * Adds a bold yellow label just right of the tapped packet, level with its top, then fades it
     * from opaque to clear over one second and hides it.
     */
    private void showFloatingCoin(ImageView iv, int coin) {
        TextView tv = new TextView(getContext());
        rootLayout.addView(tv);
        tv.setTextSize(12);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setX(iv.getX() + iv.getWidth());
        tv.setY(iv.getY());
        tv.setText(getString(R.string.add_coin_tip2, coin));
        tv.setTextColor(Color.YELLOW);

        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(1000);
        animSet.setInterpolator(new LinearInterpolator());

        // Alpha
        Animation alpha = new AlphaAnimation(1f, 0f);
        animSet.addAnimation(alpha);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tv.startAnimation(animSet);
    }

    @Override
    public void dismiss2() {
        // Reports this round's total with the RedInfo's index before closing. totalCoin is not
        // reset here, so the posted value is the sum since the last countdown ended.
        EventBus.getDefault().post(new ExtendedEvent(100, 34669204, Long.valueOf(redInfo.nIndex), Integer.valueOf(totalCoin)));
        dismiss();
    }

    @NonNull
    @Override
    protected void initView(View view) {
        // Without arguments nothing is wired up: redInfo stays null and the rain never starts.
        if (getArguments() == null) {
            return;
        }

        redInfo = (RedInfo) getArguments().getSerializable("redInfo");

        coinText = view.findViewById(R.id.cash);
        rootLayout = view.findViewById(R.id.fl_root);

        rainView = view.findViewById(R.id.red_packet_rain);
        rainView.setRedPacketListener(this);
        rainView.setTotalCoin(redInfo.nCash);

        countdownDialog = new RedPacketCountdownDialog();
        // The rain starts only after the countdown closes, and the total is cleared first so coins
        // from an earlier round are not carried over.
        countdownDialog.setOnDismissListener(() -> {
            totalCoin = 0;
            rainView.startFalling();
        });
        countdownDialog.showDialog(getFragmentManager());
    }

    /**
     * Detaching the listener first stops later taps or the last packet's end from calling back.
     * Nulling the field makes repeated calls do nothing.
     */
    public void releaseRainView() {
        if (rainView != null) {
            rainView.setRedPacketListener(null);
            rainView.stopFalling();
            rainView = null;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty onBackPressed keeps the back key from closing the dialog during the round.
        return new Dialog(getActivity(), R.style.ActivityDialog_RedPacket) {
            @Override
            public void onBackPressed() {
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseRainView();
    }

    @Override
    public void onStart() {
        super.onStart();
        setWindowAttr(Gravity.TOP, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void showPacketIcon(ImageView iv, int coin) {
        if (getActivity() == null) {
            return;
        }
        // Ignored when the fragment is detached or the packet holds zero coins, so empty packets
        // show no label and leave the total unchanged.
        if (coin == 0) {
            return;
        }

        showFloatingCoin(iv, coin);

        addCoins(coin);
    }

    /**
     * Adds to the static total and shows it; for example, packets of 5 and 3 show 5 and then 8.
     * Only the first coin reveals the text, fading it in over half a second as it slides up from
     * getY() + 100 px below its place.
     */
    private void addCoins(int coin) {
        totalCoin += coin;
        coinText.setText(getString(R.string.add_coin_tip2, totalCoin));
        if (coinText.getVisibility() != View.VISIBLE) {
            coinText.setVisibility(View.VISIBLE);
            //动画
            AnimationSet animSet = new AnimationSet(true);
            animSet.setDuration(500);
            animSet.setInterpolator(new LinearInterpolator());
            //透明度
            Animation alpha = new AlphaAnimation(0f, 1f);
            //translate
            Animation translate = new TranslateAnimation(0, 0,
                    coinText.getY() + 100, 0);
            animSet.addAnimation(alpha);
            animSet.addAnimation(translate);
            coinText.startAnimation(animSet);
        }
    }
}
