/*
 * Shows a two-item wheel for picking male or female and reports the choice through
 * OnSexSelectedListener. onCreate fills the list and positions the wheel at the value given to
 * setSelected, falling back to male when that value is absent. Turning the wheel keeps selected in
 * step with the current item and enlarges its text. OK passes selected to the listener, and cancel
 * or a tap on the outer layout closes the dialog.
 */
package happy.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveren.live.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SexPickerDialog extends Dialog implements android.view.View.OnClickListener {

    private SexWheelAdapter adapter;
    private ArrayList<String> items;
    private Context context;
    private View sexLayout;
    private View childLayout;
    private TextView cancelButton;
    private TextView okButton;
    private WheelView wheelView;
    private String selected;
    private String[] options;
    private String maleText;
    private String femaleText;
    private int maxTextSize;
    private int minTextSize;
    private OnSexSelectedListener listener;

    public SexPickerDialog(Context context) {
        super(context, R.style.ShareDialog);
        items = new ArrayList<String>();
        // An empty selection matches no item, so indexOfItem turns it into the male text when the
        // dialog is built.
        selected = "";
        maxTextSize = 22;
        minTextSize = 14;
        this.context = context;
        maleText = context.getString(R.string.male);
        femaleText = context.getString(R.string.female);
    }

    public void setSelected(String value) {
        // Null or empty values are ignored and keep the previous selection.
        if (value == null || value.length() <= 0) {
            return;
        } else {
            selected = value;
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // OK reports and then closes; cancel and the outer layout just close. A tap on the inner
        // panel returns early, so the dialog stays open.
        if (v == okButton) {
            if (listener != null) listener.onSexSelected(selected);
        } else if (v != cancelButton) {
            if (v == childLayout)
                return;
            dismiss();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_sex);
        wheelView = (WheelView) findViewById(R.id.wv_sex);
        sexLayout = findViewById(R.id.ly_myinfo_sex);
        childLayout = findViewById(R.id.ly_myinfo_sex_child);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        okButton = (TextView) findViewById(R.id.btn_ok);
        sexLayout.setOnClickListener(this);
        childLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // initItems must run before indexOfItem, which searches items; it appends to the list on
        // every call.
        initItems();
        adapter = new SexWheelAdapter(context, items,
                indexOfItem(selected), maxTextSize, minTextSize);
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(indexOfItem(selected));
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // selected follows the wheel on every change, so OK reports whichever item is
                // current, not only the preset value.
                String text = (String) adapter.getItemText(wheel.getCurrentItem());
                selected = text;
                updateTextSizes(text, adapter);
            }
        });
        wheelView.addScrollingListener(new OnWheelStateListener() {
            @Override
            public void onScrollStart(WheelView wheel) {
            }

            @Override
            public void onScrollEnd(WheelView wheel) {
                String text = (String) adapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(text, adapter);
            }
        });
    }

    public void initItems() {
        options = new String[2];
        options[0] = maleText;
        options[1] = femaleText;
        String as[];
        int j = (as = options).length;
        for (int i = 0; i < j; i++) {
            String op = as[i];
            items.add(op);
        }
    }

    // Falls back to the first item (male) when the value is not in the list
    public int indexOfItem(String value) {
        int i = 0;
        int j = 0;
        Iterator iterator = items.iterator();
        do {
            if (!iterator.hasNext())
                break;
            String s = (String) iterator.next();
            // value must not be null, since equals is called on it. Example: with selected "", no
            // item matches and the loop ends with i equal to 2, the size, so selected is rewritten
            // to the male text and 0 is returned.
            if (value.equals(s)) {
                j = i;
                break;
            }
            i++;
        } while (true);
        if (i == items.size()) {
            selected = maleText;
            j = 0;
        }
        return j;
    }

    public void setListener(OnSexSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSexSelectedListener {

        public abstract void onSexSelected(String s);
    }

    public void updateTextSizes(String s, SexWheelAdapter adapter) {
        // Every item view must be a TextView. The sizes 30 and 24 set here are fixed and do not
        // use the 22 and 14 passed to the adapter.
        ArrayList<View> views = adapter.getItemViews();
        int size = views.size();
        for (int i = 0; i < size; i++) {
            TextView text = (TextView) views.get(i);
            if (s.equals(text.getText().toString())) {
                text.setTextSize(30f);
            } else {
                text.setTextSize(24f);
            }
        }
    }

    private class SexWheelAdapter extends WheelTextAdapter {
        ArrayList<String> items;

        protected SexWheelAdapter(Context context, ArrayList<String> arraylist,
                                  int index, int maxsize, int minsize) {
            super(context, R.layout.item_birth_year, 0, index, maxsize, minsize);
            // Keeps the dialog's own list rather than a copy, so the wheel shows whatever that
            // list holds when it asks for counts and texts.
            items = arraylist;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedview, ViewGroup viewgroup) {
            View v = super.getItem(index, cachedview, viewgroup);
            return v;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return (new StringBuilder()).append(items.get(index)).toString();
        }
    }
}
