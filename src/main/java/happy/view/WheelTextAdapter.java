package happy.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter whose items are text rows: each row is inflated from itemResource and the text
 * of getItemText goes into the TextView itemTextResource (or the row itself when that is 0). The
 * row at currentIndex starts with maxsize text and the others with minsize (sp). Every TextView
 * it fills is kept in getItemViews, so callers can resize them as the wheel turns.
 */
public abstract class WheelTextAdapter implements WheelAdapter {

    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;
    private final int currentIndex;
    private final int maxsize;
    private final int minsize;
    private final ArrayList<View> itemViews = new ArrayList<View>();
    private final DataSetObservable observable = new DataSetObservable();

    protected WheelTextAdapter(Context context, int itemResource, int itemTextResource,
                               int currentIndex, int maxsize, int minsize) {
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    /**
     * 条目文字
     */
    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * 已填过文字的条目 TextView
     */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResource, parent, false);
        }
        TextView textView = itemTextResource == 0 ? (TextView) convertView
                : (TextView) convertView.findViewById(itemTextResource);
        if (!itemViews.contains(textView)) {
            itemViews.add(textView);
        }
        CharSequence text = getItemText(index);
        textView.setText(text == null ? "" : text);
        textView.setTextSize(index == currentIndex ? maxsize : minsize);
        return convertView;
    }

    /**
     * Positions outside the list are left empty.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
