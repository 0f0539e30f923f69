/*
 * Builds an activity record from a JSON object, turning its numeric fields into ints and its date
 * strings into epoch milliseconds.
 */
package happy.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class ActiveEntity implements Serializable {

    private static final long serialVersionUID = 1438324907232728235L;

    public long startTime;
    public long endTime;

    public int order;
    public int state;
    public int roomId;
    public int displayTime;
    public int intervalTime;

    public String title;
    public String imageUrl;
    public String link;

    public ActiveEntity(JSONObject object) {
	roomId = getInt(object, "RERoomID");
	title = object.optString("RETitle");
	imageUrl = object.optString("REImageUrl");
	link = object.optString("RELink");
	// Both dates use the pattern yyyy/MM/dd HH:mm:ss; a missing key yields an empty string, which
	// fails to parse, and any failure resets both times to 0, even if the start date parsed.
	try {
	    String startDate = object.optString("StartDate");
	    SimpleDateFormat format = new SimpleDateFormat(
		    "yyyy/MM/dd HH:mm:ss", Locale.CHINA);
	    startTime = format.parse(startDate).getTime();
	    String endDate = object.optString("EndDate");
	    endTime = format.parse(endDate).getTime();
	} catch (ParseException e) {
	    startTime = 0;
	    endTime = 0;
	}
	order = getInt(object, "REOrder");
	state = getInt(object, "REState");
	displayTime = getInt(object, "DisplayTime");
	intervalTime = getInt(object, "IntervalTime");
    }

    /**
     * Returns -1 unless the value is a non-empty run of digits, so "42" gives 42 while "-3" or ""
     * give -1.
     */
    public int getInt(JSONObject object, String name) {
	String value = object.optString(name);
	if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
	    return Integer.valueOf(value);
	}
	return -1;
    }
}
