/*
 * Loads two image URLs at 100x100 through Universal Image Loader and passes both bitmaps to a
 * callback once both loads have ended. Each listener stores its result in one slot of a shared
 * two-slot array and bumps a shared counter. notifyIfReady fires the callback when that counter
 * reaches two. A missing bitmap is replaced by the default head drawable, and each bitmap goes
 * through ImageUtil.processBitmap before delivery.
 */
package happy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zalveren.live.R;

import happy.application.AppStatus;

public class ImageMerger {

    public interface MergeCallback {

        void onMerged(Bitmap first, Bitmap second);

    }

    /**
     * count is the number of finished loads, including this one. The slot is filled before the
     * check, so whichever load finishes second delivers both slots. For example, url1 completes
     * (count 1, slot 0 set, no call), then url2 fails (count 2, slot 1 gets the default head,
     * callback fires).
     */
    private static void notifyIfReady(int count, Bitmap[] bitmaps, Bitmap bitmap, int index, MergeCallback callback) {
        bitmaps[index] = toDisplayBitmap(bitmap);
        if (count >= 2 && callback != null) {
            callback.onMerged(bitmaps[0], bitmaps[1]);
        }
    }

    public static void loadAndMerge(String url1, String url2, MergeCallback callback) {

        // Target size handed to the loader for decoding both images.
        ImageSize options = new ImageSize(100, 100);

        //两张图片
        final Bitmap[] bitmaps = new Bitmap[2];
        // An empty url1 ends the call at once with two null bitmaps and starts no load.
        if (EmptyUtils.isEmpty(url1) && EmptyUtils.isEmpty(url1)) {
            if (callback != null) {
                callback.onMerged(null, null);
            }
            return;
        }

        // When both URLs match, a cancelled load can reuse the bitmap the other listener already
        // stored.
        final boolean sameUrl = url1.equals(url2);
        // One-element arrays let the anonymous listeners share and change the count. The count,
        // not the order the loads end in, decides when both slots are done.
        final int[] counter = {0};

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url1, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                notifyIfReady(++counter[0], bitmaps, loadedImage, 0, callback);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                counter[0]++;
                // If the other load has already finished, its processed bitmap is reused. If not,
                // that slot is still null and the default head is used.
                if (sameUrl) {
                    //直接显示第2张图
                    notifyIfReady(counter[0], bitmaps, bitmaps[1], 0, callback);
                } else {
                    notifyIfReady(counter[0], bitmaps, null, 0, callback);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                notifyIfReady(++counter[0], bitmaps, null, 0, callback);
            }
        });

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url2, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                notifyIfReady(++counter[0], bitmaps, loadedImage, 1, callback);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                counter[0]++;
                if (sameUrl) {
                    //直接显示第1张图
                    notifyIfReady(counter[0], bitmaps, bitmaps[0], 1, callback);
                } else {
                    notifyIfReady(counter[0], bitmaps, null, 1, callback);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                notifyIfReady(++counter[0], bitmaps, null, 1, callback);
            }
        });
    }

    /**
     * A bitmap that counts as empty is swapped for the default head resource before
     * post-processing.
     */
    private static Bitmap toDisplayBitmap(Bitmap bitmap) {
        if (EmptyUtils.isEmpty(bitmap)) {
            bitmap = BitmapFactory.decodeResource(AppStatus.mContext.getResources(), R.drawable.defaulthead);
        }
        return ImageUtil.processBitmap(bitmap);
    }

}
