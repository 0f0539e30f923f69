/*
 * Declares two callbacks: one without arguments, and one that receives an ImageView and an int.
 */
package happy.view.redPackRain;

import android.widget.ImageView;

public interface RedPacketRainCallback {
    void dismiss2();

    void showPacketIcon(ImageView GoldIcon,int num);
}
