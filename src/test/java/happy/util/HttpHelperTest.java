package happy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import standin.ApiServer;
import standin.Store;

/** HttpHelper's requests (run by HttpReplaceUtils on RxHttp) against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {
    private ApiServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(new Store());
        // The port comes from start's return value, so the URL always points at this test's own
        // server.
        base = "http://127.0.0.1:" + server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper every 20 ms so callbacks posted to it can run, and stops once done is
     * nonzero or after 10 s. A recorded status of 0 would read as no callback.
     */
    private static void waitFor(AtomicInteger done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (done.get() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no callback", done.get() > 0);
    }

    @Test
    public void anHttpErrorReachesOnFailureWithItsStatus() throws Exception {
        AtomicInteger done = new AtomicInteger();
        HttpHelper.httpGet(base + "/no/such/page", new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable t) {
                // The status doubles as the done marker, so the unknown path should leave 404
                // here.
                done.set(statusCode);
            }
        });
        waitFor(done);
        assertEquals(404, done.get());
    }
}
