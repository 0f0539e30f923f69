/*
 * Stand-in for the filter list entry of the SenseTime effects SDK demo code
 * (sensetime.senseme.com.effects.view; decompiled as b with fields a = name, b = model), which no
 * registry serves: a display name and the path of the filter model (null for the built-in
 * "no filter" entries the app adds).
 */
package sensetime.senseme.com.effects.view;

import android.graphics.Bitmap;

public class FilterItem {
    public String name;
    public Bitmap icon;
    public String model;

    public FilterItem(String name, Bitmap icon, String model) {
        this.name = name;
        this.icon = icon;
        this.model = model;
    }
}
