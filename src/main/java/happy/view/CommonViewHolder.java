/*
 * Gives list adapters a generic view holder. The constructor inflates a layout and stores the
 * holder as the root's tag, and obtain either builds a new holder or pulls one back out of a
 * recycled view. findView looks each child up once and caches it by id. Every setter returns the
 * holder, so calls can be chained.
 */
package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;

public class CommonViewHolder {
    private View root;
    private SparseArray<View> views;
    private ImageLoader imageLoader;
    private int position;
    private Context context;

    public CommonViewHolder(Context context, ViewGroup m, int layout_resId,
                            int position) {
        imageLoader = ImageLoader.getInstance();
        this.context = context;
        views = new SparseArray<>();

        // Inflating against the parent without attaching gives the root layout parameters suited
        // to that parent and leaves adding the view to the adapter.
        root = LayoutInflater.from(context).inflate(layout_resId, m, false);
        root.setTag(this);
    }

    public static CommonViewHolder obtain(Context m, View convertView,
                                          ViewGroup parent, int layoutResId, int position) {
        if (convertView == null) {
            return new CommonViewHolder(m, parent, layoutResId, position);
        } else {
            // A non-null convertView must have been built by this class, because its tag is cast
            // to CommonViewHolder; only the position is refreshed.
            CommonViewHolder obj = (CommonViewHolder) convertView.getTag();
            obj.position = position;
            return obj;
        }

    }

    public CommonViewHolder setText2(int viewId, String value) {
        TextView view = findView(viewId);
        view.setText(value);

        return this;
    }

    public CommonViewHolder setImageResource2(int viewId, int resId) {
        ImageView view = (ImageView) findView(viewId);

        view.setImageResource(resId);

        return this;
    }

    public CommonViewHolder setImageBitmap2(int viewId, Bitmap bm) {
        ImageView view = (ImageView) findView(viewId);

        view.setImageBitmap(bm);

        return this;
    }

    public CommonViewHolder setTextColorRes(int viewId, int textColorRes) {
        TextView view = (TextView) findView(viewId);
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

    public CommonViewHolder setTextColor2(int viewId, int textColor) {
        TextView view = (TextView) findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public CommonViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public CommonViewHolder setImageUrl(int viewId, String url, final int width,
                                        final int height) {

        CircularImage circular = findView(viewId);

        // The view must already have layout parameters. Width and height are written into them in
        // pixels, then setLayoutParams applies them again.
        ViewGroup.LayoutParams params = circular.getLayoutParams();
        params.width = width;
        params.height = height;

        if (!url.startsWith("http"))
            url = "http://" + url;

        circular.setLayoutParams(params);

        imageLoader.displayImage(url, circular,
                AppStatus.options);

        return this;
    }

    public CommonViewHolder setCircleImageUrl(int viewId, String url, final int width,
                                              final int height) {

        CircularImage circular = findView(viewId);

        // Works like setImageUrl, but sets the circle's border colour from resources first.
        circular.setCircleColor(context.getResources().getColor(R.color.border_color));
        ViewGroup.LayoutParams params = circular.getLayoutParams();
        params.width = width;
        params.height = height;

        if (!url.startsWith("http"))
            url = "http://" + url;

        circular.setLayoutParams(params);

        imageLoader.displayImage(url, circular,
                AppStatus.options);

        return this;
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A null lookup result is stored too, but it reads back as a miss, so a missing id is
        // searched again on each call. The cast is unchecked: asking for the wrong type fails with
        // a ClassCastException where the result is assigned.
        View view = views.get(viewId);
        if (view == null) {
            view = root.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getRootView() {
        return root;
    }
}
