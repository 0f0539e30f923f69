/*
 * Base for player fragments that maps the fragment lifecycle onto abstract playback controls.
 * onPause calls pause, onResume calls resume, and onDestroyView cancels the sticker job and then
 * calls close. start and getPlayUrl are left to subclasses; the cover image, flash, camera and
 * visibility hooks do nothing by default.
 */
package happy.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import happy.util.LogUtil;
import happy.util.SenseStickerUtils;

/**
 * 播放fragment ，关联activity生命周期
 */
public abstract class BasePlayerFragment extends BaseFragment {
    /**
     * This field hides BaseFragment's mContext. Both are set in onAttach, and code in this class
     * and its subclasses reads this one.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtil.info(TAG, "onPause");
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(TAG, "onResume");
        resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SenseStickerUtils.INSTANCE.cancelJOb();
        close();
    }

    /**
     * 播放
     */
    public abstract void start(String url);

    /**
     * 暂停
     */
    public abstract void pause();

    /**
     * 恢复
     */
    public abstract void resume();

    /**
     * 关闭流
     */
    public abstract void close();

    /**
     * 显示封面图片
     */
    public void setImage(Drawable drawable) {

    }

    /**
     * 获取播放url
     */
    public abstract String getPlayUrl();

    /**
     * 切换flash
     */
    public void switchFlash(boolean isOpen) {
    }

    /**
     * 切换相机
     */
    public void switchCamera(boolean front) {
    }

    public void setVideoVisible(boolean visiblity) {

    }
}
