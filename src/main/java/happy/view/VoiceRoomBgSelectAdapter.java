/*
 * Binds a list of background entries to item rows. Each row loads its entry's URL into a rounded
 * image and shows a status marker depending on the entry's status value.
 */
package happy.view;

import android.graphics.Bitmap;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import happy.entity.VoiceRoomBgBean;

import java.util.List;

public class VoiceRoomBgSelectAdapter extends BaseQuickAdapter<VoiceRoomBgBean, BaseViewHolder> {
    /**
     * Built once and shared by all rows: RGB_565 bitmaps, corner radius 30, and memory plus disk
     * caching.
     */
    private DisplayImageOptions mImgOptions;
    public VoiceRoomBgSelectAdapter(List<VoiceRoomBgBean> data) {
        super(R.layout.item_voice_room_select_bg, data);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new RoundedBitmapDisplayer(30));
        mImgOptions = builder.cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    protected void convert(BaseViewHolder helper, VoiceRoomBgBean item) {
        SquareImage siv = helper.getView(R.id.iv_content);
        // Status 0 shows the marker and any other value hides it; it is set on every bind because
        // recycled rows keep their old visibility.
        helper.getView(R.id.iv_statu).setVisibility(item.getStatus() == 0 ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().displayImage(item.getUrl(), siv, mImgOptions);
    }

}
