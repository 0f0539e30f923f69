/*
 * Shows a PK entry sheet that fills in top-three avatars, a task counter and a player count from a
 * server request. Its four buttons each open a child sheet. Every child gets childCallback: a
 * child becoming visible collapses this sheet to its peek height, the child going away expands it
 * again, and results from a child are forwarded to this sheet's own callback. dismissAllDialogs
 * closes the child sheets created here before closing this one.
 */
package happy.ui.pk;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import happy.entity.MyPKInfo;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class PKEntranceDialog extends BaseBottomSheetDialog {

    /**
     * Each click creates a new child and shows it through the child fragment manager, so the child
     * is nested in this dialog. Each field keeps only the latest instance, and dismissAllDialogs
     * uses these fields.
     */
    @Override
    protected void doLogicFunc() {
        initData();
        mRootView.findViewById(R.id.tv_pk_ranklist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rankDialog = new PKRankListDialogFragment();
                rankDialog.setValueCallBack(childCallback);
                rankDialog.show(getChildFragmentManager(), "rank");

            }
        });

        mRootView.findViewById(R.id.iv_fast_begin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendDialog = new SelectPKFriendFragment();
                friendDialog.setValueCallBack(childCallback);
                friendDialog.show(getChildFragmentManager(), "friend");
            }
        });


        mRootView.findViewById(R.id.tv_my_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordDialog = new PKRecordFragment();
                recordDialog.setValueCallBack(childCallback);
                recordDialog.show(getChildFragmentManager(), "record");
            }
        });

        mRootView.findViewById(R.id.tv_pk_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ruleDialog = new PKRuleDialog();
                ruleDialog.setValueCallBack(childCallback);
                ruleDialog.show(getChildFragmentManager(), "rule");
            }
        });

    }

    /**
     * Fetches with the live key; the JSON is mapped by Gson into MyPKInfo, and only code "1"
     * updates the views.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        String key = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(ApiUrls.getFirstWinUrl(), key, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug("first win ===>", response.toString());
                // Parsing and indexing share this try block. If data is missing or top3h has fewer
                // than three entries, the exception is only logged, and any avatars already
                // requested stay set (with two entries, top1 and top2 load before get(2) throws).
                try {
                    MyPKInfo myPKInfo = new Gson().fromJson(response.toString(), MyPKInfo.class);
                    if (myPKInfo.getCode().equals("1")) {
                        ImageLoader.getInstance().displayImage(myPKInfo.getData().getTop3h().get(0).getHeadimg(),
                                (ImageView) mRootView.findViewById(R.id.iv_pk_top1));
                        ImageLoader.getInstance().displayImage(myPKInfo.getData().getTop3h().get(1).getHeadimg(),
                                (ImageView) mRootView.findViewById(R.id.iv_pk_top2));
                        ImageLoader.getInstance().displayImage(myPKInfo.getData().getTop3h().get(2).getHeadimg(),
                                (ImageView) mRootView.findViewById(R.id.iv_pk_top3));

                        // A statu of 1 sets the task text to "1/1". Either way, the player count
                        // is formatted from tpknum with a string resource.
                        if (myPKInfo.getData().getStatu() == 1) {
                            ((TextView) mRootView.findViewById(R.id.tv_pk_task)).setText("1/1");
                        }

                        ((TextView) mRootView.findViewById(R.id.tv_pk_number)).setText(String.format(
                                mContext.getString(R.string.string_pk_playing_number), myPKInfo.getData().getTpknum()));
                    }

                } catch (Exception e) {
                    LogUtil.debug("排行榜数据异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.debug("first win ===>", responseString);
            }
        });

    }

    /**
     * Uses a third of the default height, e.g. 960 gives a peek of 320. This is how far the sheet
     * drops when a child sheet appears.
     */
    @Override
    protected int getPeekHeight() {
        return mDefaultHeight / 3;
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_pk_entrance;
    }

    private PKRankListDialogFragment rankDialog;
    private SelectPKFriendFragment friendDialog;
    private PKRecordFragment recordDialog;
    private PKRuleDialog ruleDialog;

    /**
     * A child's onResume reports true, 200 ms later, which collapses this sheet. Its view and
     * fragment destruction report false, which expands it again.
     */
    private ValueCallback2 childCallback = new ValueCallback2() {
        @Override
        public void onResult(String first, String second, String third, String fourth) {
            if (valueCallBack != null) {
                valueCallBack.onResult(first, second, third, fourth);
            }
        }

        @Override
        public void onShown(boolean shown) {
            Log.e(TAG, "nextFragmentState " + shown);
            if (shown) {
                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        }
    };

    /**
     * Children are dismissed first; this sheet's own dismiss is posted to run 500 ms later on
     * mRootView.
     */
    public void dismissAllDialogs() {
        if (rankDialog != null) {
            rankDialog.dismiss();
        }
        if (friendDialog != null) {
            friendDialog.dismiss();
        }
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
        if (ruleDialog != null) {
            ruleDialog.dismiss();
        }

        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 500);
    }



}
