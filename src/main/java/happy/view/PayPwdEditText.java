package happy.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


/**
 * 数字密码输入框: a row of pwdlength cells separated by thin lines over a hidden EditText that
 * takes the digits. Each typed digit appears in its cell (as a dot unless setShowPwd(true)); when
 * the last cell is filled the listener receives the whole password.
 * initStyle must be called before use.
 */
public class PayPwdEditText extends RelativeLayout {

    public interface TextFinishListener {
        void onTextFinish(String str);
    }

    private static final String DOT = "●";

    private final EditText editText;
    private final LinearLayout cellLayout;
    private TextView[] cells = new TextView[0];
    private int pwdLength;
    private boolean showPwd;
    private TextFinishListener listener;

    public PayPwdEditText(Context context) {
        this(context, null);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellLayout = new LinearLayout(context);
        cellLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(cellLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The EditText lies on top with invisible text, so a tap anywhere focuses it.
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCells();
                if (pwdLength > 0 && s.length() == pwdLength && listener != null) {
                    listener.onTextFinish(s.toString());
                }
            }
        });
    }

    /**
     * @param bgDrawable     background of the whole box
     * @param pwdLength      number of digits
     * @param splitLineWidth width of the lines between cells, dp
     * @param splitLineColor colour resource of those lines
     * @param pwdColor       colour resource of the digits
     * @param pwdSize        text size of the digits, sp
     */
    public void initStyle(int bgDrawable, int pwdLength, float splitLineWidth, int splitLineColor,
                          int pwdColor, int pwdSize) {
        this.pwdLength = pwdLength;
        setBackgroundResource(bgDrawable);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        cellLayout.removeAllViews();
        cells = new TextView[pwdLength];
        int lineWidth = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                splitLineWidth, getResources().getDisplayMetrics()));
        for (int i = 0; i < pwdLength; i++) {
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(ContextCompat.getColor(getContext(), splitLineColor));
                cellLayout.addView(line, new LinearLayout.LayoutParams(lineWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(ContextCompat.getColor(getContext(), pwdColor));
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, pwdSize);
            cellLayout.addView(cell, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            cells[i] = cell;
        }
        showCells();
    }

    /**
     * true shows the digits themselves, false a dot per digit.
     */
    public void setShowPwd(boolean showPwd) {
        this.showPwd = showPwd;
        showCells();
    }

    public void setOnTextFinishListener(TextFinishListener listener) {
        this.listener = listener;
    }

    public String getPwdText() {
        return editText.getText().toString();
    }

    public void clearText() {
        editText.setText("");
    }

    private void showCells() {
        String text = editText.getText().toString();
        for (int i = 0; i < cells.length; i++) {
            if (i < text.length()) {
                cells[i].setText(showPwd ? String.valueOf(text.charAt(i)) : DOT);
            } else {
                cells[i].setText("");
            }
        }
    }
}
