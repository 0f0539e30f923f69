/*
 * Holds one promotional item: an image address, a link and a title. setOpimageurl and setOptitle
 * turn a value starting with '/' into an absolute address by prefixing ApiUrls.BASE_URL, while
 * setOplink stores its value as given.
 */
package com.zalveren.live.surface.dao;

import com.zalveren.live.common.ApiUrls;

import java.io.Serializable;

/**
 * 运营内容封装
 *
 *
 */
public class OperatingInfo implements Serializable {
    private static final long serialVersionUID = 1603152803857921147L;
    String Opimageurl;
    String Oplink;
    String Optitle;

    public String getOpimageurl() {
        return Opimageurl;
    }

    public String getOplink() {
        return Oplink;
    }

    public String getOptitle() {
        return Optitle;
    }

    /**
     * For example '/img/a.png' is stored as BASE_URL followed by '/img/a.png'; a null argument
     * throws from startsWith.
     */
    public void setOpimageurl(String opimageurl) {
        if (opimageurl.startsWith("/"))
            Opimageurl = ApiUrls.BASE_URL + opimageurl;
        else
            Opimageurl = opimageurl;
    }

    public void setOplink(String oplink) {
        Oplink = oplink;
    }

    public void setOptitle(String optitle) {
        if (optitle.startsWith("/"))
            Optitle = ApiUrls.BASE_URL + optitle;
        else
            Optitle = optitle;
    }


}
