/*
 * Stand-in for com.karics.library.zxing.android.CaptureActivity of the karics ZXing scanner module,
 * which no registry serves. There is no camera scanner: the activity returns the scanned text it is
 * given in the String extra "codedContent" (RESULT_OK, same extra in the result), or
 * RESULT_CANCELED when it is given none, and closes.
 */
package com.karics.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    private static final String DECODED_CONTENT_KEY = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(DECODED_CONTENT_KEY);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(DECODED_CONTENT_KEY, text));
        }
        finish();
    }
}
