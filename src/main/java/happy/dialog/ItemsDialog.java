/*
 * Dialog that shows a title, a clickable text view for each string from getDialogInfo of the
 * subclass, and a cancel label. initView runs once from onCreate, builds the item views inside the
 * content area of the layout, and tags each one with its index. A click on an item recolours it
 * and passes the index to clickItem; a click on cancel calls clickCancel. Either way the dialog
 * then dismisses.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.util.PixValue;

public abstract class ItemsDialog extends Dialog implements View.OnClickListener
{
    TextView cancelView;
    TextView titleView;
    ItemsInfo dialogInfo;
    Context context;
    /**
     * Holds the views in item order; stays null when there are no items.
     */
    public TextView[] itemViews;
    LinearLayout itemsLayout;

    public ItemsDialog(Context context)
    {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    public abstract ItemsInfo getDialogInfo();

    void initView()
    {
        titleView = (TextView) findViewById(R.id.tv_title);
        cancelView = (TextView) findViewById(R.id.tv_cancle);
        cancelView.setOnClickListener(this);

        dialogInfo = getDialogInfo();
        if (dialogInfo != null)
        {
            if (!TextUtils.isEmpty(dialogInfo.title))
                titleView.setText(dialogInfo.title);
            // A null or empty items array builds no rows.
            if (dialogInfo.items != null && dialogInfo.items.length > 0)
            {
                int itemSize = dialogInfo.items.length;
                itemsLayout = (LinearLayout) findViewById(R.id.ly_content);
                itemViews = new TextView[itemSize];
                for (int i = 0; i < itemSize; i++)
                {
                    TextView item = new TextView(context);
                    LinearLayout.LayoutParams itemParas = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemParas.topMargin = PixValue.dip.valueOf(10);
                    item.setTextColor(0xff1caaf1);
                    item.setTextSize(14);
                    item.setText(dialogInfo.items[i]);
                    itemsLayout.addView(item, itemParas);
                    // The tag is the array index: items {"Yes","No"} give tags 0 and 1, and
                    // tapping "No" calls clickItem(1).
                    item.setTag(i);
                    item.setOnClickListener(this);
                    itemViews[i] = item;
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == cancelView)
        {
            clickCancel();
        } else
        {
            // Apart from cancel, only item text views have this listener, so the cast and the
            // Integer tag hold.
            TextView item = (TextView) v;
            item.setTextColor(0xff02c874);
            clickItem((Integer) v.getTag());
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_items);
        initView();
    }

    public abstract void clickItem(int position);

    /**
     * Does nothing by default; it runs before the dismiss.
     */
    public void clickCancel()
    {

    }

    /**
     * Inner class, created through the dialog; a null or empty title leaves the text from the
     * layout.
     */
    public class ItemsInfo
    {
        public String title;
        public String items[];
    }
}
