/*
 * Binds SessionState items to the chart_content_view layout. Its convert method is empty, so every
 * row shows that layout unchanged.
 */
package happy.ui.live;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.socket.SessionState;

public class NewRoomChatAdapter extends BaseQuickAdapter<SessionState, BaseViewHolder> {
    public NewRoomChatAdapter(){
        super(R.layout.chart_content_view);
    }
    @Override
    protected void convert(BaseViewHolder helper, SessionState item) {

    }
}
