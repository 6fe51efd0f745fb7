/*
 * Holds one gallery entry's file name, size in bytes, path and date string, all fixed at
 * construction; PhotoActivity shows the name, size and date and passes the path to VideoActivity.
 */
package com.app.dev.team.model;

/**
 * One recording in the gallery.
 */
public class Item {

    private String name;
    private long size;
    private String path;
    private String date;
    private int type;

    public Item(String name, long size, String path, String date, int type) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.date = date;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }
}
