package happy.dialog.beauty;

/**
 * Receives beauty slider changes: the render value and the raw 0-100 slider level.
 */
public interface BeautyListener {

    void setSmoothness(float smoothness, int value);  // 磨皮

    void setWhitening(float whitening, int value);  // 美白

    void setSharpness(float sharpness, int value);  // 干皮

    void setRosiness(float rosiness, int value);  // 泛红

    void setBigEye(float bigEye, int value);  // 大眼

    void setSlimFace(float slimFace, int value);  // 瘦脸
}
