package com.google.android.play.core.assetpacks;

import java.io.File;

/**
 * Stand-in for Play Asset Delivery's location of an installed pack: a folder of its own, holding
 * the pack's assets folder.
 */
public class AssetPackLocation {
    /** The library's value for a pack stored as files. */
    private static final int STORAGE_FILES = 0;

    private final File path;

    AssetPackLocation(File path) {
        this.path = path;
    }

    public String path() {
        return path.getPath();
    }

    public String assetsPath() {
        return new File(path, "assets").getPath();
    }

    public int packStorageMethod() {
        return STORAGE_FILES;
    }

    @Override
    public String toString() {
        return "AssetPackLocation{path=" + path + "}";
    }
}
