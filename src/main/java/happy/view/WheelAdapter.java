package happy.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel item source, like a ListAdapter, but getEmptyItem takes no position.
 */
public interface WheelAdapter {
    /**
     * 条目数
     *
     * @return
     */
    public int getItemsCount();

    /**
     * position对应条目
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getItem(int position, View convertView, ViewGroup parent);

    /**
     * 空条目（非循环时列表两端之外的位置）
     *
     * @param convertView
     * @param parent
     * @return
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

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
