/*
 * Thin wrappers that get Glide's request manager for a Context, Activity, FragmentActivity,
 * Fragment or View and cast it to ImageRequestManager. Each cast succeeds only when the manager
 * Glide returns really is an ImageRequestManager; otherwise the call throws ClassCastException.
 */
package happy.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class GlideHelper {
    @NonNull
    public static ImageRequestManager withContext(@NonNull Context context) {
        // Glide ties its requests to the lifecycle of the argument, so the overload chosen decides
        // when loads are paused or cleared.
        return (ImageRequestManager) com.bumptech.glide.Glide.with(context);
    }

    @NonNull
    public static ImageRequestManager withActivity(@NonNull Activity activity) {
        return (ImageRequestManager) com.bumptech.glide.Glide.with(activity);
    }
    @NonNull
    public static ImageRequestManager withFragmentActivity(@NonNull FragmentActivity activity) {
        return (ImageRequestManager) com.bumptech.glide.Glide.with(activity);
    }

    @NonNull
    public static ImageRequestManager withFragment(@NonNull Fragment fragment) {
        return (ImageRequestManager) com.bumptech.glide.Glide.with(fragment);
    }
    @NonNull
    public static ImageRequestManager withView(@NonNull View view) {
        return (ImageRequestManager) com.bumptech.glide.Glide.with(view);
    }
}
