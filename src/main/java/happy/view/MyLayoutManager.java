package happy.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLayoutManager extends LinearLayoutManager {

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // When getItemCount() returns 0, the superclass handles the call and nothing below runs.
        if (getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        // 取第一个 item 的视图
        View view = recycler.getViewForPosition(0);

        // The result is the full width from widthSpec and the measured height of this one view.
        // With no view, nothing is set here.
        if (view != null) {
            // 测量第一个 item
            view.measure(widthSpec, heightSpec);
            int height = view.getMeasuredHeight();
            // 以第一个 item 的高度作为测量结果
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
        }
    }

    /**
     * Protected, so only subclasses and classes in happy.view can create one.
     */
    protected MyLayoutManager() {
        super(null);
    }
}
