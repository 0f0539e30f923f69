/*
 * Fetches recommended anchors from the recommend API, keeps up to three valid entries in
 * hotVideos, and builds a header view with two preview slots. loadHotVideos must run first: a
 * successful response fills hotVideos and calls buildView, which inflates the header once and
 * reports onLoaded, while any failure reports onLoadFailed. onVisibilityChanged(true) then
 * releases the old players and creates fresh LivePlayerFragment instances for the first two
 * entries. bindItem attaches and starts each player only after its cover image has loaded. The
 * header's window visibility pauses and resumes the current players, and the visible flag stops
 * late cover callbacks from attaching players.
 */
package happy.ui.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import happy.entity.LiveInfoBean;
import happy.ui.base.BaseActivity;
import happy.ui.live.LivePlayerFragment;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门主播视频推荐
 */
public class HotVideoController {
    private final String tag = HotVideoController.class.getSimpleName();
    private BaseActivity activity;
    private LayoutInflater inflater;

    /**
     * Stays null until the first successful load, so getView returns null before that.
     */
    private VisibleViewGroup headerView;
    private View leftView, rightView;
    private ImageView leftCover, rightCover;
    /**
     * Replaced on each onVisibilityChanged(true) and read by the header's visibility listener and
     * the cover callbacks.
     */
    private LivePlayerFragment leftPlayer, rightPlayer;

    /**
     * 自定义监听器
     */
    private HotVideoCallback listener;
    /**
     * Filled only by loadHotVideos, and passed as the same list to onItemClicked.
     */
    private ArrayList<LiveInfoBean> hotVideos = new ArrayList<>();
    /**
     * Last value given to onVisibilityChanged, read later from asynchronous cover callbacks.
     */
    private boolean visible;

    public HotVideoController(BaseActivity activity, LayoutInflater inflater, HotVideoCallback listener) {
        this.activity = activity;
        this.inflater = inflater;
        this.listener = listener;
    }

    /**
     * 构建View
     */
    private void buildView() {
        // The header is inflated once; later successful loads reuse it and only notify onLoaded
        // again.
        if (headerView == null) {
            headerView = (VisibleViewGroup) inflater.inflate(R.layout.header_video_recommend, null);
            headerView.setTag("HOTVIDEO");
            leftView = headerView.findViewById(R.id.video_left);
            rightView = headerView.findViewById(R.id.video_right);
            leftCover = (ImageView) headerView.findViewById(R.id.cover_left);
            rightCover = (ImageView) headerView.findViewById(R.id.cover_right);

            // Window visibility only pauses and resumes the current players without recreating
            // them; the null checks cover the time before any player is created.
            headerView.setVisibleViewGroupListener(new VisibleViewGroup.VisibleViewGroupListener() {
                @Override
                public void onVisible() {
                    LogUtil.debug(tag, "onVisible");
                    if (leftPlayer != null) {
                        leftPlayer.resume();
                    }
                    if (rightPlayer != null) {
                        rightPlayer.resume();
                    }
                }

                @Override
                public void onInvisible() {
                    LogUtil.debug(tag, "onInvisible");
                    if (leftPlayer != null) {
                        leftPlayer.pause();
                    }
                    if (rightPlayer != null) {
                        rightPlayer.pause();
                    }
                }
            });
        }

        // Fires on every successful load, even when the view already existed.
        if (listener != null) {
            listener.onLoaded();
        }
    }

    /**
     * 获取View
     */
    public View getView() {
        return headerView;
    }

    /**
     * 通过Api获取热门主播视频
     */
    public void loadHotVideos() {
        // 加载热门主播视频
        RequestParams params = new RequestParams();
        String key = LiveSettings.getLiveKey();
        String url = ApiUrls.getAnchorRecommendUrl();
        LogUtil.debug(tag, "url=>" + url);
        HttpHelper.httpGetWithParams(url, key, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.debug(tag, "onSuccess response =>" + response);
                // Without a listener the response is dropped entirely, so hotVideos is not filled
                // and no view is built.
                if (listener == null || response == null) {
                    return;
                }

                // A missing code field defaults to 0 and is treated as a failure, the same as any
                // value other than 1.
                if (response.optInt("code", 0) != 1) {
                    listener.onLoadFailed();
                    return;
                }

                boolean error = false;
                JSONArray array = response.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    hotVideos.clear();
                    // Entries are examined in order and the loop stops at the fourth eligible
                    // entry, so later entries are never checked. For example, five valid entries
                    // give three in hotVideos and no error.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object == null) {
                            error = true;
                            break;
                        }
                        // Skipped entries do not count toward the limit of three.
                        if (!object.has("OtherAnchor")) {
                            // 跳过带 OtherAnchor 的数据
                            LiveInfoBean bean = new LiveInfoBean(object);
                            // 最多取3个
                            if(hotVideos.size() >2){
                                break;
                            }
                            // A single null or invalid entry ends the loop and reports
                            // onLoadFailed instead of building the view.
                            if (isValidBean(bean)) {
                                hotVideos.add(bean);
                            } else {
                                error = true;
                                break;
                            }
                        }
                    }
                }else{
                    // A missing or empty data array counts as a failure.
                    error = true;
                }

                if (error) {
                    listener.onLoadFailed();
                } else {
                    buildView();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        });
    }

    /**
     * 是否是有效的Bean
     */
    private boolean isValidBean(LiveInfoBean bean) {
        // An entry is valid only with a positive userID, a non-empty head image URL and a
        // non-empty play URL.
        return bean != null
                && bean.userID > 0
                && !TextUtils.isEmpty(bean.imgHeadUrl)
                && !TextUtils.isEmpty(bean.PlayUrl);
    }

    /**
     * 可见时重新创建两个播放器
     */
    public void onVisibilityChanged(boolean isVisible) {
        // Hiding only clears the flag. Existing players are left as they are, and cover loads
        // still pending then skip attaching their player.
        this.visible = isVisible;
        if (isVisible) {
            // Old players are released before the size check, so with too few entries no earlier
            // players stay attached.
            releasePlayer(leftPlayer);
            releasePlayer(rightPlayer);
            // Two entries are needed; with zero or one valid entry nothing plays.
            if (hotVideos.size() < 2) {
                return;
            }

            LiveInfoBean leftItem = hotVideos.get(0);
            LiveInfoBean rightItem = hotVideos.get(1);
            leftPlayer = LivePlayerFragment.newInstance(0, leftItem.userID);
            rightPlayer = LivePlayerFragment.newInstance(0, rightItem.userID);
            bindItem(leftCover, leftView, leftItem, leftPlayer);
            bindItem(rightCover, rightView, rightItem, rightPlayer);
        }
    }

    /**
     * 构建Item
     */
    private void bindItem(final ImageView cover, final View itemView, final LiveInfoBean bean, final LivePlayerFragment player) {
        // The load is asynchronous, and all player setup happens in its callbacks.
        ImageLoader.getInstance().loadImage(bean.imgCoverUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                // On a failed cover load the item is still clickable, but no player is attached or
                // started.
                itemView.setOnClickListener(new ItemClickListener(bean));
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                // The drawable comes from a second, synchronous load of the same URL rather than
                // from the bitmap passed in.
                BitmapDrawable drawable = new BitmapDrawable(ImageLoader.getInstance().loadImageSync(bean.imgCoverUrl));
                cover.setImageDrawable(drawable);

                // If the header was hidden before the cover finished loading, or the player has
                // since been replaced, the fragment is not attached and the player is not started.
                if (!visible || (player != leftPlayer && player != rightPlayer)) {
                    return;
                }
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The player fragment goes into the item view's container, tagged with the user
                // ID; userID 42 gives the tag "video42".
                transaction.add(itemView.getId(), player, "video" + bean.userID);
                transaction.commitAllowingStateLoss();

                // Player setup waits for the cover so the loaded drawable can be handed to the
                // player. Clicks are enabled here, or by a failed cover load without a player.
                player.start(bean.PlayUrl);
                player.setImage(drawable);
                // Previews play muted.
                player.setMute(true);
                // A playback error releases only this player.
                player.setErrorListener(new PlayerCloseCallback(player));
                itemView.setOnClickListener(new ItemClickListener(bean));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {

            }
        });
    }

    /**
     * 监听点击事件回调
     */
    private class ItemClickListener implements View.OnClickListener {
        /**
         * Clicking an item passes its bean together with the whole hotVideos list.
         */
        LiveInfoBean info;
        public ItemClickListener(LiveInfoBean info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClicked(info,hotVideos);
            }
        }
    }

    /**
     * 监听播放器关闭回调
     */
    private class PlayerCloseCallback implements LivePlayerFragment.PlayErrorListener {
        /**
         * The controller's player fields are not cleared here; the next onVisibilityChanged(true)
         * replaces them.
         */
        LivePlayerFragment player;

        public PlayerCloseCallback(LivePlayerFragment player) {
            this.player = player;
        }

        @Override
        public void onPlayError() {
            releasePlayer(player);
        }
    }

    /**
     * 释放播放器
     */
    private void releasePlayer(LivePlayerFragment player) {
        // Any exception from close or the transaction is logged and swallowed, so the caller can
        // still release the other player and create new ones.
        if (player != null) {
            try {
                player.close();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(player);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
    }


    /**
     * 外部监听器
     */
    public interface HotVideoCallback {
        /**
         * onLoaded follows each successful load once the view exists. onLoadFailed covers HTTP
         * failures, a code other than 1, empty data and any bad entry.
         */
        void onLoaded();

        void onLoadFailed();

        void onItemClicked(LiveInfoBean item, ArrayList<LiveInfoBean> hotVideos);
    }
}
