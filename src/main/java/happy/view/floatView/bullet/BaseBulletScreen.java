/*
 * Shared base for the floating bullet banners. It sets this view as its own click listener, and
 * subclasses inflate a layout into the protected view fields and store a peer id as the tag. A tap
 * turns that id into an EventBus event, and setHeadViewClick does the same for the avatar's tag.
 */
package happy.view.floatView.bullet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.entity.AVConfig;
import happy.event.ValueEvent;
import happy.event.TargetEvent;
import happy.util.ToastUtil;
import happy.view.CircularImage;

import org.greenrobot.eventbus.EventBus;

/**
 * 弹幕基础类，包含了弹幕的创建、点击跳转等公共设定
 */
public class BaseBulletScreen extends RelativeLayout implements View.OnClickListener {

    protected CircularImage headView;
    protected TextView sendUserName;
    protected TextView bulletScreenText;
    protected TextView roomname;
    protected ImageLoader imageLoader;
    protected Context context;
    protected LayoutInflater inflater;


    /**
     * Chains through the two-argument constructor to the three-argument one, so every path sets up
     * the loader, inflater, wrap-content size and click listener.
     */
    public BaseBulletScreen(Context context) {
        this(context, null);
    }

    public BaseBulletScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public BaseBulletScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onClick(View view) {
        // Turned off before any check, so the banner reacts to one tap at most, even one that is
        // then ignored.
        setClickable(false);
        if (AVConfig.isLive) {
            return;
        }

        if (getTag() == null)
            return;

        // Subclasses store an Integer here; any other tag type would throw ClassCastException on
        // this cast.
        int peerId = (Integer) getTag();

        if (peerId != AVConfig.peerid) {
            EventBus.getDefault().post(new ValueEvent(303, peerId));
        } else {
            ToastUtil.showResource(R.string.user_exception1);
        }
    }

    /**
     * 是否有点击头像的功能，根据子类来决定
     */
    protected void setHeadViewClick() {
        if (headView != null) {
            headView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the head's own tag, which the subclasses that call this set to a peer
                    // id beforehand.
                    EventBus.getDefault().post(new TargetEvent(2, v.getTag()));
                }
            });
        }
    }

}
