/*
 * Builds a drop-down list of area codes from two string arrays and reports the tapped code to a
 * listener. The popup stays open until dismissPopup is called.
 */
package happy.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalveren.live.R;

import happy.util.PixValue;

/**
 * 手机区号选择: a drop-down list of "country +code" rows under the anchor view; a tap reports the
 * code (e.g. "+86") to the listener, which closes the popup itself.
 */
public class AreaCodePopupWindow {

    public interface OnAreaCodeSelectedListener {
        void onAreaCodeSelected(String code);
    }

    private final PopupWindow popupWindow;
    private OnAreaCodeSelectedListener listener;

    public AreaCodePopupWindow(Activity activity) {
        String[] names = activity.getResources().getStringArray(R.array.area_code_names);
        // Marked final so the click listener can read it. The names and codes arrays must line up
        // index by index, because each row pairs names[i] with codes[i].
        final String[] codes = activity.getResources().getStringArray(R.array.area_code_numbers);
        String[] rows = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            rows[i] = names[i] + "  " + codes[i];
        }
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes codes directly, since the rows were built in the same
                    // order as the arrays.
                    listener.onAreaCodeSelected(codes[position]);
                }
            }
        });
        // The last argument makes the popup focusable, so it takes key events such as back while
        // it is showing.
        popupWindow = new PopupWindow(listView, PixValue.dip.valueOf(200), PixValue.dip.valueOf(300), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with the background drawable, this lets a touch outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(PixValue.dip.valueOf(4));
    }

    public void setOnAreaCodeSelectedListener(OnAreaCodeSelectedListener listener) {
        this.listener = listener;
    }

    public void showPopup(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }
}
