/*
 * Receives slider changes as BeautyItem sends them: a 0 to 1 level plus the raw 0 to 100 progress,
 * with dryness inverted.
 */
package happy.dialog.beauty;

public interface BeautyLevelCallBack {

    void onBlurLevelSelected(float level, int progress);  // 磨皮
    void onColorLevelSelected(float level, int progress);  // 美白
    void onDrynessSelected(float level, int progress);  // 干皮
    void onRedLevelSelected(float level, int progress);  // 泛红
    void onEnlargeEyeSelected(float level, int progress);  // 大眼
    void onCheekThinSelected(float level, int progress);  // 瘦脸
}
