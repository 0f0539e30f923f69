package happy.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

/**
 * Settings row for one runtime permission, or for several that one switch covers. The switch is
 * on only while all of them are granted. The app cannot grant or revoke them itself, so a tap
 * opens the app's page in the system settings instead of toggling, and the state is read again
 * when the window regains focus.
 */
public class PermissionSwitch extends SwitchCompat {

    private String[] permissions = new String[0];

    public PermissionSwitch(Context context) {
        super(context);
    }

    public PermissionSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The row is labelled with the system's name for the first permission.
     */
    public void bindPermission(String... permissions) {
        this.permissions = permissions;
        PackageManager packageManager = getContext().getPackageManager();
        try {
            setText(packageManager.getPermissionInfo(permissions[0], 0).loadLabel(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            setText(permissions[0]);
        }
        refreshState();
    }

    private void refreshState() {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(getContext(), permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        setChecked(granted);
    }

    @Override
    public boolean performClick() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getContext().getPackageName(), null));
        getContext().startActivity(intent);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            refreshState();
        }
    }
}
