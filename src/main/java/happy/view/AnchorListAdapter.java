package happy.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalveren.live.R;

import java.util.ArrayList;
import java.util.List;

import happy.entity.AttentionAndFansInfo;

/**
 * 搜索结果的主播列表: the rows of AttentionFansAdapter (head, name with level, sex, sign) without
 * the follow button; a tap on a row opens the user from the screen's item click.
 */
public class AnchorListAdapter extends BaseAdapter {

    private final Context context;
    private final List<AttentionAndFansInfo> data = new ArrayList<AttentionAndFansInfo>();
    private final LayoutInflater inflater;

    public AnchorListAdapter(Context context, Handler handler, List<AttentionAndFansInfo> data) {
        this.context = context;
        // A copy: the search screen refills this list from its own list after clearing it.
        this.data.addAll(data);
        this.inflater = LayoutInflater.from(context);
    }

    public List<AttentionAndFansInfo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttentionFansAdapter.UserRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_attention_fans, parent, false);
            holder = new AttentionFansAdapter.UserRowHolder(convertView);
            holder.followButton.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (AttentionFansAdapter.UserRowHolder) convertView.getTag();
        }
        holder.bind(context, data.get(position));
        return convertView;
    }
}
