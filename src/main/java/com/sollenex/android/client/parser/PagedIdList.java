/*
 * Gson model for a list paged by id. Each field also accepts alternate key spellings, so one class
 * can read several response shapes.
 */
package com.sollenex.android.client.parser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedIdList<T> {

    /**
     * Expose only matters when the Gson instance excludes unannotated fields. A response lacking a
     * key leaves the list null and the numbers at zero.
     */
    @Expose
    @SerializedName(value = "list", alternate = {"items", "home_timeline"})
    private ArrayList<T> list;
    @Expose
    @SerializedName(value = "size", alternate = {"count"})
    private int size;
    @Expose
    @SerializedName(value = "next_id", alternate = {"nextId"})
    private int nextId;
    @Expose
    @SerializedName(value= "next_max_id", alternate = {"nextMaxId"})
    private int nextMaxId;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public int getNextMaxId() {
        return nextMaxId;
    }

    public void setNextMaxId(int nextMaxId) {
        this.nextMaxId = nextMaxId;
    }
}
