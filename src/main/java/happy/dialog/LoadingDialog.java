/*
 * Shared loading indicator kept in one static instance, tied to the context it was created for.
 * show reuses that instance for the same context, or dismisses and replaces it when called with a
 * different context, and shows it only if it is not already showing. dismissLoading closes it. A
 * dismiss listener clears the static field when the dismissed dialog is still the current one.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zalveren.live.R;

public class LoadingDialog extends Dialog {

    private static LoadingDialog instance;

    /**
     * Set only by getInstance, and compared by reference with the context of the caller.
     */
    private Context owner;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.loading_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public static void show(Context activity) {
        Dialog loadingDialog = LoadingDialog.getInstance(activity);
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_dialog);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This check stops an older dialog's dismiss from clearing a newer instance
                // created for another context.
                if (instance == dialog) {
                    instance = null;
                }
            }
        });
    }


    private static LoadingDialog getInstance(Context activity) {
        if (instance != null && instance.owner != activity) {
            // Failures while dismissing the old dialog are ignored, so a new one can still be
            // created.
            try {
                if (instance.isShowing()) {
                    instance.dismiss();
                }
            } catch (Exception e) {

            }
            instance = null;
        }
        if (instance == null) {
            instance = new LoadingDialog(activity);
            instance.owner = activity;
        }
        return instance;
    }

    /**
     * Does nothing when no instance exists or it is not showing; exceptions are swallowed.
     */
    public static void dismissLoading() {
        try {
            if (instance != null) {
                if (instance.isShowing()) {
                    instance.dismiss();
                    instance.cancel();
                }
            }
        } catch (Exception e) {

        }

    }
}
