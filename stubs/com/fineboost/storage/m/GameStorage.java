package com.fineboost.storage.m;

import java.util.HashMap;

/**
 * Replacement for the publisher SDK's save: its archives (key to text) and the time of its last
 * upload, in seconds.
 */
public class GameStorage {
    private final HashMap<String, String> archives = new HashMap<>();
    private long time;

    public HashMap<String, String> getAllArchives() {
        return archives;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public GameStorage copy() {
        GameStorage copy = new GameStorage();
        copy.archives.putAll(archives);
        copy.time = time;
        return copy;
    }

    @Override
    public String toString() {
        return "GameStorage{time=" + time + ", archives=" + archives + "}";
    }
}
