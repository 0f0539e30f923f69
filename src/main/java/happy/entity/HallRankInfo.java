/*
 * Parses one ranking entry from a server JSON object into fixed fields. For nickname, photo, rank,
 * score, sex and consumption level, the constructor accepts either of two key names and prefers
 * the first. The follow flag is never read from JSON and is only changed through its setter.
 */
package happy.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HallRankInfo {

    private int rank;
    private String headimg;
    private String nickname;
    private String sex;
    private int useridx;
    private long loveliness;
    private int ConsumptionLevel;
    private int level;
    /**
     * The constructor never sets this flag, so it stays false until setIsfollowed is called.
     */
    private boolean isfollowed;
    /**
     * Both stay 0 unless the JSON carries usable NumberLevel and NumberColor values.
     */
    private int cutelevel = 0;
    private int cutecolor = 0;


    /**
     * nickname, headimg and rank stay null or 0 when neither of their keys exists. useridx and
     * level, and the fallback keys for loveliness, sex and consumption level, are read with getX,
     * so a missing key throws JSONException and no object is built.
     */
    public HallRankInfo(JSONObject obj) throws JSONException {
        if (obj.has("myname")) {
            nickname = obj.getString("myname");
        } else if (obj.has("nickname")) {
            nickname = obj.getString("nickname");
        }

        useridx = obj.getInt("useridx");

        if (obj.has("myphoto")) {
            headimg = obj.getString("myphoto");
        } else if (obj.has("headimg")) {
            headimg = obj.getString("headimg");
        }

        if (obj.has("indexid")) {
            rank = obj.getInt("indexid");
        } else if (obj.has("rank")) {
            rank = obj.getInt("rank");
        }

        // "num" wins when both keys exist. Without it, "loveliness" is required.
        if (obj.has("num")) {
            loveliness = obj.getLong("num");
        } else {
            loveliness = obj.getLong("loveliness");
        }

        if (obj.has("mysex")) {
            sex = obj.getString("mysex");
        } else {
            sex = obj.getString("sex");
        }

        if (obj.has("mob_level")) {
            ConsumptionLevel = obj.getInt("mob_level");
        } else {
            ConsumptionLevel = obj.getInt("consumptionlevel");
        }
        level = obj.getInt("level");


        // optInt gives 0 when NumberLevel is absent or not numeric.
        cutelevel = obj.optInt("NumberLevel");
        // Without the NumberColor key the colour keeps its field default of 0.
        if (obj.has("NumberColor")) {
            String colorstr = obj.optString("NumberColor");
            // The literal text "null" is rejected along with empty text, because optString turns a
            // JSON null into that string.
            if (!TextUtils.isEmpty(colorstr) && !colorstr.equals("null")) {
                // Subtracting 0x1000000 from a six-digit hex value sets the top byte to FF. For
                // example, "FF0000" is 16711680, and minus 16777216 it is -65536, which is
                // 0xFFFF0000. Text that cannot be parsed leaves cutecolor at 0.
                try {
                    int color = Integer.valueOf(colorstr, 16) - 0x1000000;
                    cutecolor = color;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    cutecolor = 0;
                }
            } else {
                cutecolor = 0;
            }

        }

    }

    public int getConsumptionLevel() {
        return ConsumptionLevel;
    }

    public int getCutecolor() {
        return cutecolor;
    }

    public int getCutelevel() {
        return cutelevel;
    }

    public String getHeadimg() {
        return headimg;
    }

    public int getLevel() {
        return level;
    }

    public long getLoveliness() {
        return loveliness;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRank() {
        return rank;
    }

    public String getSex() {
        return sex;
    }

    public int getUseridx() {
        return useridx;
    }

    public boolean isIsfollowed() {
        return isfollowed;
    }

    public void setConsumptionLevel(int consumptionLevel) {
        ConsumptionLevel = consumptionLevel;
    }

    public void setCutecolor(int cutecolor) {
        this.cutecolor = cutecolor;
    }

    public void setCutelevel(int cutelevel) {
        this.cutelevel = cutelevel;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public void setIsfollowed(boolean isfollowed) {
        this.isfollowed = isfollowed;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLoveliness(long loveliness) {
        this.loveliness = loveliness;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUseridx(int useridx) {
        this.useridx = useridx;
    }

}
