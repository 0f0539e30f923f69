package happy.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zalveren.live.R;

public class ImagePickerLoader implements ImageLoader {

    @Override
    public void clearMemoryCache() {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void displayImage(Activity activity, String path, final ImageView imageView, int width, int height) {
        imageView.setImageResource(R.drawable.defaulthead);
        final String requestedUri = "file://" + path;
        // The tag records the latest request for this view, so a recycled ImageView ignores
        // bitmaps from earlier requests. If a view is asked for a.jpg and then b.jpg, a late a.jpg
        // result fails the tag comparison and is dropped.
        imageView.setTag(requestedUri);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage("file://" + path, new ImageSize(width, height), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (null != loadedImage && requestedUri.equals(imageView.getTag())) {
                    imageView.setImageBitmap(loadedImage);
                }
            }

        });
    }

    /**
     * Unlike displayImage, this sets no tag and does no check, so any completed load is shown in
     * the view even if it was requested again meanwhile.
     */
    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        final ImageView finalImageView = imageView;

        finalImageView.setImageResource(R.drawable.defaulthead);


        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage("file://" + path, new ImageSize(width, height), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // A failed decode delivers no bitmap, so the default head drawable stays in place.
                if (null != loadedImage) {
                    finalImageView.setImageBitmap(loadedImage);
                }
            }

        });
    }
}
