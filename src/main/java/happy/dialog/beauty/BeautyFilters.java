package happy.dialog.beauty;

import android.content.Context;

import happy.util.EmptyUtils;

import java.util.List;

public class BeautyFilters {

    private static List<sensetime.senseme.com.effects.view.b> filterList;

    /**
     * The list is cached statically and only reloaded while empty. Index 0 is "恢复默认" and the last
     * entry is "自定义", so 5 loaded filters give 7 entries.
     */
    public static List<sensetime.senseme.com.effects.view.b> getFilterList(Context context) {
        if (EmptyUtils.isEmpty(filterList)) {
            filterList = sensetime.senseme.com.effects.utils.b.e(context, "filter_portrait");
            // 第一个添加为空.
            filterList.add(0, new sensetime.senseme.com.effects.view.b("恢复默认", null, null));
            filterList.add(filterList.size(), new sensetime.senseme.com.effects.view.b("自定义", null, null));
        }
        return filterList;
    }

    /**
     * Returns null when position is outside the list.
     */
    public static String getFilterName(Context context,int position){
        getFilterList(context);
        for(int index = 0;index < filterList.size();index++){
            if(index == position){
                return filterList.get(index).b;
            }
        }
        return null;
    }
}
