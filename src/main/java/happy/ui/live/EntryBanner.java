/*
 * Queues entry notices keyed by room id and peer id, and shows one looping animated banner while
 * any notice is queued. addItem appends a new entry or refreshes an existing one, then schedules
 * hideRunnable on the banner view. hideRunnable re-posts itself every second, drops the head entry
 * once it has aged past its window, and hides the banner when the queue is empty. current is
 * items[0] while the queue is non-empty and null otherwise; clear, the click listener and
 * hideRunnable all depend on this.
 */
package happy.ui.live;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.event.ValueEvent;
import happy.util.GlideUtilsKt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EntryBanner {

    Item current;
    ImageView bannerView;
    List<Item> items = new ArrayList<>();

    public EntryBanner(Context context, ImageView bannerView) {
        bannerView.setOnClickListener(clickListener);
        this.bannerView = bannerView;
    }

    public void clear() {
        if (current != null) {
            current = null;
            items.clear();
            GlideUtilsKt.stopWebp(bannerView);
            this.bannerView.removeCallbacks(hideRunnable);
        }
    }

    /**
     * A repeat of the same room and peer only refreshes that entry's timestamp, so no duplicate is
     * queued and its display window starts again.
     */
    public void addItem(int roomId, String nick, int peerId) {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (item.id == roomId && item.peerId == peerId) {
                    item.timestamp = System.currentTimeMillis();
                    return;
                }
            }
        }
        Item e = new Item(roomId, nick, peerId);
        e.timestamp = System.currentTimeMillis();
        items.add(e);
        // The first entry starts the banner and a check after 60 s, which matches the single-entry
        // window in hideRunnable.
        if (items.size() == 1) {
            current = e;
            bannerView.setVisibility(View.VISIBLE);
            GlideUtilsKt.startLocalWebp(bannerView, R.drawable.cy, -1);
            bannerView.postDelayed(hideRunnable, 60000);
            return;
        } else if (items.size() == 2) {
            if (System.currentTimeMillis() - current.timestamp > DateUtils.SECOND_IN_MILLIS * 5) {
                current.timestamp = System.currentTimeMillis();
            }
        }
        // Removing the pending check first leaves only one check queued, and polling then runs
        // every second.
        bannerView.removeCallbacks(hideRunnable);
        bannerView.postDelayed(hideRunnable, 1000);
    }

    public class Item {
        int peerId;
        long timestamp;
        int id;

        public Item(int id, String nickname, int peerId) {
            this.id = id;
            this.peerId = peerId;
        }
    }

    View.OnClickListener clickListener = v -> {
        if (throttleClick()) {
            if (current != null) {
                if (current.peerId > 0 && current.peerId != AVConfig.peerid) {
                    EventBus.getDefault().post(new ValueEvent(303, current.peerId));
                    // Once the event is posted, peerId equals AVConfig.peerid, so further clicks
                    // on this entry fail the check above and post nothing.
                    current.peerId = AVConfig.peerid;
                }
            }
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (items.isEmpty() || current == null) {
                return;
            }
            // The window is 5 s while other entries wait and 60 s for a lone entry.
            int dt = 5000;
            if (items.size() == 1) {
                dt = 60000;
            }
            long timestamp = System.currentTimeMillis() - current.timestamp;
            if (timestamp > dt) {
                items.remove(0);
                if (items.isEmpty()) {
                    current = null;
                    GlideUtilsKt.stopWebp(bannerView);
                    bannerView.setVisibility(View.INVISIBLE);
                } else {
                    current = items.get(0);
                    bannerView.postDelayed(this, 1000);
                }
            } else {
                bannerView.postDelayed(this, 1000);
            }
        }
    };

    protected long lastClickTime;

    /**
     * A click is accepted only if more than 500 ms have passed since the last accepted click.
     */
    protected boolean throttleClick() {
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
}
