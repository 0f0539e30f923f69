/*
 * Binds CommonDF's views and click handlers the way ButterKnife.bind expects. The constructor
 * looks up the views by id, stores them in the target's fields and attaches click listeners that
 * call cancel and ok. unbind undoes all of it, and only once.
 */
package happy.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalveren.live.R;

public class CommonDF_ViewBinding implements Unbinder {
  private CommonDF target;

  private View cancelView;
  private View okView;

  @UiThread
  public CommonDF_ViewBinding(final CommonDF target, View source) {
    this.target = target;

    // The required lookups throw with the given description if a view is missing or of the wrong
    // type, so a layout without these ids fails at bind time.
    target.vTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'vTitle'", TextView.class);
    target.vContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'vContent'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'vCancel' and method 'cancel'");
    target.vCancel = Utils.castView(view, R.id.tv_cancel, "field 'vCancel'", TextView.class);
    cancelView = view;
    // The debouncing listener drops a second click that arrives before the main thread has run
    // again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'ok'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonDF target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vTitle = null;
    target.vContent = null;
    target.vCancel = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
