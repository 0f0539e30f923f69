package happy.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLayoutManager extends LinearLayoutManager {

    @Override
    public void a(RecyclerView.q recycler, RecyclerView.u state, int widthSpec, int heightSpec) {
        // When j() returns 0, the superclass handles the call and nothing below runs.
        if (j() == 0) {
            super.a(recycler, state, widthSpec, heightSpec);
            return;
        }

        // 取第一个 item 的视图
        View view = recycler.d(0);

        // The result is the full width from widthSpec and the measured height of this one view.
        // With no view, nothing is set here.
        if (view != null) {
            // 测量第一个 item
            a(view, widthSpec, heightSpec);
            int height = view.getMeasuredHeight();
            // 以第一个 item 的高度作为测量结果
            c(View.MeasureSpec.getSize(widthSpec), height);
        }
    }

    /**
     * Protected, so only subclasses and classes in happy.view can create one.
     */
    protected MyLayoutManager() {
        super(null);
    }
}
