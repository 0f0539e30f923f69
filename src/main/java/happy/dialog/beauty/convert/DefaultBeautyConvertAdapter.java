/*
 * Loads stored beauty settings into a BeautyInfo, derives float strengths from them and supplies a
 * filter adapter; saveBeauty writes the settings back as JSON. convertBeauty prefers the JSON form
 * and falls back to an older comma-separated form, then fills the public float fields that other
 * code reads. Subclasses share beautyInfo and mContext, and one that sets filterAdapter before
 * convertBeauty keeps its own adapter.
 */
package happy.dialog.beauty.convert;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zalveren.live.R;

import happy.dialog.beauty.BeautyInfo;
import happy.dialog.beauty.filterAdapter.BaseFilterAdapter;
import happy.dialog.beauty.filterAdapter.NewBeautyFilterAdapter;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.SpHelper;
import happy.util.Utility;

import java.util.Arrays;

public class DefaultBeautyConvertAdapter implements BeautyConvertible {


    private static final String TAG = "DefaultBeautyConvertAda";
    //默认美颜参数：磨皮，美白，干皮，泛红，大眼，瘦脸，滤镜
    private final String defaultBeauty = "100,0,55,0,50,100,origin";
    protected BeautyInfo beautyInfo = new BeautyInfo();
    public BaseFilterAdapter filterAdapter;
    protected Context mContext;
    public float mFaceBeautyBlurLevel;//磨皮
    public float mFaceBeautyColorLevel;
    public float mFaceBeautyDrynessLevel;
    public float mFaceBeautyRedLevel;
    public float mFaceBeautyEnlargeEye;
    public float mFaceBeautyCheekThin;

    public DefaultBeautyConvertAdapter(Context context) {
        this.mContext = context;
    }


    @Override
    public void convertBeauty() {
        try {
            String beautyParamStrNew = SpHelper.getString3("beautyParamNew", "");
            // Only a non-empty string that Utility accepts as a JSON object is parsed; anything
            // else falls back to the legacy key.
            if (!EmptyUtils.isEmpty(beautyParamStrNew) && Utility.isJsonObject(beautyParamStrNew)) {
                beautyInfo = new Gson().fromJson(beautyParamStrNew, BeautyInfo.class);
            } else {
                String beautyParamStr = SpHelper.getString3("beautyParam", defaultBeauty);
                // A string with fewer than seven parts or a non-numeric level throws, so the float
                // fields and the adapter below stay unset and the exception is only logged.
                String[] paramList = beautyParamStr.split(",");
                beautyInfo.blurLevel = Integer.valueOf(paramList[0]);
                beautyInfo.whitenLevel = Integer.valueOf(paramList[1]);
                beautyInfo.drynessLevel = Integer.valueOf(paramList[2]);
                beautyInfo.redLevel = Integer.valueOf(paramList[3]);
                beautyInfo.eyeLevel = Integer.valueOf(paramList[4]);
                beautyInfo.faceLevel = Integer.valueOf(paramList[5]);
                beautyInfo.filterSetting = paramList[6];
            }
            // Each level becomes a fraction, so blur 100 gives 1.0; dryness is inverted, so 55
            // gives 1 - 0.55 = 0.45, matching what BeautyItem sends.
            mFaceBeautyBlurLevel = beautyInfo.blurLevel * 1.0f / 100;
            mFaceBeautyColorLevel = beautyInfo.whitenLevel * 1.0f / 100;
            mFaceBeautyDrynessLevel = 1 - beautyInfo.drynessLevel * 1.0f / 100;
            mFaceBeautyRedLevel = beautyInfo.redLevel * 1.0f / 100;
            mFaceBeautyEnlargeEye = beautyInfo.eyeLevel * 1.0f / 100;
            mFaceBeautyCheekThin = beautyInfo.faceLevel * 1.0f / 100;

            if (filterAdapter == null) {
                filterAdapter = new NewBeautyFilterAdapter(
                        Arrays.asList(mContext.getResources().getStringArray(R.array.beauty_filter)));
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        } finally {
            // Replaces a null beautyInfo with defaults so getBeautyInfo does not return null
            // afterwards.
            if (beautyInfo == null) {
                beautyInfo = new BeautyInfo();
            }
        }
    }

    @Override
    public BeautyInfo getBeautyInfo() {
        return beautyInfo;
    }

    @Override
    public void saveBeauty() {
        Log.e(TAG, "saveBeauty: "+new Gson().toJson(beautyInfo));
        // Written under the same key name that convertBeauty checks first.
        SpHelper.putString("beautyParamNew", new Gson().toJson(beautyInfo));
    }
}
