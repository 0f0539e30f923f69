package happy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import com.zalveren.live.R;

/** Polling the app while its main looper runs, as the tests against the stand-ins do. */
public final class Waits {
    private Waits() {
    }

    /** Idles the main looper until done holds or millis pass; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The text of the last toast the app's ToastUtil showed, or null. */
    public static String latestToastText() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return null;
        return ((TextView) t.getView().findViewById(R.id.toast_txt)).getText().toString();
    }
}
