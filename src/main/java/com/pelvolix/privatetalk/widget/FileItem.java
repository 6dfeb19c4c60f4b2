/*
 * Plain data row filled in for the music browser and read by FileListAdapter, which copies checked
 * onto the row view before binding it.
 */
package com.pelvolix.privatetalk.widget;

/**
 * One row of the music browser: a folder or a file.
 */
public final class FileItem extends Item {

    /** Name shown in the row. */
    public final String name;
    public String path;
    public boolean isDirectory;
    /** 11 is a filter header row, 0 a normal row. */
    public int type;
    public boolean checked;

    public FileItem(String name, String path, boolean isDirectory) {
        this.name = name;
        this.path = path;
        this.isDirectory = isDirectory;
    }
}
