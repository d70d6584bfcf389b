/*
 * Opens named files from the app's asset store as input streams, serving the AssetOpener
 * interface.
 */
package com.blogspot.lanverio.tictactoe;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetStreamOpener implements AssetOpener {
    AssetManager assets;

    public AssetStreamOpener(AssetManager assets) {
        this.assets = assets;
        String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    @Override
    public InputStream openAsset(String filename) throws IOException {
        // The caller owns and must close the returned stream; a missing file throws IOException.
        return assets.open(filename);
    }
}
