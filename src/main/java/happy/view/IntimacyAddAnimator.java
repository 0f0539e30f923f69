/*
 * Plays floating "+n" texts over a RelativeLayout, one per show call. Each IntimacyAddNode owns a
 * TextView added to the container once, plus an animation. When that animation ends, its listener
 * hides the text, clears the node's flag and calls the finish listener. Nodes stay in the NodeRing
 * pool so obtainNode can hand them out again instead of adding a view each time.
 */
package happy.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.util.ListNode;
import happy.util.LogUtil;
import happy.util.NodeRing;

public class IntimacyAddAnimator {
    private Context context;
    private OnFinishListener listener;
    final RelativeLayout container;
    final NodeRing pool = new NodeRing();

    class IntimacyAddNode extends ListNode {

        final TextView text;
        final Animation animation;
        final AddAnimationListener listener;

        public IntimacyAddNode() {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setTextSize(14);
            text.setShadowLayer(1, 0, 1, Color.BLACK);
            // Added to the container only here, at node creation; later shows just restart the
            // animation on this same view.
            container.addView(text, rlp);
            animation = AnimationUtils.loadAnimation(context, R.anim.intimacy_add_anim);
            listener = new AddAnimationListener(text, this);
            animation.setAnimationListener(listener);
        }

        void show(long intimacy) {
            text.setText("+" + intimacy);
            text.startAnimation(animation);
            setFlag();
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }

    class AddAnimationListener implements Animation.AnimationListener {
        private View target;
        private final IntimacyAddNode node;

        public AddAnimationListener(View target, IntimacyAddNode node) {
            this.target = target;
            this.node = node;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The finish listener is read from the animator when each animation ends, so it fires
            // once per node run and uses the latest setOnFinishListener value.
            if (listener != null) {
                listener.onFinish();
            }

            if (target != null) {
                target.setVisibility(View.GONE);
            }
            if (node != null)
                node.clearFlag();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (target != null) {
                target.setVisibility(View.VISIBLE);
            }
            // Visibility and opacity are set again at each start, because the end callback left
            // the text GONE.
            target.setAlpha(1.0f);
        }
    }

    public IntimacyAddAnimator(RelativeLayout container, Context context) {
        this.container = container;
        this.context = context;
    }

    public void show(long intimacy) {
        IntimacyAddNode node = obtainNode();
        node.show(intimacy);
    }

    // Reuses an idle node from the pool, creating a new one when none is free
    IntimacyAddNode obtainNode() {
        ListNode node = pool.peekNext();
        LogUtil.debug("IntimacyAdd", "getUnusedNode node: " + node);
        if (node == null) {
            node = new IntimacyAddNode();
            pool.add(node);
        }
        return (IntimacyAddNode) node;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }
}
