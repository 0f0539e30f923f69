package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

/**
 * ImageSwitcher that can switch straight to a bitmap.
 */
public class SelectableRoundedImageSwitcher extends ImageSwitcher {

    public SelectableRoundedImageSwitcher(Context context) {
        super(context);
    }

    public SelectableRoundedImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the bitmap into the next view and switches to it with the set animations.
     */
    public void setImageBitmap(Bitmap bitmap) {
        ImageView image = (ImageView) getNextView();
        image.setImageBitmap(bitmap);
        showNext();
    }
}
