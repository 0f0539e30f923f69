/*
 * Web dialog that loads the sign-in page centred and turns the back-transparency flag off, all set
 * in an instance initializer.
 */
package happy.ui.voice.df;

import android.view.Gravity;

import happy.util.ApiUrls;

public class SignDF extends WebViewDF {
    {
        createWithUrl( ApiUrls.getSignInUrl());
        gravity = Gravity.CENTER;
        isBackTrans = false;
    }
}
