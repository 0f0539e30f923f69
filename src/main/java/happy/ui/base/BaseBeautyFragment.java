/*
 * Keeps beauty-filter settings for a player fragment and routes slider and sticker callbacks into
 * one STBeautyConvertAdapter. On attach, getBeautyParams builds the adapter through
 * initBeautyConvertAdapter and calls convertBeauty, so the adapter exists before any callback
 * arrives. Each level callback writes the slider float to an adapter field and the integer
 * progress into getBeautyInfo(). saveBeautySetting hands the result to saveBeauty. setStickerPath
 * records the current sticker and, for a non-empty command, loads sticker effects before passing
 * the resolved path to the setSticker hook that subclasses override.
 */
package happy.ui.base;

import android.content.Context;

import happy.application.AppStatus;
import happy.dialog.beauty.BeautyLevelCallBack;
import happy.dialog.beauty.convert.STBeautyConvertAdapter;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.SenseStickerUtils;

/**
 * 美颜
 */
public abstract class BaseBeautyFragment extends BasePlayerFragment implements BeautyLevelCallBack {

    protected STBeautyConvertAdapter beautyConvert;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs after super.onAttach, so the mContext field of BasePlayerFragment is already
        // set when the default initBeautyConvertAdapter passes it to the adapter.
        getBeautyParams();
    }

    protected void getBeautyParams() {
        beautyConvert = initBeautyConvertAdapter();
        // An override that returns null fails here at attach time, not later inside a slider
        // callback.
        if (beautyConvert == null) throw new NullPointerException("请先初始化美颜 convert");
        beautyConvert.convertBeauty();
    }

    /**
     * 初始化美颜bean,子类设置
     */
    protected STBeautyConvertAdapter initBeautyConvertAdapter() {
        return new STBeautyConvertAdapter(mContext);
    }

    /**
     * Holds the last command given to setStickerPath, and initBeautyParams replays it. Null means
     * no sticker was ever set. An empty string is still replayed, which clears the sticker.
     */
    protected String currentSticker;

    protected void initBeautyParams() {
        if (currentSticker != null)
            setStickerPath(currentSticker);
    }

    /**
     * Every level callback stores two forms of the same choice: the float slider value in an
     * adapter field and the integer progress in the beauty info bean.
     */
    @Override
    public void onRedLevelSelected(float sliderValue, int progressValue) {
        beautyConvert.mFaceBeautyRedLevel = sliderValue;
        beautyConvert.getBeautyInfo().redLevel = progressValue;
    }

    @Override
    public void onBlurLevelSelected(float sliderValue, int progressValue) {
        beautyConvert.mFaceBeautyBlurLevel = sliderValue;
        beautyConvert.getBeautyInfo().blurLevel = progressValue;
    }

    @Override
    public void onColorLevelSelected(float sliderValue, int progressValue) {
        beautyConvert.mFaceBeautyColorLevel = sliderValue;
        beautyConvert.getBeautyInfo().whitenLevel = progressValue;
    }

    @Override
    public void onCheekThinSelected(float sliderValue, int progressValue) {
        beautyConvert.mFaceBeautyCheekThin = sliderValue;
        beautyConvert.getBeautyInfo().faceLevel = progressValue;
    }

    @Override
    public void onEnlargeEyeSelected(float sliderValue, int progressValue) {
        beautyConvert.mFaceBeautyEnlargeEye = sliderValue;
        beautyConvert.getBeautyInfo().eyeLevel = progressValue;
    }

    @Override
    public void onDrynessSelected(float sliderValue, int progressValue) {
        beautyConvert.mFaceBeautyDrynessLevel = sliderValue;
        beautyConvert.getBeautyInfo().drynessLevel = progressValue;
    }

    public void onFilterSelected(String id, int progressValue) {
        // Only the progress is stored, converted to a string; the id argument is not used.
        beautyConvert.getBeautyInfo().filterSetting = String.valueOf(progressValue);
    }

    public void saveBeautySetting() {
        beautyConvert.saveBeauty();
    }

    /**
     * 切换贴纸
     */
    public void setStickerPath(String command) {
        this.currentSticker = command;
        // A null or empty command goes straight to setSticker without loading any effects.
        if (EmptyUtils.isEmpty(command)) {
            setSticker(command);
        } else {
            LogUtil.error("setStickerPath", command);
            // Effects are loaded first, and the lookup happens in the callback. A command with no
            // entry in getStickerEffectPaths passes a null path to setSticker.
            SenseStickerUtils.INSTANCE.initStickers(AppStatus.mContext, "sticker_effect", 5, () -> {
                setSticker(SenseStickerUtils.INSTANCE.getStickerEffectPaths().get(command));
                return null;
            });
        }
    }

    /**
     * No-op by default; subclasses apply the path to their renderer.
     */
    protected void setSticker(String path) {
    }

    @Override
    public void switchFlash(boolean isOpen) {
    }

    @Override
    public void switchCamera(boolean front) {
    }
}
