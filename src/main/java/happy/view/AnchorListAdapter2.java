/*
 * Backs a list of users, drawing one row per UserInfo with a ringed avatar and a level icon beside
 * the name. The row whose int ID equals myUserId also gets a green ring and a visible mic icon.
 * getView reuses rows through the AnchorViewHolder2 stored as the view tag and hands each in-range
 * position to bindView. Avatar taps check the network, then post the tapped user's ID to the
 * supplied Handler, so the Handler's owner decides what follows.
 */
package happy.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.UserInfo;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class AnchorListAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Filled with a copy of the constructor's list. setUsers swaps in the caller's own list, and
     * getUsers hands out whichever list is current.
     */
    private List<UserInfo> users = new ArrayList<>();
    private LayoutInflater inflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private int myUserId;
    private Handler handler;

    public AnchorListAdapter2(Context c, Handler handler,
                              List<UserInfo> lstAnchorList, int myUserId) {

        context = c;
        this.handler = handler;
        users.addAll(lstAnchorList);
        this.myUserId = myUserId;
        inflater = LayoutInflater.from(c);
        WindowManager wManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("unused")
        int width = wManager.getDefaultDisplay().getWidth();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View newView, ViewGroup parent) {

        View v;
        final AnchorViewHolder2 holder;
        if (newView == null) {
            holder = new AnchorViewHolder2();
            // Inflated without a parent, so this call does not apply the row root's layout
            // parameters from the XML.
            v = inflater.inflate(R.layout.home_achor_item, null);
            holder.micIcon = (ImageView) v.findViewById(R.id.mic);
            holder.avatar = (CircularImage) v.findViewById(R.id.head_image);

            holder.nameText = (MarqueeTextView) v.findViewById(R.id.nikename);

            v.setTag(holder);
        } else {
            holder = (AnchorViewHolder2) newView.getTag();
            v = newView;
        }

        // Skips binding for a position past the end, which can arise after setUsers swaps in a
        // shorter list; the view is then returned as it was.
        if (!users.isEmpty() && users.size() > position)
            bindView(holder, position);

        return v;
    }

    public void setMyUserId(int myUserId) {
        this.myUserId = myUserId;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    private void bindView(final AnchorViewHolder2 holder, final int position) {

        UserInfo anchorInfo = users.get(position);

        // Both branches set the ring colour and mic visibility because a recycled row still
        // carries the state of the user it showed before.
        if (myUserId == anchorInfo.getIntID()) {
            holder.avatar.setCircleColor(context.getResources().getColor(R.color.green_light));
            holder.micIcon.setVisibility(View.VISIBLE);
        } else {
            holder.avatar.setCircleColor(context.getResources().getColor(R.color.white));
            holder.micIcon.setVisibility(View.GONE);
        }

        holder.nameText.setText(anchorInfo.GetName());
        Drawable topDrawable = Utility.getLevelDrawable(context,
                anchorInfo.m_nLevel);
        if (topDrawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its intrinsic size. The else branch clears an icon left on a recycled row.
            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(),
                    topDrawable.getIntrinsicHeight());
            holder.nameText.setCompoundDrawables(topDrawable, null,
                    null, null);
        } else {
            holder.nameText.setCompoundDrawables(null, null, null, null);
        }

        String headurl = anchorInfo.getM_sUserPhoto();
        if (headurl != null && !headurl.equals("") && !headurl.equals("null")) {
            headurl = (headurl.regionMatches(true, 0, "http", 0, 4)) ? headurl
                    : "http://" + headurl;

            imageLoader.displayImage(headurl.trim(),
                    holder.avatar, AppStatus.options);

        } else
            holder.avatar.setImageResource(R.drawable.defaulthead);


        // A new listener is attached on every bind, so each click uses the position of the current
        // binding. The size check covers a list that shrank before the tap. The message carries
        // 1282 as what and the user's ID as arg1.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.showResource(R.string.no_net);
                    return;
                }

                if (position < users.size()) {
                    handler.obtainMessage(1282,
                            Integer.valueOf(users.get(position).GetID()).intValue(), 0).sendToTarget();
                }
            }
        });
    }

    static class AnchorViewHolder2 {
        private CircularImage avatar;
        private ImageView micIcon;

        private MarqueeTextView nameText;

    }
}
