/*
 * Holds a version number and a list of file URLs; toString serialises the object to JSON with
 * Gson. A version of 0, as set by the no-arg constructor, marks the response as empty.
 * getDownloadList turns the files into an array for DownloadTask's varargs.
 */
package com.cymefen.warsh.internet;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class Response {

    private int version;
    private ArrayList<String> files;

    public Response(int version, String message, ArrayList<String> files) {
        this.version = version;
        this.files = files;
    }

    public Response() {
        this(0, "", null);
    }

    public String[] getDownloadList() {
        // After the no-arg constructor files is null, so this call throws a NullPointerException.
        return files.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    public int getVersion() {
        return version;
    }

    public boolean isEmpty() {
        // Emptiness depends only on the version, not on the file list.
        return version == 0;
    }
}
