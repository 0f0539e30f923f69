/*
 * Wraps Android runtime permission requests for one activity and one request code.
 * requestPermissions calls onGranted at once when every permission is already held, and otherwise
 * asks the system. The activity must forward its onRequestPermissionsResult here so the callback
 * learns the outcome; results for other request codes are ignored.
 */
package happy.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE};
    public static String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};

    private Activity activity;
    private int requestCode;
    private PermissionCallback2 callback;

    public PermissionHelper(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }


    public void setCallback(PermissionCallback2 callback) {
        this.callback = callback;
    }

    public void requestPermissions(String... permissions) {
        if (hasPermissions(permissions)) {
            if (callback != null)
                callback.onGranted();
        } else ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Checks every permission without stopping early. A single missing permission makes the result
     * false, and an empty list yields true.
     */
    public boolean hasPermissions(String... permissions) {
        boolean hasPermissions = true;
        for (String p : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
            }
        }
        return hasPermissions;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array leaves ok false and is reported as denied below. Otherwise
        // the first refused permission calls onDenied once and ends the loop.
        boolean ok = grantResults.length > 0;
        if (requestCode == this.requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    addDenied(permissions[i]);
                } else if (callback != null) {
                    ok = false;
                    callback.onDenied();
                    break;
                }
            }

            // With results [GRANTED, DENIED], onDenied runs at index 1 and ok becomes false, so
            // onGranted is skipped.
            if (ok && callback != null) {
                callback.onGranted();
            } else if (grantResults.length == 0 && callback != null) {
                callback.onDenied();
            }
        }
    }


    private List<String> deniedPermissions;

    private void addDenied(String name) {
        if (deniedPermissions == null)
            deniedPermissions = new ArrayList<String>();
        deniedPermissions.add(name);
    }

    public interface PermissionCallback2 {
        public void onGranted();

        public void onDenied();
    }
}
