/*
 * Shows a centered dialog inviting the viewer to join the current anchor's fan group. initView
 * fills in the anchor's head image and the group name from AVConfig. The join button hands a
 * FansEvent carrying the anchor and user ids to EventBus before closing; the close button only
 * dismisses. The ButterKnife bindings made in initView are released in onDestroyView.
 */
package happy.ui.live;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.FansGroupInfo;
import happy.event.FansEvent;
import happy.ui.base.BaseDialogFragment;
import happy.util.PixValue;
import happy.util.prefs.UserSession;
import happy.view.CircularImage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterFansDF extends BaseDialogFragment {

    @BindView(R.id.head)
    CircularImage vHead;
    @BindView(R.id.fans_name)
    TextView vFansName;
    Unbinder unbinder;

    public EnterFansDF() {
        // BaseDialogFragment reads these values: the dialog is centered, with a height of 350 dp
        // converted to pixels.
        gravity = Gravity.CENTER;
        DFHeight = PixValue.dip.valueOf(350.0F);
    }

    @NonNull
    @Override
    protected void initView(View view) {
        unbinder = ButterKnife.bind(this, view);
        ImageLoader.getInstance().displayImage(AVConfig.peerHeadImg, vHead, AppStatus.options);

        FansGroupInfo fansGroupInfo = AVConfig.fansGroupInfo;
        // Without group info, the name view keeps its layout text and background.
        if (fansGroupInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(fansGroupInfo.FansName)) {
            vFansName.setText(AVConfig.fansGroupInfo.FansName);
            int level = AVConfig.fansGroupInfo.nFanGroupLevel;
            // Level 2 uses the ic_fensi_zhongtuan background and any higher level uses
            // ic_fensi_datuan. Level 1 or below keeps the layout default.
            if (level > 1) {
                vFansName.setBackgroundResource(level == 2 ? R.drawable.ic_fensi_zhongtuan
                        : R.drawable.ic_fensi_datuan);
            }
        }

    }


    @OnClick(R.id.fans_join)
    void joinFans() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("anchorIdx", String.valueOf(AVConfig.peerid));
            jsonObject.put("fromIdx", UserSession.getUserIdx());
            // The event is posted only if both ids were put without a JSONException; the dialog is
            // dismissed either way.
            EventBus.getDefault().post(new FansEvent(100, 34669346, jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.close)
    void close() {
        dismiss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_enter_fans;
    }
}
