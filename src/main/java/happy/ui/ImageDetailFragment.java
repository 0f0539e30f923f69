package happy.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.ui.base.BaseDialogFragment;
import happy.util.DeviceInfo;

/**
 * Shows a message image on its own, over the whole screen. A tap anywhere closes it.
 */
public class ImageDetailFragment extends BaseDialogFragment {

    private String imageUrl;
    private int imageWidth;
    private int imageHeight;

    /**
     * width and height are the image size sent with the message, in dp.
     */
    public static ImageDetailFragment newInstance(String imageUrl, int width, int height) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", imageUrl);
        bundle.putInt("imageWidth", width);
        bundle.putInt("imageHeight", height);
        bundle.putInt("webWith", ViewGroup.LayoutParams.MATCH_PARENT);
        bundle.putInt("webHeight", ViewGroup.LayoutParams.MATCH_PARENT);
        bundle.putInt("gravity", Gravity.CENTER);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArgs(@NonNull Bundle bundle) {
        imageUrl = bundle.getString("imageUrl");
        imageWidth = bundle.getInt("imageWidth");
        imageHeight = bundle.getInt("imageHeight");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_image_detail;
    }

    @Override
    protected void initView(@NonNull View view) {
        ImageView imageView = view.findViewById(R.id.iv_image_detail);
        // As in the message list, the given size is used only when it is positive and fits the
        // screen width; otherwise the image fills the width and keeps its aspect ratio.
        int widthPx = DeviceInfo.dpToPx((float) imageWidth);
        if (imageWidth > 0 && widthPx < getResources().getDisplayMetrics().widthPixels) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = widthPx;
            params.height = DeviceInfo.dpToPx((float) imageHeight);
            imageView.setLayoutParams(params);
        }
        ImageLoader.getInstance().displayImage(imageUrl, imageView, AppStatus.options);
        view.setOnClickListener(v -> dismiss());
    }
}
