/*
 * Holds one song's metadata (id, title, singer, name, file format and duration) in package-private
 * fields, read and written only through plain getters and setters with no checks or conversions.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

public class MusicItemInfo implements Serializable {

    private static final long serialVersionUID = -1450725674754112083L;
    /**
     * Unset fields keep Java defaults: 0 for the ints and null for the strings.
     */
    int sid;//id
    String Stitle;//歌名
    String Ssinger;//歌手
    String Sname;//歌曲名
    String Sextension;//文件格式
    /**
     * No unit is fixed here; whatever number the setter receives is returned unchanged.
     */
    int Sduration;

    public int getSduration() {
        return Sduration;
    }

    public String getSextension() {
        return Sextension;
    }

    public int getSid() {
        return sid;
    }

    public String getSname() {
        return Sname;
    }

    public String getSsinger() {
        return Ssinger;
    }

    public String getStitle() {
        return Stitle;
    }

    public void setSduration(int sduration) {
        Sduration = sduration;
    }

    public void setSextension(String sextension) {
        Sextension = sextension;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSname(String sname) {
        Sname = sname;
    }

    public void setSsinger(String ssinger) {
        Ssinger = ssinger;
    }

    public void setStitle(String stitle) {
        Stitle = stitle;
    }


}
