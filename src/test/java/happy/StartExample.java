/*
 * Runs the app from launch under Robolectric against local chat and API servers, then reports
 * where it ends up. The static block starts both servers before any test runs. The start test
 * agrees to the first-run page through its JS bridge and grants the permission request. It then
 * keeps building each activity the current one starts, until 5 s pass with no new start. Finally
 * it prints the visible texts and writes a PNG of the window, using findFirst and printTexts to
 * walk the view tree.
 */
package happy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import happy.ui.Start;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;
import web.bridge.JsBridge;

/**
 * The start command (see README): starts the server stand-ins, creates the app from the manifest,
 * launches the launcher activity, agrees to the first-run permission page, follows the activities
 * the app starts until it settles, prints the activity shown with its visible texts, and saves a
 * screenshot of its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    private static ApiServer api;
    private static ChatServer chat;

    static {
        // A failure here becomes ExceptionInInitializerError, so the class fails to load and the
        // test does not run.
        try {
            Store store = new Store();
            chat = new ChatServer(store);
            // The chat server uses the fixed ChatServer.PORT, while the API server binds any free
            // port (0). The port it returns is published as the live.server system property.
            chat.start(ChatServer.PORT);
            api = new ApiServer(store);
            System.setProperty("live.server", "127.0.0.1:" + api.start(0));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Test
    public void start() throws Exception {
        Activity shown = Robolectric.buildActivity(Start.class).setup().get();
        Start start = (Start) shown;
        // The first-run permission page: the user agrees, the page calls the app's JS bridge.
        WebView pageView = (WebView) findFirst(start.getWindow().getDecorView(), WebView.class);
        // The object the page reaches as jsAndroid is the one the app registered on the WebView;
        // it is called directly instead of through JavaScript.
        JsBridge page = (JsBridge) shadowOf(pageView).getJavascriptInterface("jsAndroid");
        page.intoApp();
        // Runs the work intoApp posted to the main looper, which leads to the permission request
        // answered next.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The quiet timer restarts whenever a new activity is built, so the loop ends only after 5
        // s pass with no further start.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 5000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // Only starts requested by the most recently built activity are followed.
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Fails with ClassCastException if the started component is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
        }

        System.out.println("Activity shown: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // Bitmap.createBitmap rejects a width or height of 0, so an unlaid-out window still gets a
        // 1x1 bitmap.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        api.stop();
        chat.stop();
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, or null.
     */
    private static View findFirst(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findFirst(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View v) {
        // A view that is not VISIBLE hides its whole subtree, so none of its descendants are
        // printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
