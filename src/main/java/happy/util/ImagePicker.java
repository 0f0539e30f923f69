/*
 * Lets a host activity take a camera photo or pick one from the gallery, then shrinks it and hands
 * a listener both the bitmap and a saved JPEG copy. Each flow starts with takePhoto or
 * choosePhoto, which launch another activity. The host must forward its onActivityResult and
 * onRequestPermissionsResult calls, which are routed by request code into deliver. The camera path
 * asks for permission first, retries itself once it is granted, and keeps the target file in
 * photoFile between the launch and the result.
 */
package happy.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;

/**
 * 拍照或从相册选一张图片。宿主 Activity 要把 onActivityResult 和 onRequestPermissionsResult 转给它；
 * 选好后把图片缩到边长不超过 MAX_SIZE，存成 JPEG 文件，再回调 OnImagePickedListener
 */
public class ImagePicker {

    public interface OnImagePickedListener {
        void onImagePicked(Bitmap bitmap, File imageFile);
    }

    /**
     * Request codes tie results back to this picker, so they must not clash with other codes the
     * host activity routes through the same callbacks.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x5101;
    private static final int REQUEST_CHOOSE_PHOTO = 0x5102;
    private static final int REQUEST_CAMERA_PERMISSION = 0x5103;
    /**
     * Upper bound in pixels for the longer side of a delivered image.
     */
    private static final int MAX_SIZE = 800;

    private final Activity activity;
    private final OnImagePickedListener listener;
    /**
     * Camera output file, set just before the camera launches and read when its result arrives; it
     * is held only in memory.
     */
    private File photoFile;

    public ImagePicker(Activity activity, OnImagePickedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 拍照；没有相机权限时先申请，授权后再拍
     */
    public void takePhoto() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
            return;
        }
        // A millisecond timestamp gives each capture its own cache file.
        photoFile = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared by the app, otherwise getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 从相册选图
     */
    public void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A null photoFile means no capture was started by this instance, so the result is
        // ignored.
        if (requestCode == REQUEST_TAKE_PHOTO && photoFile != null) {
            deliver(Uri.fromFile(photoFile));
        } else if (requestCode == REQUEST_CHOOSE_PHOTO && data != null && data.getData() != null) {
            deliver(data.getData());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for the camera request reruns takePhoto, which then passes the permission
        // check and launches the camera.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    private File getCacheDir() {
        File dir = activity.getExternalCacheDir();
        // Falls back to the internal cache when external storage is unavailable.
        return dir != null ? dir : activity.getCacheDir();
    }

    /**
     * 按缩放比例解码图片，存成 JPEG 后回调；解码失败时不回调
     */
    private void deliver(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image size and no pixels, so a huge photo is not
            // fully loaded here.
            options.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            // Doubles the sample size while halving once more would still leave the long side at
            // or above MAX_SIZE. A 4000x3000 image tests 2000 and 1000, stops at 500, and decodes
            // with 4 to about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
                sampleSize *= 2;
            }
            // New options clear inJustDecodeBounds, so the second decode returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return;
            }
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Sampling only gets within a factor of two, so this scales exactly: 1000x750 becomes
            // 800x600.
            if (longSide > MAX_SIZE) {
                float scale = MAX_SIZE / (float) longSide;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File imageFile = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            ImageUtil.saveBitmap(bitmap, imageFile.getAbsolutePath());
            if (listener != null) {
                listener.onImagePicked(bitmap, imageFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
