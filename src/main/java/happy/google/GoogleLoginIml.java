package happy.google;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Google sign-in for the login screen. startSignIn opens Google's account picker for a result;
 * the activity hands whatever comes back to handleSignInResult2, which reports to the listener.
 */
public class GoogleLoginIml {

    private static final int RC_SIGN_IN = 9001;

    private final Activity activity;
    private final SignInListener listener;
    private final GoogleSignInClient signInClient;

    public interface SignInListener {
        void onSignInResult(GoogleSignInResult result);

        void onSignInError(String errorInfo);
    }

    public GoogleLoginIml(Activity activity, SignInListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The login only needs the account id, name and photo.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .build();
        signInClient = GoogleSignIn.getClient(activity, options);
    }

    public void startSignIn() {
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Signs out of the account used last time, so the picker is shown again.
     */
    public void signOut() {
        signInClient.signOut();
    }

    /**
     * result is null for an activity result that did not come from the Google sign-in screen;
     * that is ignored.
     */
    public void handleSignInResult2(GoogleSignInResult result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            listener.onSignInResult(result);
        } else {
            listener.onSignInError(result.getStatus().toString());
        }
    }
}
