/*
 * Plain holder for six slider levels from 0 to 100 and the selected filter index stored as text.
 */
package happy.dialog.beauty;

public class BeautyInfo {

    /**
     * 磨皮，美白，干皮，泛红，大眼，瘦脸 --- 0-100
     * 数值区间（0-100）
     */
    public int blurLevel = 50;
    public int whitenLevel = 50;
    public int drynessLevel = 50;
    public int redLevel = 50;
    public int eyeLevel = 50;
    public int faceLevel = 50;
    public String filterSetting = "0";

    /**
     * Resets only the levels; filterSetting keeps its value.
     */
    public void reset(){
        blurLevel = 50;
        whitenLevel = 50;
        drynessLevel = 50;
        redLevel = 50;
        eyeLevel = 50;
        faceLevel = 50;
    }
}
