/*
 * Shows the summary screen at the end of a live room. onCreateView inflates the layout, initView
 * wires the views, and requestEndLiveInfo fetches the room's statistics to fill in the counters
 * and durations. Which rows and which follow button show depends on AVConfig.isLive, and the
 * follow button also depends on the server response. Every click is throttled, then passed to an
 * EndLiveListener set by the host. Without a listener, clicks do nothing. The root view swallows
 * every touch, so views underneath the overlay never receive them.
 */
package happy.ui.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.ui.base.BaseFragment;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Throttle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EndLiveFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private TextView liveTimeView, personNumberView, crystalView, wawaView,
            fansView, watchOtherView, totalTimeView;
    private TextView followView;
    private View rootView;

    /**
     * Callbacks to the host: onFollow receives AVConfig.peerid, and onClose serves both the back
     * and watch-other buttons.
     */
    interface EndLiveListener {
        void onFollow(int watchedUserId);
        void onClose();
    }

    private EndLiveListener listener;


    /**
     * Needs mParentView to be inflated already, which is why onCreateView calls it only after
     * inflate.
     */
    private void initView() {
        rootView = mParentView.findViewById(R.id.ly_endlive_root);
        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(this);
        liveTimeView = mParentView.findViewById(R.id.lrtimenew);
        personNumberView = mParentView.findViewById(R.id.person_numbernew);
        crystalView = mParentView.findViewById(R.id.crystal_number);
        wawaView = mParentView.findViewById(R.id.wawa_number);
        fansView = mParentView.findViewById(R.id.fans_number);
        totalTimeView = mParentView.findViewById(R.id.lrtimenew_total);
        watchOtherView = mParentView.findViewById(R.id.tv_watch_other);
        followView = mParentView.findViewById(R.id.follownew);


        // With AVConfig.isLive set, only the follow button is hidden. Otherwise the doll, crystal,
        // new-fans and total-time rows are removed (GONE, so they take no space).
        if (AVConfig.isLive) {
            followView.setVisibility(View.GONE);
        } else {
            mParentView.findViewById(R.id.ll_wawa).setVisibility(View.GONE);
            mParentView.findViewById(R.id.ll_crystal).setVisibility(View.GONE);
            mParentView.findViewById(R.id.ll_new_fans).setVisibility(View.GONE);
            mParentView.findViewById(R.id.ll_total_time).setVisibility(View.GONE);
        }

        // The follow listener is attached even when the button is hidden, because the response
        // handler can make it visible again.
        followView.setOnClickListener(this);
        mParentView.findViewById(R.id.back).setOnClickListener(this);
        watchOtherView.setOnClickListener(this);
    }

    private void requestEndLiveInfo() {
        RequestParams params = new RequestParams();
        // The room id goes as a query parameter, and the key from LiveSettings is handed to
        // HttpHelper with the request.
        params.put("lrid", AVConfig.lrid);
        String key = LiveSettings.getLiveKey();
        String url;
        if (LiveShowActivity.isAnchor) {
            url = ApiUrls.getEndLiveStatUrl(AVConfig.peerid);
        } else {
            url = ApiUrls.getEndLiveStatUrl(AVConfig.peerid);
        }
        HttpHelper.httpGetWithParams(url, key, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.debug(TAG, "LiveEnd " + response);
                // Only code 1 counts as success. Any other code, or a missing code (optInt gives
                // 0), leaves the layout's default texts in place.
                if (response != null && response.optInt("code") == 1) {
                    JSONObject dataObject = null;
                    try {
                        // getJSONObject throws if "data" is missing or not an object. The catch
                        // below then leaves every view unchanged. Later reads use opt*, which
                        // cannot throw.
                        dataObject = response.getJSONObject("data");
                        // Missing keys read as 0, so a counter shows "0" rather than staying
                        // blank.
                        wawaView.setText(dataObject.optInt("dollnum") + "");
                        crystalView.setText(dataObject.optLong("coin") + "");
                        personNumberView.setText(dataObject.optInt("usernum") + "");
                        fansView.setText(dataObject.optInt("fansnum") + "");

                        // The seconds count is shown as HH:mm:ss by treating it as a UTC epoch
                        // time. For example, 3725 s becomes 01:02:05. HH is the hour of the day,
                        // so 90000 s shows as 01:00:00.
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                        long time = dataObject.optLong("times");
                        // The server value is in seconds, hence the ×1000 for Date. Zero or a
                        // missing value keeps the previous text.
                        if (time > 0) {
                            Date date = new Date(time * 1000);
                            String timeString = formatter.format(date);
                            liveTimeView.setText(timeString);
                        }
                        long todayTime = dataObject.optLong("todaytimes");
                        if (todayTime > 0) {
                            Date date = new Date(todayTime * 1000);
                            String timeString = formatter.format(date);
                            totalTimeView.setText(timeString);
                        }
                        // The follow button is hidden in the isLive case or when the server
                        // reports isfollow > 0, and shown otherwise. This can override the hiding
                        // done in initView.
                        if (AVConfig.isLive || dataObject.optInt("isfollow") > 0) {
                            followView.setVisibility(View.GONE);
                        } else {
                            followView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // When Throttle.isThrottled(1000) returns true, the click is dropped and a toast is shown
        // instead.
        if (Throttle.isThrottled(1000)) {
            ToastUtil.showResource(R.string.frequent_operation);
            return;
        }
        switch (view.getId()) {
            case R.id.back:
            case R.id.tv_watch_other: // other anchors are picked from the list the room returns to
                if (listener != null)
                    listener.onClose();
                break;
            case R.id.follownew:
                if (listener != null)
                    listener.onFollow(AVConfig.peerid);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        mParentView = inflater.inflate(R.layout.new_end_living_show, container, false);
        initView();
        // Runs on every view creation, and the response writes into the views of the current
        // inflation.
        requestEndLiveInfo();
        return mParentView;
    }

    public void setEndLiveListener(EndLiveListener l) {
        listener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
