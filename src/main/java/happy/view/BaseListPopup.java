package happy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import happy.util.PixValue;

/**
 * A popup at the bottom of the screen with a title over a list of text items. The adapter shows
 * the caller's list itself, so items added to it later appear after notifyDataSetChanged. A tap
 * reports the position and text to the ItemClickListener; the popup stays open until dismissed.
 * onInit runs at the end of the constructor, for subclasses to fill items and set the listener.
 */
public class BaseListPopup {

    public interface ItemClickListener {
        void onItemSelected(int position, String item);
    }

    protected Context context;
    protected List<String> items;
    protected ArrayAdapter<String> adapter;
    private final PopupWindow popupWindow;
    private ItemClickListener itemClickListener;

    public BaseListPopup(Context context, String title, List<String> items) {
        this.context = context;
        this.items = items;

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xFF999999);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, PixValue.dip.valueOf(14), 0, PixValue.dip.valueOf(14));
        contentView.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(0xFF333333);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(position, BaseListPopup.this.items.get(position));
                }
            }
        });
        contentView.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        onInit();
    }

    /**
     * Runs once at the end of the constructor.
     */
    protected void onInit() {
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void show() {
        adapter.notifyDataSetChanged();
        View parent = ((Activity) context).getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
