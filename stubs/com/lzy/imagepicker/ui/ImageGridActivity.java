// Stand-in for com.lzy.imagepicker.ui.ImageGridActivity (lzy ImagePicker), which no registry serves. The gallery
// and camera are devices, so this plain activity shows nothing: it returns the images it is handed.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Picks images: the ArrayList of ImageItem handed in the starting intent under "extra_result_items" comes back
 * as the result under the same key, with result code 1004 (only the first image when the picker is not in multi
 * mode). Handed nothing, it finishes with RESULT_CANCELED.
 */
public class ImageGridActivity extends Activity {

    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int RESULT_CODE_ITEMS = 1004;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<ImageItem> handed = (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRA_RESULT_ITEMS);
        if (handed == null || handed.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<ImageItem> picked = ImagePicker.getInstance().isMultiMode() ? handed : new ArrayList<>(handed.subList(0, 1));
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_ITEMS, picked);
            setResult(RESULT_CODE_ITEMS, data);
        }
        finish();
    }
}
