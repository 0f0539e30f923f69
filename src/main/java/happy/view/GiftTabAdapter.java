/*
 * Shows a list of WeekStarInfo entries as fixed-size cells with a name and a photo, reporting cell
 * clicks to an OnItemClickListener. The first holder ever bound is marked selected and kept in
 * mlastViewHodler; afterwards each entry's own isSelect value drives its text state.
 */
package happy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.WeekStarInfo;
import happy.ui.main.MainActivity;
import happy.util.DeviceInfo;

import java.util.List;

public class GiftTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WeekStarInfo> mlistWeekStarInfo;
    private Context mcontext;
    private  LayoutInflater inflater;
    /**
     * True only until the first bind; whichever position binds first, its holder is forced
     * selected and its entry's select flag set.
     */
    boolean flag = true;
    /**
     * Cell width is a 3.5th of the screen width, for example 1080 / 3.5 = 308.57, cut to 308 px in
     * onCreateViewHolder.
     */
    public  float with = MainActivity.screenWidth/3.5f;
    public RecyclerView.ViewHolder mlastViewHodler;
    private OnItemClickListener monItemClick;

    public GiftTabAdapter(Context mcontext, List<WeekStarInfo> mlistWeekStarInfo) {
        super();
        this.inflater = (LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mlistWeekStarInfo = mlistWeekStarInfo;
        this.mcontext = mcontext;
    }

    @Override
    public int getItemCount() {
        return mlistWeekStarInfo.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final WeekStarInfo info = mlistWeekStarInfo.get(position);
        WeekStarViewHolder weekstar = (WeekStarViewHolder) holder;
        weekstar.weekStarText.setText(info.getName());
        final ImageView imgDrawable=weekstar.giftImage;


        weekstar.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener must be set before any cell is clicked; it receives the holder and
                // entry of the position bound here.
                monItemClick.onItemClick(holder, mlistWeekStarInfo.get(position), position);
            }
        });
        weekstar.weekStarText.setSelected(mlistWeekStarInfo.get(position).isSelect());
        if (flag) {
            flag = false;
            weekstar.weekStarText.setSelected(true);
            info.setSelect(true);
            mlastViewHodler = holder;
        }
        String photourl = info.getPhoto();
        if (!photourl.startsWith("http")) {
            photourl = "http://" + photourl;
        }
        ImageLoader.getInstance().displayImage(photourl,imgDrawable, AppStatus.options);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Inflated without a parent, so layout params are set by hand: the computed width and a
        // height of 86 dp.
        View tatolView =  inflater.inflate(R.layout.gift_rank_tab_item, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = (int) with;
        params.height =  DeviceInfo.dpToPx(86.0F);
        tatolView.setLayoutParams(params);
        holder = new WeekStarViewHolder(tatolView);
        return holder;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClick1) {
        monItemClick = onItemClick1;
    }


    public class WeekStarViewHolder extends RecyclerView.ViewHolder {
        public ImageView giftImage;
        public TextView weekStarText;
        public RelativeLayout itemLayout;
        public WeekStarViewHolder(View view) {
            super(view);
            giftImage = (ImageView) view.findViewById(R.id.img_gift);
            weekStarText = (TextView) view.findViewById(R.id.tv_week_star);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_gfit);
        }
    }

    /**
     * Gets the clicked holder, which callers can compare with mlastViewHodler to move the
     * selection.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holer, WeekStarInfo info,int position);
    }
}
