/*
 * Supplies the chat tab bar: an animated image indicator plus one text title per entry in
 * titleResIds. Title clicks are forwarded to an optional listener together with the total tab
 * count. The tab count and the titles are fixed at construction from the live-room flag and the
 * locale.
 */
package happy.view.indicator;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.util.Utility;
import happy.view.indicator.base.BaseTabAdapter;
import happy.util.DeviceInfo;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ChatTabAdapter extends BaseTabAdapter {

    /**
     * Receives the clicked tab position and the total number of tabs, which is 4 or 5.
     */
    public interface OnTabClickListener {
        void onSelected(int position, int count);
    }

    private LayoutInflater inflater;
    /**
     * Keys run contiguously from 0, so each key equals its tab index, and size() equals the tab
     * count.
     */
    private SparseArray<Integer> titleResIds = new SparseArray<>();
    private OnTabClickListener listener;

    public ChatTabAdapter(Context context) {
        titleResIds.put(0, R.string.string_public_chat);
        titleResIds.put(1, R.string.string_private_chat);
        titleResIds.put(2, R.string.string_small_trumpet);
        titleResIds.put(3, R.string.string_large_trumpet);
        //直播间不展示语音聊天,并且不是中文语言环境不展示
        if (!AVConfig.isLive && Utility.isChineseLocale()) {
            titleResIds.put(4, R.string.string_voice_chat);
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return titleResIds.size();
    }

    @Override
    public IPagerIndicator createIndicator(Context context, ViewGroup viewGroup) {
        // The indicator has a fixed size of 40 × 32 dp and plays the frame_diamonds animation
        // while it is attached.
        ImageIndicatorView view = new ImageIndicatorView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(DeviceInfo.dpToPx(40f), DeviceInfo.dpToPx(32f)));
        view.setAnimationResId(R.drawable.frame_diamonds);
        return view;
    }

    @Override
    public IPagerTitleView createTitleView(Context context, final int index, ViewGroup viewGroup) {
        // The custom_title layout root must be a TextViewPagerTitleView, or this cast throws
        // ClassCastException. Passing the parent with attachToRoot false gives the view that
        // parent's layout params without adding it.
        TextViewPagerTitleView view = (TextViewPagerTitleView) inflater.inflate(R.layout.custom_title, viewGroup, false);

        // An index with no key makes get return null, and unboxing that null for getString throws
        // NullPointerException.
        view.setText(context.getString(titleResIds.get(index)));
        // Color resource ids are stored here, not color values; the title view resolves them when
        // it is selected or deselected.
        view.setNormalColor(R.color.send_normal_title);
        view.setBackgroundResource(R.drawable.shape_base_r_15);
        view.setSelectedColor(R.color.white);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener are ignored. The click itself does not change the
                // selected tab; only the listener can react to it.
                if (listener != null) {
                    listener.onSelected(index, titleResIds.size());
                }
            }
        });
        return view;
    }

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }
}
