/*
 * Leaves row creation to CommonViewHolder.obtain and row filling to the subclass's convert, so a
 * subclass only maps one item onto the holder's views.
 */
package happy.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list the caller keeps (changes show after notifyDataSetChanged). Every
 * row uses layoutId and is filled by convert through a CommonViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> list;
    private final int layoutId;

    public CommonAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract void convert(CommonViewHolder holder, T item);

    public List<T> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // obtain is handed convertView, layoutId and position; after convert fills that holder,
        // its root view is what the list displays for this position.
        CommonViewHolder holder = CommonViewHolder.obtain(context, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getRootView();
    }
}
