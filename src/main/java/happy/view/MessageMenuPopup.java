/*
 * Small popup offering copy and delete actions for a message, forwarding each tap to a
 * MessageActionListener. BasePopup supplies the lifecycle; this class overrides its hooks to
 * inflate the layout, bind the two buttons, and size the window. The window animation style is set
 * to 0, which turns off enter and exit animations.
 */
package happy.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalveren.live.R;

import common.listener.MessageActionListener;

import happy.util.PixValue;

public class MessageMenuPopup extends BasePopup {
    private MessageActionListener actionListener;
    private TextView copyView;
    private TextView deleteView;

    public MessageMenuPopup(Context context) {
        super(context);
        getPopupWindow().setAnimationStyle(0);
    }

    @Override
    void initContent() {
        copyView = (TextView) getContentView().findViewById(R.id.tv_copy);
        deleteView = (TextView) getContentView().findViewById(R.id.tv_del);
        // A tap before setActionListener is called, or after it is cleared with null, is silently
        // ignored.
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null) {
                    return;
                }
                actionListener.onCopy();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null) {
                    return;
                }
                actionListener.onDelete();
            }
        });
    }

    @Override
    View createContentView() {
        return View.inflate(getContext(), R.layout.message_center_content_popupwindow, null);
    }

    @Override
    PopupWindow createPopupWindow(View contentView) {
        // Fixed 125.5 x 45 dip window; the final true makes it focusable, so it takes touches and
        // key events while shown.
        return new PopupWindow(contentView, PixValue.dip.valueOf(125.5f), PixValue.dip.valueOf(45.0f), true);
    }

    public void setActionListener(MessageActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
