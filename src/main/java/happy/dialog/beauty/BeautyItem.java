/*
 * A labelled seek bar for one beauty level, configured from XML attributes. The constructor
 * inflates the row and reads the label, start progress and type, then initViews fixes the range at
 * 0 to 100. Each progress change updates the number text and calls the one BeautyLevelCallBack
 * method matching type, passing both a 0 to 1 level and the raw progress.
 */
package happy.dialog.beauty;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalveren.live.R;

public class BeautyItem extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private TextView titleView;
    private TextView valueView;
    private SeekBar seekBar;
    private String label = "磨皮";
    private int defaultProgress = 50;
    private BeautyLevelCallBack beautyCallBack;
    /**
     * 0 磨皮 1 美白 2 干皮 3 泛红 4 大眼 5 瘦脸
     */
    private int type;

    public BeautyItem(Context context) {
        this(context, null);
    }

    public BeautyItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyItem(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.beauty_item, this);
        // Without XML attributes the field defaults stay: the default label, progress 50 and type
        // 0.
        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.BeautyItem, 0, 0);
            // getString gives null when the attribute is absent; initViews then falls back to the
            // default label.
            label = a.getString(R.styleable.BeautyItem_item_label);
            defaultProgress = a.getInt(R.styleable.BeautyItem_progress, 50);
            type = a.getInt(R.styleable.BeautyItem_beauty_type, 0);
            a.recycle();
        }
        initViews();

    }

    private void initViews() {
        titleView = findViewById(R.id.left_title);
        seekBar = findViewById(R.id.beauty_seek);
        // valueView is looked up before setProgress below, since the listener writes the number
        // into it.
        valueView = findViewById(R.id.beauty_num);
        if (TextUtils.isEmpty(label)) {
            titleView.setText("磨皮");
        } else {
            titleView.setText(label);
        }
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        // Runs during construction, before any callback is set, so here it only updates the number
        // text.
        seekBar.setProgress(defaultProgress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        valueView.setText(i + "");
        // Type values outside 0 to 5 update the text but notify nobody.
        switch (type) {
            case 0:
                if (beautyCallBack != null) {
                    beautyCallBack.onBlurLevelSelected(i * 0.01f, i);
                }
                break;
            case 1:
                if (beautyCallBack != null) {
                    beautyCallBack.onColorLevelSelected(i * 0.01f, i);
                }
                break;
            case 2:
                if (beautyCallBack != null) {
                    // Dryness is inverted: progress 30 gives level 1 - 0.30 = 0.70, and progress
                    // 100 gives 0.
                    beautyCallBack.onDrynessSelected(1 - i * 0.01f, i);
                }
                break;
            case 3:
                if (beautyCallBack != null) {
                    beautyCallBack.onRedLevelSelected(i * 0.01f, i);
                }
                break;
            case 4:
                if (beautyCallBack != null) {
                    beautyCallBack.onEnlargeEyeSelected(i * 0.01f, i);
                }
                break;
            case 5:
                if (beautyCallBack != null) {
                    beautyCallBack.onCheekThinSelected(i * 0.01f, i);
                }
                break;
            default:
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setBeautyCallBack(BeautyLevelCallBack beautyCallBack) {
        this.beautyCallBack = beautyCallBack;
    }

    /**
     * Moves the bar to progress; when the value changes, onProgressChanged forwards it to the
     * callback just as a user drag would.
     */
    public void setCurrentBeauty(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }
}
