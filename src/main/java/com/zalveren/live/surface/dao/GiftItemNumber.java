/*
 * Holds one SparseArray that maps an int gift id to a long array of counts; the getter hands out
 * the live map, so edits by callers change this object.
 */
package com.zalveren.live.surface.dao;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * 礼物ID对应的连击次数
 */
public class GiftItemNumber implements Serializable {


    private static final long serialVersionUID = 3636940703603069342L;
    //礼物id和Number的映射关系
    SparseArray<long[]> giftnumber = new SparseArray<>();

    public SparseArray<long[]> getGiftnumber() {
        return giftnumber;
    }

    public void setGiftnumber(SparseArray<long[]> giftnumber) {
        this.giftnumber = giftnumber;
    }

}
