/*
 * Caches the filter list that FileUtils returns for filter_portrait in a static field shared by
 * all callers, adding a restore-default entry first and a custom entry last, and looks up filter
 * names by their position in that list.
 */
package happy.dialog.beauty;

import android.content.Context;

import happy.util.EmptyUtils;

import java.util.List;

import sensetime.senseme.com.effects.utils.FileUtils;
import sensetime.senseme.com.effects.view.FilterItem;

public class BeautyFilters {

    private static List<FilterItem> filterList;

    public static List<FilterItem> getFilterList(Context context) {
        if (EmptyUtils.isEmpty(filterList)) {
            filterList = FileUtils.getFilterFiles(context, "filter_portrait");
            // 第一个添加为空.
            filterList.add(0, new FilterItem("恢复默认", null, null));
            filterList.add(filterList.size(), new FilterItem("自定义", null, null));
        }
        return filterList;
    }

    /**
     * Returns the model of the item at position, or null when position lies outside the list.
     */
    public static String getFilterName(Context context,int position){
        getFilterList(context);
        for(int index = 0;index < filterList.size();index++){
            if(index == position){
                return filterList.get(index).model;
            }
        }
        return null;
    }
}
