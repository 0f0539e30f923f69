/*
 * Shows a centred result dialog for one RedResultInfo passed in through the arguments.
 * onCreateView binds the views with ButterKnife over the layout the superclass inflates, and
 * onDestroyView unbinds them. initView sets up the list and fills the sender header with name and
 * avatar. The winner rows and the user's own coin count are shown only when the result holds at
 * least one user.
 */
package happy.view.redPackRain;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.RedResultInfo;
import happy.entity.UserInfo;
import happy.ui.base.BaseDialogFragment;
import happy.view.SpaceItemDecoration;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RedPacketResultDialog extends BaseDialogFragment {
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.rv_result)
    RecyclerView rvResult;
    @BindView(R.id.iv_head)
    RedPacketCircleImageView ivHead;

    RedPacketResultAdapter adapter;
    Unbinder unbinder;

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_red_packet_result;
    }

    public static RedPacketResultDialog newInstance(RedResultInfo redResultInfo) {
        Bundle bundle = new Bundle();
        // Stored serialized under the same key that initView reads back.
        bundle.putSerializable("RedResultInfoKey", redResultInfo);
        RedPacketResultDialog fragment = new RedPacketResultDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setWindowAttr(Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView(View view) {
        adapter = new RedPacketResultAdapter();
        rvResult.addItemDecoration(new SpaceItemDecoration(getContext()));
        rvResult.setAdapter(adapter);
        if (getArguments() != null) {
            RedResultInfo redResultInfo = (RedResultInfo) getArguments().getSerializable("RedResultInfoKey");
            if (redResultInfo != null) {
                tvName.setText(getString(R.string.my_red_packet, redResultInfo.getSendName()));
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(redResultInfo.getSendHead(), ivHead, AppStatus.options);
                List<UserInfo> userInfos = redResultInfo.getData();
                // With a null or empty list, the rows and the coin text keep their layout
                // defaults.
                if (userInfos != null && !userInfos.isEmpty()) {
                    adapter.setNewData(userInfos);
                    tvNum.setText(getString(R.string.red_packet_result, redResultInfo.getMyCoin()));
                }
            }
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = super.onCreateView(inflater, container, savedInstanceState);
        // The bindings are held in unbinder until onDestroyView releases them.
        unbinder = ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
