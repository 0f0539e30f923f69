package happy.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel item source, like a ListAdapter, but getDropDownView takes no position.
 */
public interface WheelAdapter {
    /**
     * 条目数
     *
     * @return
     */
    public int getCount();

    /**
     * position对应条目
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(int position, View convertView, ViewGroup parent);

    /**
     * 下拉
     *
     * @param convertView
     * @param parent
     * @return
     */
    public View getDropDownView(View convertView, ViewGroup parent);

    /**
     * 注册监听数据变化
     *
     * @param observer
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 撤销监听数据变化
     *
     * @param observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
