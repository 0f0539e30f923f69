/*
 * Parses one message from a compact JSON object with short keys: Base64 nickname, id, photo,
 * identification, a timestamp in seconds and an array of content parts. The parts are kept as the
 * raw JSONArray, and MessageContentBean can turn each element object into typed fields with
 * Base64-decoded text. Neither class has setters once built.
 */
package happy.entity;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageInfo
{
    String nickname;

    int idx;

    String photo;

    String identification;

    long timestamp;

    /**
     * Kept unparsed. Each element is an object that MessageContentBean can read.
     */
    JSONArray contentBeans;


    /**
     * Leaves every field null or 0.
     */
    public MessageInfo()
    {

    }

    public JSONArray getContentBeans()
    {
        return contentBeans;
    }

    public String getIdentification()
    {
        return identification;
    }

    public int getIdx()
    {
        return idx;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getPhoto()
    {
        return photo;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public String toString()
    {
        return "MessageInfo{" +
                "nickname='" + nickname + '\'' +
                ", idx=" + idx +
                ", photo='" + photo + '\'' +
                ", identification='" + identification + '\'' +
                ", timestamp=" + timestamp +
                ", contentBeans=" + contentBeans +
                '}';
    }

    /**
     * A missing "n" decodes as the empty string. Text that is not valid Base64 makes
     * android.util.Base64.decode throw IllegalArgumentException. The decoded bytes use the
     * platform default charset.
     */
    public MessageInfo(JSONObject data)
    {
        this.nickname = new String(Base64.decode(data.optString("n")
                .getBytes(), Base64.NO_WRAP));
        this.idx = data.optInt("id");
        this.photo = data.optString("p");
        this.identification = data.optString("p2");
        // Seconds become milliseconds. Example: "ti" of 1500 gives 1500000. A missing key gives 0.
        this.timestamp = data.optLong("ti") * 1000;
        // Null when "c" is missing or is not an array.
        this.contentBeans = data.optJSONArray("c");
    }


  public static class MessageContentBean
    {
        int type;
        String content;
        String color;
        int width;
        int height;
        String linkUrl;
        boolean isNewLine;

        public MessageContentBean(JSONObject data)
        {
            // A null object leaves every field at 0, null or false.
            if (data==null)return;
            this.type = data.optInt("t");
            this.content = new String(Base64.decode(data.optString("v")
                    .getBytes(), Base64.NO_WRAP));
            this.color = data.optString("c");
            this.width = data.optInt("w");
            this.height = data.optInt("h");
            this.linkUrl = data.optString("a");
            // Any "nl" above 0 means true. A missing key counts as 0.
            this.isNewLine = data.optInt("nl", 0) > 0;
        }

        public String getColor()
        {
            return color;
        }

        public String getContent()
        {
            return content;
        }

        public int getHeight()
        {
            return height;
        }

        public String getLinkUrl()
        {
            return linkUrl;
        }

        public int getType()
        {
            return type;
        }

        public int getWidth()
        {
            return width;
        }

        public boolean isNewLine()
        {
            return isNewLine;
        }

        @Override
        public String toString()
        {
            return "MessageContentBean{" +
                    "type=" + type +
                    ", content='" + content + '\'' +
                    ", color=" + color +
                    ", width=" + width +
                    ", height=" + height +
                    ", linkUrl='" + linkUrl + '\'' +
                    ", isNewLine=" + isNewLine +
                    '}';
        }
    }
}
