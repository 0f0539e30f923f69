/*
 * Runs the faceunity beauty and sticker pipeline over camera frames. FaceInit loads the SDK data
 * and the beauty (and optionally gesture) packages from assets; then each onDrawFrame call pushes
 * the current beauty settings and renders the NV21 bytes in mCameraNV21Byte, together with the
 * input texture, through the items in itemsArray. doPlay and doPlayFromLocalURL only record which
 * effect package to use. The next rendered frame posts a message to a background HandlerThread,
 * whose CreateItemHandler reads the package and swaps it into slot 1. The handles and itemsArray
 * are static, so all instances share them; onPause drops the effect item and release drops all
 * three.
 */
package com.android.zalveren.display;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.faceunity.wrapper.faceunity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class FaceRecognition {

    static {
        // Loads libnama.so when the class initializes; a load failure is not caught here, so class
        // initialization fails.
        System.loadLibrary("nama");
    }

    int mFrameId = 0;

    Context mContext;
    static int mFaceBeautyItem = 0; //美颜和滤镜的道具句柄
    static int mEffectItem = 0;//普通道具句柄
    static int mGestureItem = 0;//手势道具句柄
    /**
     * Slots are fixed: 0 beauty, 1 effect, 2 gesture. The array holds copies of the handle values,
     * so every place that changes a handle field also writes its slot. At class initialization all
     * three are 0.
     */
    static int[] itemsArray = {mFaceBeautyItem, mEffectItem, mGestureItem}; //道具数组
    String mEffectFileName = "none"; //当前加载的道具名称

    /**
     * The caller must fill this with the current camera frame before onDrawFrame; null or empty
     * makes onDrawFrame return -1.
     */
    public byte[] mCameraNV21Byte;


    HandlerThread mCreateItemThread = new HandlerThread("CreateItemThread");
    Handler mCreateItemHandler;

    /**
     * Set by doPlay and doPlayFromLocalURL so that the next onDrawFrame returns -1 instead of
     * rendering.
     */
    boolean isFirstOnDrawFrame = true;

    int fileType = 0; // 0 assets文件  1 sdcard文件

    // 默认界面上美颜效果一直开启的角度和参数
    boolean mUseBeauty = true;
    boolean mUseGesture = false;

    // 美白 磨皮
    float mFaceBeautyColorLevel = 0.0f;
    float mFaceBeautyBlurLevel = 6.0f;
    // 瘦脸
    float mFaceBeautyCheekThin = 1.0f;
    // 大眼
    float mFaceBeautyEnlargeEye = 0.5f;
	// 红润
    float mFaceBeautyRedLevel = 0.0f;
	// 祛皱
	float mFaceBeautyDrynessLevel = 0.45f;
    // 脸型
    int mFaceShape = 3;
    float mFaceShapeLevel = 0.5f;

    // 滤镜
    String mFilterName = FILTERS_NAME[0];

    public static final String[] FILTERS_NAME = new String[]{"nature", "delta", "electric", "slowlived", "tokyo", "warm"};

    // 是否需要重新加载普通道具
    boolean isNeedEffectItem = true;

    int faceTrackingStatus = 0;
    int systemErrorStatus = 0;

    public FaceRecognition() {

        mCreateItemThread.start();
        // mContext is still null here, so this handler has no Context. FaceInit replaces it with
        // one that holds the real Context, so FaceInit must run before the first effect is loaded
        // from assets.
        mCreateItemHandler = new CreateItemHandler(mCreateItemThread.getLooper(), mContext);

    }


    /**
     * Only the effect item is destroyed; the beauty and gesture handles stay in itemsArray. The
     * frame index restarts at 0.
     */
    public void onPause() {
        mFrameId = 0;
        if (mEffectItem != 0)
            faceunity.fuDestroyItem(mEffectItem);
        itemsArray[1] = mEffectItem = 0;
        faceunity.fuOnDeviceLost();
    }


    public void onResume() {
    }


    /**
     * Destroys each nonzero handle, then zeroes both the field and its slot, so a later release or
     * onPause skips them.
     */
    public void release() {
        if (mEffectItem != 0)
            faceunity.fuDestroyItem(mEffectItem);
        if (mFaceBeautyItem != 0)
            faceunity.fuDestroyItem(mFaceBeautyItem);
        if (mGestureItem != 0) {
            faceunity.fuDestroyItem(mGestureItem);
        }
        itemsArray[1] = mEffectItem = 0;
        itemsArray[0] = mFaceBeautyItem = 0;
        itemsArray[2] = mGestureItem = 0;
        mFrameId = 0;
        faceunity.fuOnDeviceLost();
    }


    public void doPlay(String path) {
        if (path == null) return;

        // For the same path no reload is queued, but one frame is still skipped. For example,
        // calling doPlay("a.bundle") twice loads it once.
        if (!mEffectFileName.equals(path)) {
            mEffectFileName = path;

            isNeedEffectItem = true;

            fileType = 0;
        }

        isFirstOnDrawFrame = true;
    }

    /**
     * Works like doPlay, but fileType 1 makes the loader open path with FileInputStream instead of
     * from assets.
     */
    public void doPlayFromLocalURL(String path){
        if (path == null) return;

        if (!mEffectFileName.equals(path)) {
            mEffectFileName = path;

            isNeedEffectItem = true;

            fileType = 1;
        }

        isFirstOnDrawFrame = true;

    }

    public void FaceInit(Context context) {
        mContext = context;
        // 道具加载线程需要可用的Context来读取assets
        mCreateItemHandler = new CreateItemHandler(mCreateItemThread.getLooper(), mContext);
        try {
            // 加载v3数据并初始化SDK
            InputStream v3 = mContext.getAssets().open("v3.bundle");
            byte[] v3Data = new byte[v3.available()];
            int len = v3.read(v3Data);
            v3.close();
            Log.i("chyInfo", "v3 len " + len);

            // The SDK is set up with the v3 data and limited to tracking one face before any item
            // is created from a package.
            faceunity.fuSetup(v3Data, null, authpack.A());
            faceunity.fuSetMaxFaces(1);
            v3.close();

            // An IOException in any read skips the remaining loads; handles created before it stay
            // set.
            if (mUseBeauty) {
                // 加载美颜和滤镜
                InputStream beauty = mContext.getAssets().open("face_beautification.bundle");
                byte[] beautyData = new byte[beauty.available()];
                len = beauty.read(beautyData);
                Log.i("chyInfo", "beautification len " + len);
                beauty.close();
                mFaceBeautyItem = faceunity.fuCreateItemFromPackage(beautyData);
                itemsArray[0] = mFaceBeautyItem;
            }
            if (mUseGesture) {
                // 加载手势
                InputStream heart = mContext.getAssets().open("heart.mp3");
                byte[] heartData = new byte[heart.available()];
                len = heart.read(heartData);
                Log.e("chyInfo", "heart len " + len);
                heart.close();
                mGestureItem = faceunity.fuCreateItemFromPackage(heartData);
                itemsArray[2] = mGestureItem;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param tex_in                      输入2D贴图
     * @param w                           输入图像宽
     * @param h                           输入图像高
     */
    public int onDrawFrame(int tex_in, int w, int h) {
        int fuTex = 0;

        // 获取当前机型人脸检测结果，0代表未检测到人脸
        int isTracking = faceunity.fuIsTracking();
        if (isTracking != faceTrackingStatus) {
            faceTrackingStatus = isTracking;

        }
        // 获取faceunity error
        int error = faceunity.fuGetSystemError();
        // systemErrorStatus is not assigned in this class, so any nonzero error is logged on every
        // frame.
        if (error != systemErrorStatus) {
            Log.e("chyInfo", "system error " + error + " " + faceunity.fuGetSystemErrorString(error));
        }

        if (mCameraNV21Byte == null || mCameraNV21Byte.length == 0) {
            return -1;
        }

        // 切换道具后的第一帧不渲染
        if (isFirstOnDrawFrame) {
            isFirstOnDrawFrame = false;

            return -1;
        }

        // The flag is cleared before posting, so one change of path queues exactly one load. The
        // load runs later on CreateItemThread, so this frame and the following ones render with
        // the previous effect handle until the swap.
        if (isNeedEffectItem) {
            isNeedEffectItem = false;

            Message message = new Message();
            message.what = CreateItemHandler.HANDLE_CREATE_ITEM;
            // Applied as the new item's rotationAngle parameter.
            message.arg1 = 90;
            message.arg2 = fileType;
            message.obj = mEffectFileName;

            mCreateItemHandler.sendMessage(message);
        }


        // Parameters are pushed on every frame, so a setter call takes effect on the next rendered
        // frame.
        if (mUseBeauty) {
            faceunity.fuItemSetParam(mFaceBeautyItem, "color_level", mFaceBeautyColorLevel);
            faceunity.fuItemSetParam(mFaceBeautyItem, "blur_level", mFaceBeautyBlurLevel);
            faceunity.fuItemSetParam(mFaceBeautyItem, "filter_name", mFilterName);
            faceunity.fuItemSetParam(mFaceBeautyItem, "cheek_thinning", mFaceBeautyCheekThin);
            faceunity.fuItemSetParam(mFaceBeautyItem, "eye_enlarging", mFaceBeautyEnlargeEye);
            faceunity.fuItemSetParam(mFaceBeautyItem, "face_shape", mFaceShape);
            faceunity.fuItemSetParam(mFaceBeautyItem, "face_shape_level", mFaceShapeLevel);
            faceunity.fuItemSetParam(mFaceBeautyItem, "red_level", mFaceBeautyRedLevel);
			faceunity.fuItemSetParam(mFaceBeautyItem, "skin_detect", 1.0);
            faceunity.fuItemSetParam(mFaceBeautyItem, "nonshin_blur_scale", mFaceBeautyDrynessLevel);
        }

        // mFrameId is post-incremented, so each call passes a new frame index; the texture id
        // returned by the SDK is the method's result.
        fuTex = faceunity.fuDualInputToTexture(mCameraNV21Byte, tex_in, 1, w, h, mFrameId++, itemsArray);

        return fuTex;
    }

    public void setColorLevel(float Level) {
        mFaceBeautyColorLevel = Level;
    }
    public void setBlurLevel(float Level) {
        mFaceBeautyBlurLevel = Level;
    }
    public void setRedLevel(float Level) {
		mFaceBeautyRedLevel = Level;
	}
	public void setCheekThin(float Level) {
		mFaceBeautyCheekThin = Level;
	}
	public void setEnlargeEye(float Level) {
		mFaceBeautyEnlargeEye = Level;
	}
	public void setFiltersName(String FiltersName) {
		mFilterName = FiltersName;
	}
	public void setDryness(float Level) {
		mFaceBeautyDrynessLevel = Level;
	}


    static class CreateItemHandler extends Handler {

        static final int HANDLE_CREATE_ITEM = 1;

        WeakReference<Context> mContext;


        CreateItemHandler(Looper looper, Context context) {

            super(looper);
            mContext = new WeakReference<Context>(context);

        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();

            super.handleMessage(msg);

            String effectName = (String) msg.obj;
            int itemRotationMode = msg.arg1;
            int fileType = msg.arg2;

            // 加载普通道具
            if (msg.what == HANDLE_CREATE_ITEM) {

                try {

                    if (effectName != null && !effectName.equals("none")) {
                        InputStream effectIs;

                        // fileType 0 comes from doPlay, 1 from doPlayFromLocalURL.
                        if (fileType == 0)
                            effectIs = context.getAssets().open(effectName);
                        else
                            effectIs = new FileInputStream(effectName);

                        byte[] itemData = new byte[effectIs.available()];
                        effectIs.read(itemData);
                        effectIs.close();

                        // The old handle is saved and destroyed only after the new one is in slot
                        // 1, so the render thread, which reads itemsArray from another thread,
                        // finds a live handle in the slot between the two steps.
                        int handle = itemsArray[1];
                        // 加载普通道具
                        itemsArray[1] = mEffectItem = faceunity.fuCreateItemFromPackage(itemData);
                        // 设置道具的旋转角度
                        faceunity.fuItemSetParam(mEffectItem, "isAndroid", 1.0);
                        faceunity.fuItemSetParam(mEffectItem, "rotationAngle", itemRotationMode);
                        if (handle != 0)
                            faceunity.fuDestroyItem(handle);
                    } else {
                        // A name of "none" or null empties slot 1, so frames render without an
                        // effect.
                        itemsArray[1] = mEffectItem = 0;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
