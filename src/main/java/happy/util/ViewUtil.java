/*
 * View and fragment helpers: fragment transactions tagged with the fragment's simple class name,
 * visibility toggles, keyboard hiding and a right-to-left sign flip. It also loads a bitmap by
 * URL, falls back to a bundled resource, and center-crops the result to the size held in AVConfig.
 */
package happy.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.ui.base.BaseFragment;

import java.io.IOException;
import java.io.InputStream;

public class ViewUtil
{
    /**
     * 替换fragment
     */
    public static void replaceFragment(BaseFragment fragment, androidx.fragment.app.FragmentManager fragmentManager, int id)
    {
        // Adds the fragment without removing what the container already holds. An already added
        // fragment returns before anything is committed.
        if (null == fragment)
            return;
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragment.isAdded())
            return;

        transaction.add(id, fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss permits a commit after the activity has saved its state, though
        // the change can then be lost on restore. executePendingTransactions applies it
        // synchronously, so the fragment is attached when this method returns.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * 添加fragment
     */
    public static void addFragment(BaseFragment fragment, androidx.fragment.app.FragmentManager fragmentManager, int id)
    {
        // Replaces every fragment in the container with this one, using the same checks and
        // synchronous commit.
        if (null == fragment)
            return;
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragment.isAdded())
            return;

        transaction.replace(id, fragment, fragment.getClass().getSimpleName());

        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * 移除fragment
     */
    public static void hideFragment(BaseFragment fragment, androidx.fragment.app.FragmentManager fragmentManager)
    {
        // Removes the fragment rather than hiding it. The commit is not executed here, so the
        // removal happens after this method returns.
        if (null == fragment)
            return;
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (!fragment.isAdded())
            return;

        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示/隐藏布局
     * 
     * @param view
     * @param visible
     *            true->显示;false->隐藏
     */
    public static void setViewVisible(View view, boolean visible)
    {
        // Only VISIBLE versus not VISIBLE is compared, so asking to hide an INVISIBLE view leaves
        // it INVISIBLE, not GONE.
        if (null == view)
            return;
        if (!(view.getVisibility() == View.VISIBLE == visible))
        {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示/隐藏布局
     * 
     * @param view
     * @param visible
     *            true->显示;false->隐藏
     */
    public static void setViewInvisible(View view, boolean visible)
    {
        // Uses the same comparison, so hiding a GONE view leaves it GONE.
        if (null == view)
            return;
        if (!(view.getVisibility() == View.VISIBLE == visible))
        {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns the negated value when Utility.isArabicLanguage() is true; otherwise returns the
     * value unchanged.
     */
    public static float negateIfRtl(float value)
    {
        return Utility.isArabicLanguage() ? -value : value;
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboardFromView(View view)
    {
        if (null == view)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (null != imm)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity activity)

    {
        if (null == activity)
            return;
        // peekDecorView returns null until the window's decor view exists, so this expects an
        // activity whose content has been created.
        View v = activity.getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    /**
     * 从网络加载图片
     */
    public static Bitmap loadBitmapFromUrl(Context context, String imgUrl)
    {
        if (!imgUrl.startsWith("http"))
            imgUrl = "http://" + imgUrl;
        com.nostra13.universalimageloader.core.ImageLoader il = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder ibuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        ibuilder.bitmapConfig(Bitmap.Config.RGB_565);
        // loadImageSync blocks the calling thread until the image loads or fails. A null result
        // falls back to the bg resource decoded at quarter size.
        Bitmap bitmap = il.loadImageSync(imgUrl,ibuilder.build());

        if (bitmap == null)
            bitmap = decodeSampledResource(context, R.drawable.bg);
        bitmap = cropToScreen(bitmap);
        return bitmap;
    }


    /**
     * Scales by the larger of the target-to-source ratios so the image covers the AVConfig size in
     * both directions, then crops the centered region. A 1000x500 source with a 720x1280 target
     * gives scale 2.56, a 2560x1280 image, and a crop starting at x = 920, y = 0.
     */
    public static Bitmap cropToScreen(Bitmap bitmap)
    {
        Matrix matrix = new Matrix();
        int sw = bitmap.getWidth();
        int sh = bitmap.getHeight();
        float h = (float)AVConfig.m_nHeight / sh;
        float w = (float)AVConfig.m_nWidth / sw;
        float scale = h > w ? h : w;

        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, sw, sh, matrix, true);

        int x = (bitmap.getWidth() - AVConfig.m_nWidth) / 2;
        int y = (bitmap.getHeight() - AVConfig.m_nHeight) / 2;
        bitmap = Bitmap.createBitmap(bitmap, x, y, AVConfig.m_nWidth, AVConfig.m_nHeight);


        return bitmap;
    }

    /**
     * 加载本地图片
     */
    public static Bitmap decodeSampledResource(Context context, int resId)
    {
        InputStream is = context.getResources().openRawResource(resId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // A sample size of 4 keeps every fourth pixel in each direction, so 1080x1920 decodes to
        // 270x480 and uses one sixteenth of the memory.
        options.inSampleSize = 4;

        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
