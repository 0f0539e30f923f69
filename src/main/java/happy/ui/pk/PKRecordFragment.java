/*
 * Shows the user's PK history in the shared bottom-sheet list, with a summary header above the
 * rows. doLogicFunc adds the header after the base setup has created the adapter and started the
 * first request. The request callback fills the rows through setRightData, and fills the header's
 * total count, win rate and reward from the same response.
 */
package happy.ui.pk;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.entity.PKRecord;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class PKRecordFragment extends BottomListDialogFragment<PKRecord.DataBean.HisListBean, PKRecordAdapter> {
    /**
     * Inflated in doLogicFunc and read again in the request callback to fill the summary fields.
     */
    View headerView;

    @Override
    protected PKRecordAdapter initAdapter() {
        return new PKRecordAdapter(R.layout.item_pk_record);
    }

    @Override
    protected void doLogicFunc() {
        super.doLogicFunc();
        setTitle(getString(R.string.my_record));

        headerView =  LayoutInflater.from(mContext).inflate(R.layout.title_pk_record, null);
        mCommonAdapter.addHeaderView(headerView);
    }


    @Override
    protected void reqHttpData() {
        RequestParams params = new RequestParams();
        String liveKey = LiveSettings.getLiveKey();

        HttpHelper.httpGetWithParams(ApiUrls.getParticipantsUrl("myRecord", 1), liveKey, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    LogUtil.debug("请求PK战绩===>", response.toString());
                    Gson gson = new Gson();
                    PKRecord record = gson.fromJson(response.toString(), PKRecord.class);
                    if (record.getCode().equals("1")) {
                        // The rows go through setRightData, so an empty history on page 1 brings
                        // up the base empty view.
                        setRightData(record.getData().getHisList());
                        // The whole history comes back in one page, so there is nothing more to load.
                        mCommonAdapter.loadMoreEnd();
                        ((TextView) headerView.findViewById(R.id.tv_pk_number)).setText(String.format(getString(R.string.string_pk_times), record.getData().getTPkNum()));
                        ((TextView) headerView.findViewById(R.id.tv_pk_rate)).setText(record.getData().getWRate());
                        ((TextView) headerView.findViewById(R.id.tv_crystal_reward)).setText(record.getData().getTReward()+"");
                    } else {
                        // A code other than "1" only re-inflates mDataEmptyView; the list itself
                        // is not changed here.
                        setDataEmptyView();
                    }
                } catch (Exception e) {
                    LogUtil.debug("请求PK战绩异常===>");
                    setDataEmptyView();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogUtil.debug("失败结果", responseString + statusCode);
                // A network failure also just rebuilds mDataEmptyView, and the spinner closes on
                // the base class's timer.
                setDataEmptyView();
            }
        });

    }

}
