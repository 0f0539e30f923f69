/*
 * Message dialog whose title and content come from the three-argument constructor. They are stored
 * in info2 and returned by getInfo when show fills the views. The one-argument constructor leaves
 * info2 null, so the layout's own text stays.
 */
package happy.dialog;

import android.content.Context;
import android.view.View;

public abstract class SimpleMessageDialog extends BaseMessageDialog implements View.OnClickListener {

    public SimpleMessageDialog(Context context) {
        super(context);
    }

    @Override
    public DialogInfo getInfo() {
        return info2;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    DialogInfo info2;

    public SimpleMessageDialog(Context context, String title, String content) {
        this(context);
        info2 = new DialogInfo();
        info2.title = title;
        info2.content = content;
    }
}
