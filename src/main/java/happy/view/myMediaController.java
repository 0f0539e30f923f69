/*
 * Playback controls for a MediaPlayerControl: play/pause, 5 s rewind, 15 s fast-forward, optional
 * previous/next buttons and a seek bar with elapsed and total time. Inflated from XML, it binds
 * its own child views. Built in code, it makes its own window by reflection; show adds that
 * window's decor view below the anchor view and hide removes it. A Handler runs the timed parts:
 * message 1 hides, and message 2 refreshes progress about once per second while the controls are
 * shown and playing.
 */
package happy.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalveren.live.R;

import java.lang.reflect.Method;
import java.util.Formatter;
import java.util.Locale;

public class myMediaController extends FrameLayout {

    private boolean showing;
    private boolean dragging;
    private boolean hasPrevNextListeners;
    private ProgressBar progressBar;
    private ImageButton pauseButton;
    private ImageButton fastForwardButton;
    private ImageButton rewindButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private TextView durationText;
    private TextView currentTimeText;
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    private MediaPlayerControl mediaPlayer;
    private Context context;
    private WindowManager windowManager;
    private Window window;
    private View decorView;
    private View anchorView;
    private boolean showSeekButtons;
    private boolean compactMode;
    private View rootView;

    /**
     * In compact mode bindViews and setPrevNextListeners leave button visibility as the layout
     * sets it; views are bound in onFinishInflate.
     */
    public myMediaController(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        rootView = this;
        context = mContext;
        showSeekButtons = true;
        compactMode = true;
    }

    /**
     * compactMode stays false here, so bindViews shows or hides the seek buttons by
     * showSeekButtons and hides previous/next until listeners are set.
     */
    public myMediaController(Context mContext, boolean showSeekButtons) {
        super(mContext);
        context = mContext;
        this.showSeekButtons = showSeekButtons;
        attachToWindow();
    }

    public myMediaController(Context mContext) {
        super(mContext);
        context = mContext;
        showSeekButtons = true;
        attachToWindow();
    }

    @Override
    public void onFinishInflate() {
        // rootView is set only by the XML constructor or makeControllerView, so code-built
        // controllers bind later, when setAnchorView inflates their layout.
        if (rootView != null)
            bindViews(rootView);
    }

    private void bindViews(View v) {
        pauseButton = v.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseListener);
        }

        fastForwardButton = v.findViewById(R.id.ffwd);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(fastForwardListener);
        }
        if (fastForwardButton != null && !compactMode) {
            fastForwardButton.setVisibility(showSeekButtons ? VISIBLE : GONE);
        }
        rewindButton = v.findViewById(R.id.rew);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(rewListener);
        }
        if (rewindButton != null && !compactMode) {
            rewindButton.setVisibility(showSeekButtons ? VISIBLE : GONE);
        }

        nextButton = v.findViewById(R.id.next);
        if (nextButton != null) {
            if (!compactMode && !hasPrevNextListeners) {
                nextButton.setVisibility(View.GONE);
            }
        }

        prevButton = v.findViewById(R.id.prev);
        if (prevButton != null) {
            if (!compactMode && !hasPrevNextListeners) {
                prevButton.setVisibility(View.GONE);
            }
        }

        progressBar = v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // A maximum of 1000 makes progress a per-mille fraction of the duration, which
            // updateProgress and the seek listener both rely on.
            progressBar.setMax(1000);
        }

        durationText = v.findViewById(butterknife.R.id.time);
        currentTimeText = v.findViewById(R.id.time_current);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        updateNavButtons();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case 1:
                    hide();

                    break;

                // Waits for the next whole second of playback: at position 12345 ms the delay is
                // 1000 − 345 = 655 ms. The loop stops while dragging, hidden or paused, and
                // restarts when show or onStopTrackingTouch sends message 2.
                case 2:
                    pos = updateProgress();
                    if (!dragging && showing && mediaPlayer.isPlaying()) {
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to this shared builder, so it is emptied first. 3725000 ms is 3725
        // s, printed 1:02:05; 65000 ms prints 01:05.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private int updateProgress() {
        // While dragging, the bar is left where the user's finger puts it.
        if (mediaPlayer == null || dragging) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null) {
            // A zero or unknown duration skips the update instead of dividing by it. Position
            // 30000 of 120000 ms gives 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = mediaPlayer.getBufferPercentage();
            // The buffer percentage 0–100 is scaled onto the bar's 0–1000 range.
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (durationText != null)
            durationText.setText(formatTime(duration));
        if (currentTimeText != null)
            currentTimeText.setText(formatTime(position));

        return position;
    }

    private void attachToWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // Keeps the last public method of the internal PolicyManager class whose name ends in
            // makeNewWindow, then calls it statically with the context to get a new Window.
            Class klass = Class.forName("com.android.internal.policy.PolicyManager");
            Method m = null;
            Method[] methods = klass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().endsWith("makeNewWindow")) {
                    m = methods[i];
                }
            }

            window = (Window) m.invoke(null, context);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This window's decor view is what show adds to the WindowManager and hide removes. It
        // holds this controller as content over a transparent background.
        window.setWindowManager(windowManager, null, null);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        decorView = window.getDecorView();

        decorView.setOnTouchListener(mTouchListener);
        window.setContentView(this);
        window.setBackgroundDrawableResource(android.R.color.transparent);


        // While this window has focus, volume keys adjust the music stream.
        window.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Focus lets key presses reach dispatchKeyEvent.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (showing) {
                    hide();
                }
            }
            // It only hides; returning false leaves the event to the usual handling.
            return false;
        }
    };

    /**
     * Set the view that acts as the anchor for the control view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    public void setAnchorView(View view) {
        anchorView = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        // Any earlier controller view is dropped before the new one is added to fill this frame.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    /**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     *
     * @return The controller view.
     */
    protected View makeControllerView() {
        // Inflated with no parent, because setAnchorView adds it. Setting rootView here lets
        // updatePlayPauseButton run for code-built controllers.
        rootView = ((LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.media_controller, null);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch reaching this view re-shows the controls and restarts the 3 s hide timer, and
        // the event is consumed.
        show(3000);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // It re-shows like a touch, but returning false leaves the event unconsumed.
        show(3000);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first down event of a press toggles, so holding the key does not flip playback
        // again and again.
        if (event.getRepeatCount() == 0 && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                    keyCode == KeyEvent.KEYCODE_SPACE) {
                togglePlayPause();
                show(3000);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
                return true;
            }
        }
        // This key is consumed on down, up and repeat events; it only pauses, never resumes.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayPauseButton();
            }
            return true;
        }

        // Volume keys pass on without resetting the hide timer; back and menu hide the controls
        // and are consumed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
            return true;
        }

        // Every other key event, up events included, restarts the 3 s timer before normal
        // dispatch.
        show(3000);
        return super.dispatchKeyEvent(event);
    }

    private OnClickListener pauseListener = new OnClickListener() {
        public void onClick(View v) {
            togglePlayPause();
            show(3000);
        }
    };

    private void togglePlayPause() {
        // Needs the player from setMediaPlayer; the icon is then refreshed from the new isPlaying
        // state.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        updatePlayPauseButton();
    }

    private void updatePlayPauseButton() {
        if (rootView == null || pauseButton == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            pauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * Only ever disables. A false capability disables its button, and a true one leaves the
     * current state alone, so setEnabled(true) followed by this call is what re-enables a button.
     */
    private void updateButtonStates() {
        try {
            boolean enable = false;
            if (pauseButton != null) {
                enable = mediaPlayer.canPause();
                if (!enable) {
                    pauseButton.setEnabled(enable);
                }
            }
            if (rewindButton != null) {
                enable = mediaPlayer.canSeekBackward();
                if (!enable) {
                    rewindButton.setEnabled(enable);
                }
            }
            if (fastForwardButton != null) {
                enable = mediaPlayer.canSeekForward();
                if (!enable)
                    fastForwardButton.setEnabled(enable);
            }
        } catch (IncompatibleClassChangeError ex) {
            // A player without these methods leaves the buttons unchanged.
        }
    }

    private void updateNavButtons() {
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            // A button with no listener is disabled rather than clickable.
            nextButton.setEnabled(nextListener != null);
        }

        if (prevButton != null) {
            prevButton.setOnClickListener(prevListener);
            prevButton.setEnabled(prevListener != null);
        }

    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout (3600000 ms) keeps the controls up during the drag, and removing
            // message 2 stops the refresh loop from moving the thumb.
            show(3600000);
            dragging = true;

            handler.removeMessages(2);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes made by updateProgress are not user changes, so they never seek.
            if (!fromuser) {

                return;
            }

            // Turns per-mille back into milliseconds in long arithmetic: progress 250 of a 120000
            // ms duration seeks to 30000. Each user move seeks at once, not only on release.
            long newposition = ((long) mediaPlayer.getDuration() * progress) / 1000L;
            mediaPlayer.seekTo((int) newposition);
            if (currentTimeText != null)
                currentTimeText.setText(formatTime((int) newposition));
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // dragging is cleared first so that updateProgress and the handler loop work again;
            // message 2 restarts the refresh.
            dragging = false;

            updateProgress();
            updatePlayPauseButton();
            show(3000);

            handler.sendEmptyMessage(2);
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        // Even when enabling, next and previous stay disabled without a listener, and
        // updateButtonStates then disables what the player cannot do.
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (fastForwardButton != null) {
            fastForwardButton.setEnabled(enabled);
        }
        if (rewindButton != null) {
            rewindButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            nextButton.setEnabled(enabled && nextListener != null);
        }
        if (prevButton != null) {
            prevButton.setEnabled(enabled && prevListener != null);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        updateButtonStates();
        super.setEnabled(enabled);
    }

    private OnClickListener rewListener = new OnClickListener() {
        public void onClick(View v) {
            int pos = mediaPlayer.getCurrentPosition();
            pos -= 5000; // milliseconds
            // The bar is refreshed at once instead of waiting for the next tick; fast-forward
            // below does the same with 15 s.
            mediaPlayer.seekTo(pos);
            updateProgress();

            show(3000);
        }
    };

    private OnClickListener fastForwardListener = new OnClickListener() {
        public void onClick(View v) {
            int pos = mediaPlayer.getCurrentPosition();
            pos += 15000; // milliseconds
            mediaPlayer.seekTo(pos);
            updateProgress();

            show(3000);
        }
    };

    public void hide() {
        // Without an anchor, show never added the window, so there is nothing to remove.
        if (anchorView == null) {
            return;
        }

        if (showing) {
            try {
                // The refresh loop stops before the decor view is removed. A view that is not
                // attached throws IllegalArgumentException, which is only logged, and showing is
                // cleared either way.
                handler.removeMessages(2);
                windowManager.removeView(decorView);
            } catch (IllegalArgumentException ex) {
                Log.w("myMediaController", "already removed");
            }
            showing = false;
        }
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        // The handlers other than updateProgress call the player with no null check, so this must
        // run before show or any input.
        mediaPlayer = player;
        updatePlayPauseButton();
    }

    public void show(int timeout) {
        // The window is added only on the first show after an anchor is set. Later calls only
        // refresh the button, restart the refresh loop and reset the timer.
        if (!showing && anchorView != null) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            updateButtonStates();

            int[] anchorPos = new int[2];
            anchorView.getLocationOnScreen(anchorPos);

            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.gravity = Gravity.TOP;
            // Same width as the anchor, at x 0 with top gravity.
            p.width = anchorView.getWidth();
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.x = 0;
            // p.height is WRAP_CONTENT (-2), so y is the anchor's screen top plus its height + 2.
            // An anchor 600 px tall at the screen top gives y = 602.
            p.y = anchorPos[1] + anchorView.getHeight() - p.height;

            p.format = PixelFormat.TRANSLUCENT;
            p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            p.token = null;
            p.windowAnimations = 0;
            windowManager.addView(decorView, p);
            showing = true;
        }
        updatePlayPauseButton();
        handler.sendEmptyMessage(2);
        Message msg = handler.obtainMessage(1);
        // A timeout of 0 keeps the controls up until hide is called. Otherwise any pending hide is
        // replaced, so each call restarts the countdown.
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Times are in milliseconds, as formatTime and the 5 s and 15 s skips treat them;
     * getBufferPercentage is scaled by 10 onto the 0–1000 bar.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();
    }

    /**
     * Set the Next and Previous button listeners.
     *
     * @param next     The listener for the next button.
     * @param previous The listener for the previous button.
     */
    public void setPrevNextListeners(OnClickListener next, OnClickListener previous) {
        // hasPrevNextListeners lets a later bindViews keep these buttons visible. If views are
        // already bound, they are wired now and, outside compact mode, shown.
        nextListener = next;
        prevListener = previous;
        hasPrevNextListeners = true;

        if (rootView != null) {
            updateNavButtons();

            if (nextButton != null && !compactMode) {
                nextButton.setVisibility(View.VISIBLE);
            }
            if (prevButton != null && !compactMode) {
                prevButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void show() {
        show(3000);
    }

    /**
     * Both are null until setPrevNextListeners runs, and a null listener keeps its button
     * disabled.
     */
    private View.OnClickListener nextListener;
    private View.OnClickListener prevListener;
}
