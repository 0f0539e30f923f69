/*
 * Wraps a Dialog that shows a text label and an animated ring; show starts the ring animation
 * after showing, and hide stops it before dismissing.
 */
package happy.ui.live;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.live.R;

public class LoadingDialog {
    Dialog dialog;
    LVCircularRing ringView;
    public LoadingDialog(Context ctx, String text){
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.loading_dialog_view, null);
        LinearLayout layout = v.findViewById(R.id.dialog_view);
        ringView = v.findViewById(R.id.lv_circularring);
        TextView txt = v.findViewById(R.id.loading_text);
        txt.setText(text);
        // Not cancelable, so the back key cannot close it; only hide does.
        dialog = new Dialog(ctx, R.style.loading_dialog);
        dialog.setCancelable(false);
        // The dialog_view layout from the inflated view becomes the content, filling the window.
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        );
    }

    public void hide(){
        if(dialog!=null) {
            ringView.stopAnim();
            dialog.dismiss();
        }
    }

    public void show(){
        dialog.show();
        ringView.startAnim();
    }
}
