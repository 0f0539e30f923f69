/*
 * Holds one row of a ranking list: a user's head image, name, id and sex, a crystal total and two
 * more ints, all package-private fields behind plain getters and setters with no checks.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

/**
 * 榜单Item封装
 *
 *
 */
public class RedListItemBean implements Serializable {

    private static final long serialVersionUID = 2793023921481432363L;

    /**
     * Unset strings stay null and unset ints stay 0, so a row filled field by field shows 0 for
     * any value never supplied.
     */
    String headimg;// 头像
    String username;// 用户名昵称


    int userid;// 用户ID
    int Totalcrystal;// 海星
    int usersex;// 用户的性别
    /**
     * Baselevel and Userhat have no rule here; their getters return exactly what the setters
     * stored.
     */
    int Baselevel;
    int Userhat;

    public int getBaselevel() {
        return Baselevel;
    }

    public String getHeadimg() {
        return headimg;
    }

    public int getTotalcrystal() {
        return Totalcrystal;
    }

    public int getUserhat() {
        return Userhat;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public int getUsersex() {
        return usersex;
    }

    public void setBaselevel(int baselevel) {
        Baselevel = baselevel;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public void setTotalcrystal(int totalcrystal) {
        Totalcrystal = totalcrystal;
    }

    public void setUserhat(int userhat) {
        Userhat = userhat;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsersex(int usersex) {
        this.usersex = usersex;
    }

}
