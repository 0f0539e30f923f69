/*
 * Holds two users' IDs, levels and names, prefixed F and T, as raw strings set through the
 * setters. The int getters turn an empty value into "0" through StringUtils2 before parsing, so an
 * unset level or ID reads as 0. Non-numeric text makes Integer.valueOf throw
 * NumberFormatException. The name getters turn empty values into blank strings.
 */
package happy.entity;

import happy.util.StringUtils2;

/**
 *
 * 信息回调bean
 *
 */
public class SocketAttentionData {
    private String nTUserIdx;//用户ID
    private String FLevel;//用户级别
    private String Fname;//用户昵称

    private String nFUserIdx;
    private String FUseLevel;
    private String Tname;//用户昵称

    public int getFLevel() {
        return Integer.valueOf(StringUtils2.emptyToDefault(FLevel,"0"));
    }

    public String getFName() {
        return StringUtils2.emptyToBlank(Fname);
    }

    public int getFUseLevel() {
        return Integer.valueOf(StringUtils2.emptyToDefault(FUseLevel,"0"));
    }

    public int getFUserIdx() {
        return Integer.valueOf(StringUtils2.emptyToDefault(nFUserIdx,"0"));
    }

    public String getTName() {
        return StringUtils2.emptyToBlank(Tname);
    }

    public int getTUserIdx() {
        return Integer.valueOf(StringUtils2.emptyToDefault(nTUserIdx,"0"));
    }

    public void setFLevel(String FLevel) {
        this.FLevel = FLevel;
    }

    public void setFName(String Fname) {
        this.Fname = Fname;
    }

    public void setFUseLevel(String FUseLevel) {
        this.FUseLevel = FUseLevel;
    }

    public void setFUserIdx(String nFUserIdx) {
        this.nFUserIdx = nFUserIdx;
    }

    public void setTName(String Tname) {
        this.Tname = Tname;
    }

    public void setTUserIdx(String nTUserIdx) {
        this.nTUserIdx = nTUserIdx;
    }
}
