/*
 * List popup shown when the room balance runs short, offering fixed choices plus an optional
 * borrow-cash entry. onInit fills the list from a string array and fires a config request. When
 * that request succeeds with code 1 and data holding "Url", a borrow entry is appended and its URL
 * and title are stored. Picking an item dismisses the popup, then opens the recharge screen or the
 * web page that the stored URL and title describe.
 */
package happy.view;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.ui.NewReChargeDetailActivity;
import happy.ui.WebViewBannerActivity;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间余额不足时的选项弹窗
 */
public class RoomCashPopup extends BaseListPopup implements BaseListPopup.ItemClickListener {

    private String url;
    private String title;

    /**
     * Starts with an empty list; onInit adds the real entries.
     */
    public RoomCashPopup(Context context, String anchor) {
        super(context, anchor, new ArrayList<>());
    }

    private void requestConfig() {

        RequestParams params = new RequestParams();
        String live_token = LiveSettings.getLiveKey();
        params.put("isandroid", "1");
        params.put("channel", AppStatus.Channel);
        String version = AppStatus.versionName;
        params.put("version", version);
        // Asynchronous: the borrow entry is added only when the response arrives, after the array
        // items are already in place.
        HttpHelper.httpGetWithParams(ApiUrls.getSwitchWqdUrl(), live_token, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String
                    responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response == null) {
                    return;
                }
                try {
                    int code = response.getInt("code");
                    if (code == 1) {
                        JSONObject json = response.getJSONObject("data");
                        // Without "Url" in data the list keeps only the array items and url and
                        // title stay null.
                        if (json.has("Url")) {
                            items.add(context.getString(R.string.room_borrow_cash));
                            // The adapter may not exist yet if the popup has not built its list;
                            // the new item is still held in items.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            url = json.getString("Url");
                            title = json.getString("Title");
                        }
                    }
                } catch (JSONException e) {
                    // A missing or malformed field only leaves the borrow entry unconfigured; the
                    // popup itself keeps working.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onInit() {
        super.onInit();
        setOnItemClickListener(this);
        requestConfig();
        items.addAll(Arrays.asList(context.getResources().getStringArray(R.array.room_no_cash_item)));
    }

    /**
     * Positions follow list order: 0 does nothing beyond dismissing, 1 opens recharge, and 2 opens
     * the web page using the url and title received from the config request.
     */
    @Override
    public void onItemSelected(int postion, String anchor) {
        Intent intent = new Intent();
        dismiss();
        switch (postion) {
            case 0:
                break;
            case 1:
                intent.setClass(context, NewReChargeDetailActivity.class);
                context.startActivity(intent);
                break;
            case 2:
                intent.setClass(context, WebViewBannerActivity.class);
                intent.putExtra("weburl", url);
                intent.putExtra("webtitle", title);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
