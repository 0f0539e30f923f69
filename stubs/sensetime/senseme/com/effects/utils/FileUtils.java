/*
 * Stand-in for the file helper of the SenseTime effects SDK demo code
 * (sensetime.senseme.com.effects.utils; decompiled as b with the method e), which no registry
 * serves. Only getFilterFiles: the filter models (*.model) found in the app's assets folder of
 * that name, one FilterItem each, named after the file without its extension; the model path is
 * the asset path. The list is a new, modifiable list.
 */
package sensetime.senseme.com.effects.utils;

import android.content.Context;

import sensetime.senseme.com.effects.view.FilterItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

    public static List<FilterItem> getFilterFiles(Context context, String folder) {
        List<FilterItem> filters = new ArrayList<>();
        String[] names;
        try {
            names = context.getAssets().list(folder);
        } catch (IOException e) {
            return filters;
        }
        if (names == null) return filters;
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".model")) {
                filters.add(new FilterItem(name.substring(0, name.length() - ".model".length()), null,
                        folder + "/" + name));
            }
        }
        return filters;
    }
}
