/*
 * Shows stickers in a RecyclerView and passes a tapped sticker to the hosting RoomActivity.
 * setList copies the given stickers into the adapter's own list and records whether they are image
 * stickers. That flag sets the column width each view holder uses when binding. All taps go
 * through one shared listener that reads the Sticker stored as the image's tag.
 */
package happy.ui.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.entity.Sticker;
import happy.util.PixValue;
import happy.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private List<Sticker> list = new ArrayList<>();

    private Context mContext;
    private int screenWidth;

    private boolean isImageType;

    public StickerAdapter(Context context) {
        this.mContext = context;
        screenWidth = ScreenUtil.getScreenWidth(context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<Sticker> list, boolean isImageType) {
        // The caller's list is copied, so later changes to it do not reach the adapter until
        // setList is called again.
        this.list.clear();
        this.list.addAll(list);
        this.isImageType = isImageType;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        holder.bind(list.get(position));
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sticker_item, null);
        return new StickerViewHolder(view);
    }


    View.OnClickListener clickListener = v -> {
        Sticker sticker = (Sticker) v.getTag();
        // Taps do nothing unless the adapter was built with a RoomActivity context.
        if (mContext instanceof RoomActivity) {
            ((RoomActivity) mContext).setVideoSticker(sticker);
        }
    };

    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        Sticker sticker;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }

        public void bind(Sticker data) {
            // Rebinding the same Sticker object is skipped by reference, so changes to that
            // object's fields are not shown again.
            if (sticker == data) {
                return;
            }
            sticker = data;
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            // Image stickers use three columns and others use two, and the height keeps the
            // sticker's ratio. Example: on a 1080 px screen with PixValue.dip.valueOf(20f)
            // returning 60, an image sticker gets width 360 − 60 = 300. A sticker 200 wide and 100
            // high then gets height 100/200·300 = 150.
            layoutParams.width = screenWidth / (isImageType ? 3 : 2) - PixValue.dip.valueOf(20f);
            layoutParams.height = (int) ((float) sticker.height / sticker.width * layoutParams.width);
            image.setLayoutParams(layoutParams);
            // The prefix is written back into the Sticker itself, so the stored URL stays changed
            // for later uses.
            if (!sticker.img_url.startsWith("http")) {
                sticker.img_url = "http://" + sticker.img_url;
            }
            ImageLoader.getInstance().displayImage(sticker.img_url, image);
            image.setTag(data);
            image.setOnClickListener(clickListener);
        }
    }
}
