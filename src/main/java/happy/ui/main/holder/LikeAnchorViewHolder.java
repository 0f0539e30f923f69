/*
 * Binds an anchor list row: shared fields come from setBaseDataUI, the name comes from nick, and
 * the living_img drawable is started if it is a frame animation.
 */
package happy.ui.main.holder;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zalveren.live.R;

import happy.entity.LiveInfoBean;

import org.jetbrains.annotations.NotNull;

public class LikeAnchorViewHolder extends BaseAnchorViewHolder {


    public LikeAnchorViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    @Override
    public void bindLiveBeanUI(@NotNull LiveInfoBean infoBean) {
        setBaseDataUI(infoBean);

        setText(R.id.anchor_name, infoBean.nick);

        ImageView livingImage = getView(R.id.living_img);
        Drawable drawable = livingImage.getDrawable();
        // Only an AnimationDrawable can be started, so any other drawable in living_img stays
        // static; start is called again on every bind.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
