package happy.dialog.beauty;

import happy.util.SpHelper;

/**
 * Beauty slider levels (0-100) and the filter name shared by the video fragments. They are read
 * from the comma form saved under "beautyParam": 磨皮，美白，干皮，泛红，大眼，瘦脸，滤镜, the same
 * order and defaults that DefaultBeautyConvertAdapter uses. Sharpness is the dryness slot.
 */
public class BeautyConfig {

    //默认美颜参数：磨皮，美白，干皮，泛红，大眼，瘦脸，滤镜
    private static final String DEFAULT_BEAUTY = "100,0,55,0,50,100,origin";

    public static int smoothnessLevel;
    public static int whiteningLevel;
    public static int sharpnessLevel;
    public static int rosinessLevel;
    public static int bigEyeLevel;
    public static int slimFaceLevel;
    public static String filterName;

    public static void load() {
        apply(SpHelper.getString3("beautyParam", DEFAULT_BEAUTY));
    }

    public static void reset() {
        apply(DEFAULT_BEAUTY);
    }

    /**
     * Fewer than seven fields, or a non-numeric level, throws.
     */
    private static void apply(String beautyParam) {
        String[] paramList = beautyParam.split(",");
        smoothnessLevel = Integer.parseInt(paramList[0]);
        whiteningLevel = Integer.parseInt(paramList[1]);
        sharpnessLevel = Integer.parseInt(paramList[2]);
        rosinessLevel = Integer.parseInt(paramList[3]);
        bigEyeLevel = Integer.parseInt(paramList[4]);
        slimFaceLevel = Integer.parseInt(paramList[5]);
        filterName = paramList[6];
    }
}
