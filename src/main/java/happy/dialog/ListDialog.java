/*
 * Dialog that shows a title, a scrolling list of strings from getDialogInfo of the subclass, and a
 * cancel label. initView runs once from onCreate and backs the list with an adapter over the given
 * array. Tapping a row calls clickItem with its position and then dismisses; the cancel label only
 * dismisses and has no subclass hook. ItemHolder builds the row views in code, and they are reused
 * through the tag on the root of each row.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.live.R;

public abstract class ListDialog extends Dialog implements View.OnClickListener
{
    TextView cancelView;
    TextView titleView;
    ListView listView;
    ListInfo dialogInfo;
    Context context;
    ListAdapter2 adapter;

    public ListDialog(Context context)
    {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    public abstract ListInfo getDialogInfo();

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
            // With a null or empty array, no adapter is set and the list stays empty.
            if (dialogInfo.items != null && dialogInfo.items.length > 0)
            {
                listView = (ListView) findViewById(R.id.lv_info);
                adapter = new ListAdapter2(dialogInfo.items);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id)
                    {
                        // clickItem runs before dismiss, while the dialog is still showing.
                        clickItem(position);
                        dismiss();
                    }
                });

            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the cancel label registers this listener.
        if (v == cancelView)
        {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_list);
        initView();
    }

    public class ListInfo
    {
        public String title;
        public String items[];
    }

    public abstract void clickItem(int position);

    /**
     * Non-static, so it can use the context of the dialog. Builds a full-width row that holds one
     * left-aligned text view.
     */
    class ItemHolder
    {
        RelativeLayout rootLayout;
        TextView textView;

        public ItemHolder()
        {
            rootLayout = new RelativeLayout(context);
            // FILL_PARENT has the same value as MATCH_PARENT.
            RelativeLayout.LayoutParams rootParas = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(rootParas);
            textView = new TextView(context);
            RelativeLayout.LayoutParams tParas = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tParas.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rootLayout.addView(textView, tParas);
            textView.setTextColor(0xff2d2d2d);
            textView.setTextSize(14);
        }

        void setItemText(String text)
        {
            // Null or empty text clears the row, so a recycled row never keeps the text of an
            // earlier item.
            if (!TextUtils.isEmpty(text))
                textView.setText(text);
            else
                textView.setText("");
        }
    }

    class ListAdapter2 extends BaseAdapter
    {
        /**
         * Keeps the array reference from the caller; the count and the row texts are read from it
         * when asked.
         */
        String items[];

        public ListAdapter2(String items[])
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items.length;
        }

        @Override
        public Object getItem(int position)
        {
            return items[position];
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            ItemHolder holder = null;
            // A new row gets a holder stored as its tag; a recycled row gets its holder back from
            // that tag, so its views are not rebuilt.
            if (convertView == null)
            {
                holder = new ItemHolder();
                view = holder.rootLayout;
                view.setTag(holder);
            } else
            {
                holder = (ItemHolder) convertView.getTag();
                view = convertView;
            }
            // Guards against a position past the end of the array.
            if (position < items.length)
                holder.setItemText(items[position]);
            return view;
        }
    }
}
