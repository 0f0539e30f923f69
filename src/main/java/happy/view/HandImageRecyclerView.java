/*
 * Reports a child view and its adapter position to a listener. After each layout pass it reports
 * the first child; while scrolling it reports the last attached child whenever that differs from
 * the one last reported. currentChild is the shared record both paths use to skip repeat reports.
 */
package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HandImageRecyclerView extends RecyclerView {

	private View currentChild;
	private ScrollChangeListener scrollChangeListener;

	public HandImageRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView view,
					int newState) {
				super.onScrollStateChanged(view, newState);
			}

			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);
				// The last child in attach order. It is reported only when it differs from
				// currentChild, so repeated scroll events over the same view call back once.
				View child = getChildAt(getChildCount() - 1);
				if (scrollChangeListener != null && child != null
						&& child != currentChild) {
					currentChild = child;
					scrollChangeListener.onScrolledTo(currentChild,
							getChildPosition(currentChild));
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Reset after every layout, so the next scroll compares against the first child. It is
		// null when there are no children.
		currentChild = getChildAt(0);
		if (scrollChangeListener != null) {
			scrollChangeListener.onScrolledTo(currentChild, getChildPosition(currentChild));
		}
	}

	public void setOnItemScrollChangeListener(ScrollChangeListener listener) {
		this.scrollChangeListener = listener;
	}

	public interface ScrollChangeListener {
		void onScrolledTo(View v, int position);
	}
}
