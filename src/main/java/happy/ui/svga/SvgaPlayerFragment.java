/*
 * Plays one SVGA animation with optional audio, putting the sender and receiver head images and a
 * name caption into the animation's dynamic slots. showSvga stores the SVGInfo, and startSvga
 * proceeds only when the fragment is attached and not already active. It then notifies the
 * listener, starts preparing the audio, loads both head images through ImageMerger, decodes the
 * animation from its URL and fills the slots. Audio and animation start together: whichever of
 * onPrepared and the decode callback comes second starts the MediaPlayer, using the prepared and
 * animationStarted flags. On finish or decode failure, resetState clears the flags, releases the
 * audio and calls onPlayStop.
 */
package happy.ui.svga;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zalveren.live.R;

import happy.entity.SVGInfo;
import happy.ui.base.BaseFragment;
import happy.ui.live.RoomControlUtils;
import happy.ui.live.ResourceHolder;
import happy.util.EmptyUtils;
import happy.util.ImageMerger;
import happy.util.LogUtil;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

public class SvgaPlayerFragment extends BaseFragment implements ResourceHolder, SVGACallback, MediaPlayer.OnPreparedListener {
    private MediaPlayer mediaPlayer;
    private SVGAImageView svgaImageView;
    private SVGAParser svgaParser;
    private SvgaCallback listener;
    private SVGInfo svgInfo;
    /**
     * Set by onPrepared and cleared whenever the player is released; read together with
     * animationStarted, so audio starts only when both are ready.
     */
    private boolean prepared;
    /**
     * True between onViewCreated and destroy; the head-image callback displays the animation only
     * while it is set.
     */
    private boolean viewReady;
    /**
     * Blocks startSvga from starting a second playback; cleared by resetState and clear.
     */
    private boolean active;
    private boolean animationStarted;

    /**
     * 重置播放状态并释放音频，通知监听方播放结束。
     */
    private void resetState() {
        active = false;
        animationStarted = false;
        releaseMediaPlayer();
        if (listener != null) {
            listener.onPlayStop();
        }
    }

    private void markActive() {
        if (!active) {
            active = true;
        }
    }

    private void startSvga() {
        // While a playback is active, a later showSvga only replaces svgInfo, and this method does
        // not start it.
        if (getActivity() == null || active) {
            return;
        }
        if (EmptyUtils.isEmpty(svgInfo)) {
            return;
        }
        if (svgaParser == null) {
            svgaParser = new SVGAParser(getContext());
        }
        if (listener != null && !active) {
            listener.onPlayStart();
        }
        markActive();
        synchronized (this) {
            if (svgInfo == null) return;
            playAudio(svgInfo.audioPath);
            // Head images arrive in a callback, so the animation is shown only if the view still
            // exists and svgInfo has not been cleared in the meantime.
            ImageMerger.loadAndMerge(svgInfo.fromHeadUrl, svgInfo.toHeadUrl, (from1, to1) -> {
                if (viewReady && svgInfo != null) {
                    displaySVG(svgInfo.path, from1, to1);
                }
            });
        }
    }



    private void releaseMediaPlayer() {
        // prepared is reset first, so displaySVG cannot see a ready flag for a player that is
        // released or about to be replaced.
        prepared = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    public void clear() {
        active = false;
        if (svgaImageView != null) {
            svgaImageView.stopAnimation(true);
        }
        svgInfo = null;
        releaseMediaPlayer();
    }


    @Override
    public void destroy() {
        clear();
        // Clearing viewReady stops a pending head-image callback from displaying anything.
        viewReady = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_svgplayer, container, false);
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // If the animation is already running, the audio starts now; otherwise displaySVG starts
        // it right after startAnimation.
        if (animationStarted) mp.start();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        svgaImageView = view.findViewById(R.id.svg_iv);
        svgaImageView.setCallback(this);
        viewReady = true;
        // Covers the case where showSvga was called before the view existed.
        startSvga();
    }


    private void playAudio(String audio) {
        // With no audio path, the animation plays without sound.
        if (EmptyUtils.isEmpty(audio)) {
            return;
        }
        if (mContext == null) {
            return;
        }
        try {
            // Any earlier player is released first, so only one exists at a time. prepareAsync
            // reports back through onPrepared, and a setup failure is only logged, so the
            // animation still plays without audio.
            releaseMediaPlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audio);
            mediaPlayer.setOnPreparedListener(SvgaPlayerFragment.this::onPrepared);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces svgaParser and shows the decoded asset from frame 0 without touching the active or
     * audio state; decode errors are ignored.
     */
    public void loadSvgaFromAssets(String fileName) {
        try {
            LogUtil.debug("svga filename: " + fileName);
            svgaParser = new SVGAParser(getContext());
            svgaParser.decodeFromAssets(fileName, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                    LogUtil.debug("svga videoItem: " + svgaVideoEntity);
                    if (svgaImageView != null) {
                        svgaImageView.setVideoItem(svgaVideoEntity);
                        svgaImageView.stepToFrame(0, true);
                    }
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinished() {
        resetState();
    }

    public void setListener(SvgaCallback listener) {
        this.listener = listener;
    }

    public void showSvga(SVGInfo svg) {
        if (svg == null) {
            return;
        }
        svgInfo = svg;
        startSvga();
    }

    public interface SvgaCallback {
        void onPlayStart();

        void onPlayStop();
    }

    private void displaySVG(String url,final Bitmap fromHead,final Bitmap toHead) {
        LogUtil.debug(TAG,"displaySVG path: "+url);
        try {
            svgaParser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {

                    // Drops the result if the fragment has been detached or playback was cleared
                    // during decoding.
                    if (getActivity() == null || svgInfo == null) return;
                    SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                    // Each head bitmap, when present, fills its slot: the sender's head goes in
                    // "touxiang" and the receiver's in "touxiang1".
                    if (!EmptyUtils.isEmpty(fromHead)&&!EmptyUtils.isEmpty("touxiang")) {
                        dynamicEntity.setDynamicImage(fromHead, "touxiang");
                    }
                    if (!EmptyUtils.isEmpty(toHead)&&!EmptyUtils.isEmpty("touxiang1")) {
                        dynamicEntity.setDynamicImage(toHead, "touxiang1");
                    }
                    final SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                    // The "kuangwenzi" slot gets the sender's name followed by the
                    // svg_content_enter text.
                    dynamicEntity.setDynamicText(buildNameLayout(svgInfo.fromName, mContext.getString(R.string.svg_content_enter)), "kuangwenzi");
                    svgaImageView.setImageDrawable(drawable);
                    svgaImageView.startAnimation();
                    animationStarted = true;
                    // Audio that was already prepared starts now; otherwise onPrepared starts it
                    // once it is ready.
                    if (prepared && mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }

                @Override
                public void onError() {
                    svgInfo = null;
                    SvgaPlayerFragment.this.onFinished();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            svgInfo = null;
            onFinished();
        }
    }

    /**
     * Builds the caption in a white paint at text size 30. An empty name becomes the
     * invisible_name string, and the layout is created with a width of 0.
     */
    public StaticLayout buildNameLayout(String fromName, String kongwenzi) {
        TextPaint nameTextPaint = new TextPaint();
        nameTextPaint.setColor(Color.WHITE);
        nameTextPaint.setTextSize(30);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (EmptyUtils.isEmpty(fromName)){
            fromName = getString(R.string.invisible_name);
        }
        builder.append(fromName);
        // The span covers only the name: for "Ann" that is indices 0 to 3. Because the end is
        // exclusive, the suffix appended next keeps the paint's white.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.svg_name_tv)), 0, fromName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(kongwenzi);
        return new StaticLayout(builder, 0, builder.length(), nameTextPaint, 0, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
    }

    @Override
    public void onRepeat() {
    }

    @Override
    public void onStep(int i, double v) {
        // Every frame step marks the fragment active again.
        markActive();
    }
    
    @Override
    public void reset() {
        // Delegates the release to RoomControlUtils with this fragment as the holder.
        RoomControlUtils.release(this);
    }

}
