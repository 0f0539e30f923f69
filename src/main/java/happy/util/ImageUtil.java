/*
 * Bitmap helpers that fetch an image over HTTP, choose cache directories and file names, read and
 * write image files, join two images side by side, crop to a centered circle, and apply a box
 * blur. Each method is static and works independently. blur alone uses private helpers: boxBlur
 * runs once per direction, and clamp handles the edge pixels.
 */
package happy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import happy.exception.ImagePathException;

/**
 * 图片工具：下载、读写、拼接、裁圆和模糊
 */
public class ImageUtil {

    /**
     * 下载并解码一张网络图片，失败时返回 null
     */
    public static Bitmap getBitmapFromUrl(URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds; reaching either one throws, and the method then
            // returns null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 由图片地址得到本地缓存文件名：地址的 md5 加 .png（下载器按 PNG 保存）
     */
    public static String getFileName(String url) {
        return Md5Util.md5(url) + ".png";
    }

    /**
     * 图片目录：SD 卡挂载时用 SD 卡根目录下的 sdDir，否则用 localDir，目录不存在时创建。
     * 返回的路径以 "/" 结尾，两个目录都建不起来时抛出 ImagePathException
     */
    public static String getImageDir(String sdDir, String localDir) throws ImagePathException {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // sdDir is appended directly to the storage root path, so it needs its own leading
            // slash.
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + sdDir);
            // isDirectory is checked first so an existing folder is reused; mkdirs also creates
            // any missing parents.
            if (dir.isDirectory() || dir.mkdirs()) {
                return dir.getAbsolutePath() + "/";
            }
        }
        dir = new File(localDir);
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir.getAbsolutePath() + "/";
        }
        throw new ImagePathException();
    }

    /**
     * 从文件解码图片，文件不存在或无法解码时返回 null
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 把两张图左右拼成一张（left 在左，right 在右，按较高的一张垂直居中）。
     * 一张为 null 时返回另一张
     */
    public static Bitmap mergeBitmap(Bitmap left, Bitmap right) {
        if (left == null) {
            return right;
        }
        if (right == null) {
            return left;
        }
        int width = left.getWidth() + right.getWidth();
        // Worked case: left 100x50 and right 80x120 give a 180x120 canvas, with left drawn at y 35
        // and right at x 100, y 0.
        int height = Math.max(left.getHeight(), right.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(left, 0, (height - left.getHeight()) / 2f, null);
        canvas.drawBitmap(right, left.getWidth(), (height - right.getHeight()) / 2f, null);
        return result;
    }

    /**
     * 头像处理：取中间的正方形并裁成圆形
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Offsets of the centered square: a 300x200 bitmap gives size 200, left 50 and top 0.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque disc is drawn first; SRC_IN then keeps bitmap pixels only where the disc is,
        // which leaves the corners transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, -left, -top, paint);
        return result;
    }

    /**
     * 保存图片到文件：.png 按 PNG 保存，其它按 JPEG 保存；父目录不存在时创建。失败只打印
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The extension check ignores case, so .PNG also saves as PNG; JPEG output keeps no alpha
        // channel.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 方框模糊：radius 为模糊半径（像素），horizontal / vertical 决定是否在该方向上模糊。
     * 返回新图，原图不变
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Works on a copied ARGB int array, so the source bitmap is not changed.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] buffer = new int[w * h];
            if (horizontal) {
                // Horizontal pass: each row is a line of w pixels with step 1, and rows start w
                // apart.
                boxBlur(pixels, buffer, w, h, radius, 1, w);
                // Swapping makes the blurred rows the input of the vertical pass and reuses the
                // old array as its output.
                int[] t = pixels;
                pixels = buffer;
                buffer = t;
            }
            if (vertical) {
                // Vertical pass: each column is a line of h pixels with step w, and columns start
                // 1 apart.
                boxBlur(pixels, buffer, h, w, radius, w, 1);
                pixels = buffer;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 沿一个方向做滑动窗口平均：每条线有 len 个像素，共 lines 条；
     * step 是线内相邻像素的下标差，lineStep 是相邻两条线起点的下标差
     */
    private static void boxBlur(int[] src, int[] dst, int len, int lines, int radius, int step, int lineStep) {
        // Window size; e.g. radius 2 averages 5 samples.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the sum for position 0. Indexes before the start clamp to the first pixel, so
            // edge pixels are repeated.
            for (int i = -radius; i <= radius; i++) {
                int c = src[start + clamp(i, len) * step];
                // The unsigned shift keeps alpha in 0-255 despite the sign bit.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each channel is the integer mean of the window, truncated.
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one place: the pixel at i-radius leaves and the one at
                // i+radius+1 enters, so each line costs O(len) whatever the radius.
                int out = src[start + clamp(i - radius, len) * step];
                int in = src[start + clamp(i + radius + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        // Limits an index to 0..len-1; len must be at least 1.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
