/*
 * Shows six beauty sliders and a horizontal filter list, and keeps both in step with saved
 * settings. The caller passes a BaseBeautyFragment through showDialog. initView hands it to every
 * slider so slider moves reach it, and onFilterSelect forwards filter picks to it. setDefaultData
 * builds the STBeautyConvertAdapter once, loads the stored settings into it and pushes them into
 * the sliders and the list. Picking entry 0 reruns it in restore mode, and dismissing the dialog
 * asks the callback to save.
 */
package happy.dialog.beauty;

import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.live.R;

import happy.dialog.beauty.convert.DefaultBeautyConvertAdapter;
import happy.dialog.beauty.convert.STBeautyConvertAdapter;
import happy.dialog.beauty.filterAdapter.BaseFilterAdapter;
import happy.dialog.beauty.filterAdapter.StBeautyFilterAdapter;
import happy.ui.base.BaseBeautyFragment;
import happy.ui.base.BaseDialogFragment;

import org.jetbrains.annotations.Nullable;

import sensetime.senseme.com.effects.view.FilterItem;

public class BeautyDialogFragment extends BaseDialogFragment
        implements BaseFilterAdapter.OnFilterSelect<FilterItem> {

    private static final String TAG = "BeautyDialogFragment";

    /**
     * One slider per adjustable level, found from the layout in initView; setDefaultData assumes
     * they are already set.
     */
    private BeautyItem blur, white, dryness, red, eye, face;
    private BaseBeautyFragment fragmentBeautyCallBack;
    private RecyclerView beautyFilter;

    /**
     * Created lazily on the first setDefaultData call and reused afterwards, so the filter adapter
     * is bound to the list only once.
     */
    private DefaultBeautyConvertAdapter convertAdapter;
    private Group groupPart1, groupPart2;

    /**
     * 默认数据的初始化
     */
    private void setDefaultData(boolean isRestore) {

        try {
            StBeautyFilterAdapter filterAdapter = null;
            if (convertAdapter == null) {
                // 美颜默认参数初始化，直接用保存的数据
                convertAdapter = new STBeautyConvertAdapter(getContext());

                convertAdapter.convertBeauty();
                StBeautyFilterAdapter stFilterAdapter = (StBeautyFilterAdapter) convertAdapter.filterAdapter;
                filterAdapter = stFilterAdapter;
                stFilterAdapter.setFilterSelect(this);
                stFilterAdapter.setOnItemClickListener((adapter, view, position) -> {
                    stFilterAdapter.setSelection(position);

                });
                stFilterAdapter.bindToRecyclerView(beautyFilter);

            }
            filterAdapter = (StBeautyFilterAdapter) convertAdapter.filterAdapter;
            // Restore mode puts every level back to 50 and selects the last filter index, which
            // BeautyFilters fills with its custom entry.
            if (isRestore) {
                convertAdapter.getBeautyInfo().reset();
                convertAdapter.getBeautyInfo()
                        .filterSetting = String.valueOf(BeautyFilters.getFilterList(getContext()).size() - 1);
            }
            // Each setCurrentBeauty moves a seek bar; a changed value runs that slider's listener,
            // which also reports the level to the callback.
            blur.setCurrentBeauty(convertAdapter.getBeautyInfo().blurLevel);
            white.setCurrentBeauty(convertAdapter.getBeautyInfo().whitenLevel);
            dryness.setCurrentBeauty(convertAdapter.getBeautyInfo().drynessLevel);
            red.setCurrentBeauty(convertAdapter.getBeautyInfo().redLevel);
            eye.setCurrentBeauty(convertAdapter.getBeautyInfo().eyeLevel);
            face.setCurrentBeauty(convertAdapter.getBeautyInfo().faceLevel);
            // filterSetting holds the filter index as text; a non-numeric value throws here and is
            // only logged by the catch below.
            filterAdapter.setSelection(Integer.parseInt(convertAdapter.getBeautyInfo().filterSetting));
            // 定位所选滤镜的位置
            beautyFilter.scrollToPosition(filterAdapter.getSelectPosition());
        } catch (Exception exception) {
            Log.i(TAG, "setDefaultData: " + exception.getLocalizedMessage());
        }
    }

    @NonNull
    @Override
    protected void initView(View view) {
        blur = view.findViewById(R.id.beauty_skin);
        blur.setBeautyCallBack(fragmentBeautyCallBack);
        white = view.findViewById(R.id.beauty_white);
        white.setBeautyCallBack(fragmentBeautyCallBack);
        dryness = view.findViewById(R.id.beauty_dryness);
        dryness.setBeautyCallBack(fragmentBeautyCallBack);
        red = view.findViewById(R.id.beauty_red);
        red.setBeautyCallBack(fragmentBeautyCallBack);
        eye = view.findViewById(R.id.beauty_eye);
        eye.setBeautyCallBack(fragmentBeautyCallBack);
        face = view.findViewById(R.id.beauty_face);
        face.setBeautyCallBack(fragmentBeautyCallBack);
        beautyFilter = view.findViewById(R.id.beauty_effect);

        groupPart1 = view.findViewById(R.id.group_part1);
        groupPart2 = view.findViewById(R.id.group_part2);
        // Consuming every touch on the panel keeps taps inside it from reaching the root view,
        // whose click dismisses the dialog.
        view.findViewById(R.id.beauty_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeautyDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        // Set before setDefaultData so that binding the adapter and scrolling to the selected
        // filter have a layout manager to use.
        beautyFilter.setLayoutManager(
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        setDefaultData(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Saving runs on every dismissal, including the one triggered by tapping the root view.
        if (fragmentBeautyCallBack != null) {
            fragmentBeautyCallBack.saveBeautySetting();
        }
        super.onDismiss(dialog);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_beauty;
    }

    /**
     * Stores the callback before showing, because initView later passes this field to each slider
     * when the view is built.
     */
    public void showDialog(FragmentManager fm, BaseBeautyFragment callBack) {
        this.fragmentBeautyCallBack = callBack;
        super.showDialog(fm);
    }

    @Override
    public void onFilterSelect(@Nullable FilterItem filter, int select) {
        Log.e("===", filter + "   ");
        if (fragmentBeautyCallBack != null) {
            fragmentBeautyCallBack.onFilterSelected(filter.model, select);
        }
        // Index 0 is the restore-default entry: both groups hide and the sliders reset. Index 4
        // shows both groups; any other index shows only groupPart2.
        if (select == 0) {
            groupPart1.setVisibility(View.GONE);
            groupPart2.setVisibility(View.GONE);
            setDefaultData(true);
        } else if (select == 4) {
            groupPart1.setVisibility(View.VISIBLE);
            groupPart2.setVisibility(View.VISIBLE);
        } else {
            groupPart1.setVisibility(View.GONE);
            groupPart2.setVisibility(View.VISIBLE);
        }
    }
}
