package com.blogspot.lanverio.tictactoe;

import java.io.IOException;
import java.io.InputStream;

/**
 * The AssetOpener interface allows to retrieve an InputStream to a file asset.
 */
public interface AssetOpener {

    /**
     * Declared to throw IOException, so every caller has to handle an asset that cannot be opened.
     */
    InputStream openAsset(String assetPath)
	    throws IOException;
}
