/*
 * Shows a banner of room events fetched from the server when the view is constructed. Entries are
 * kept only if their roomId is 0 or equals the current room id, and the current time lies within
 * their start and end times. Survivors feed the banner through an inner loader that draws each
 * entry's image. Tapping an entry posts an event and opens a web page for it. showRoomActivity and
 * destroyBitmaps let the host toggle the view and tear it down.
 */
package happy.ui.live;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;


import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ActiveEntity;
import happy.event.ExtendedEvent;
import happy.ui.WebViewBannerActivity;
import happy.util.ApiUrls;
import happy.util.EmptyUtils;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播间活动View
 */

public class RoomActivityView extends Banner {

    private Context context;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private List<ActiveEntity> activities;

    public RoomActivityView(Context context) {
        this(context, null);
    }

    public RoomActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so each instance, including one inflated from a layout, starts
     * its own request.
     */
    public RoomActivityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadActivities();
    }

    /**
     * path is cast to ActiveEntity, which matches the list passed to setImages in setupBanner.
     */
    public class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageLoader.displayImage(((ActiveEntity)path).imageUrl, imageView, AppStatus.options);
        }
    }

    private void loadActivities() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("Channel", AppStatus.ChannelCode);
        String liveKey = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(ApiUrls.getRoomEventUrl(), liveKey, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.info("room activity response: " + response);
                int status = response.optInt("Status");
                if(status == 0) {
                    JSONArray array = response.optJSONArray("Info");
                    if(array != null && array.length() > 0) {
                        // Visibility is set after filtering, so the view only becomes visible
                        // when at least one entry survives.
                        activities = new ArrayList<>();
                        long time = System.currentTimeMillis();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            ActiveEntity activeEntity = new ActiveEntity(object);
                            // Both times must be positive, and the current time must lie strictly
                            // between them. With startTime 1000 and endTime 2000, time 1500 is
                            // kept, while 1000 or 2000 is dropped.
                            if(activeEntity.roomId == 0 || activeEntity.roomId == AVConfig.m_nRoomID) {
                                if (activeEntity.startTime > 0 && time > activeEntity.startTime && activeEntity.endTime > 0 && time < activeEntity.endTime) {
                                    activities.add(activeEntity);
                                }
                            }
                        }
                        // A voice room always hides the banner. Otherwise, if nothing passed the
                        // filter, the visibility is left as it was, and setupBanner returns early.
                        if (AVConfig.isVoiceRoom) {
                            setVisibility(GONE);
                        }else if (!activities.isEmpty()) {
                            setVisibility(VISIBLE);
                        }
                        setupBanner(RoomActivityView.this.context);
                    }
                }
            }
        });
    }

    private void setupBanner(final Context context) {
        // Returns early on a null or empty list, so the banner is never started without images.
        if(activities == null || activities.size() == 0){
            return;
        }
        this.setImages(activities)
                .setImageLoader(new GlideImageLoader())
                .start();
        this.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                EventBus.getDefault().post(new ExtendedEvent(100, 34669158, 0));
                Intent intent = new Intent(context, WebViewBannerActivity.class);
                intent.putExtra("webtitle", activities.get(position).title);
                // The current peer id is appended as a query parameter. A link ending in /event
                // with peer 42 opens /event?peerid=42.
                intent.putExtra("weburl", activities.get(position).link + "?peerid=" + AVConfig.peerid);
                intent.putExtra("share", false);
                context.startActivity(intent);
            }
        });
    }

    public void destroyBitmaps() {
        this.stopAutoPlay();
        this.releaseBanner();
    }

    public void showRoomActivity(boolean isShow){
        // Showing is refused while no activities are loaded, but hiding always goes through.
        if(isShow && EmptyUtils.isEmpty(activities)){
            return;
        }
        ViewUtil.setViewVisible(this, isShow);
    }
}
