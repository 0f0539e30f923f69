package happy.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;

import java.util.List;

import happy.application.AppStatus;
import happy.entity.AttentionAndFansInfo;
import happy.util.Utility;

/**
 * 关注 / 粉丝列表。
 * Each row shows the user's head, name with level icon, sex and sign, and a follow button. The
 * button does not call the server itself: it sends message 0 to handler with obj = user id,
 * arg1 = row index and arg2 = 1 when the row is already followed (the screen then asks before
 * unfollowing) or 0 when it is not.
 * type 1 is the signed-in user's follow list, where a row counts as followed while
 * getIsAttention() is true; for the other lists (0 my fans, 2 another user's lists) a positive
 * fid marks a followed row.
 */
public class AttentionFansAdapter extends BaseAdapter {

    private static final int TYPE_ATTENTION = 1;

    private final Context context;
    private final Handler handler;
    private final List<AttentionAndFansInfo> list;
    private final int type;
    private final LayoutInflater inflater;

    public AttentionFansAdapter(Context context, Handler handler, List<AttentionAndFansInfo> list, int type) {
        this.context = context;
        this.handler = handler;
        this.list = list;
        this.type = type;
        this.inflater = LayoutInflater.from(context);
    }

    public List<AttentionAndFansInfo> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isFollowed(AttentionAndFansInfo info) {
        return type == TYPE_ATTENTION ? info.getIsAttention() : info.getFid() > 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_attention_fans, parent, false);
            holder = new UserRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserRowHolder) convertView.getTag();
        }
        final AttentionAndFansInfo info = list.get(position);
        holder.bind(context, info);

        final boolean followed = isFollowed(info);
        holder.followButton.setVisibility(View.VISIBLE);
        holder.followButton.setSelected(followed);
        holder.followButton.setText(followed ? R.string.followed : R.string.follow);
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message.obtain(handler, 0, position, followed ? 1 : 0, info.getUserId()).sendToTarget();
            }
        });
        return convertView;
    }

    /**
     * Views of one user row (layout item_attention_fans).
     */
    static class UserRowHolder {
        final CircularImage headImage;
        final TextView nameText;
        final ImageView sexImage;
        final TextView signText;
        final TextView followButton;

        UserRowHolder(View view) {
            headImage = (CircularImage) view.findViewById(R.id.fans_head);
            nameText = (TextView) view.findViewById(R.id.fans_name);
            sexImage = (ImageView) view.findViewById(R.id.fans_sex);
            signText = (TextView) view.findViewById(R.id.fans_sign);
            followButton = (TextView) view.findViewById(R.id.fans_follow);
        }

        void bind(Context context, AttentionAndFansInfo info) {
            String headUrl = info.getHeadImg();
            if (TextUtils.isEmpty(headUrl)) {
                headImage.setImageResource(R.drawable.defaulthead);
            } else {
                if (!headUrl.startsWith("http")) {
                    headUrl = "http://" + headUrl;
                }
                ImageLoader.getInstance().displayImage(headUrl, headImage, AppStatus.options);
            }

            nameText.setText(info.getNickName());
            Drawable level = Utility.getLevelDrawable(context, info.getBaseLevel());
            if (level != null) {
                level.setBounds(0, 0, level.getIntrinsicWidth(), level.getIntrinsicHeight());
            }
            nameText.setCompoundDrawablesRelative(null, null, level, null);

            if (info.getUserSex() == 1) {
                sexImage.setImageResource(R.drawable.profile_male);
            } else {
                sexImage.setImageResource(R.drawable.profile_female);
            }

            signText.setText(TextUtils.isEmpty(info.getUserTrueName())
                    ? context.getString(R.string.default_sign) : info.getUserTrueName());
        }
    }
}
