/*
 * Loads an image asset into an OpenGL ES 1.0 texture, using the GL context and asset opener
 * supplied by the game activity, and records its pixel size and current filters. The constructor
 * uploads at once, so the GL context must already be usable. bind makes this texture current for
 * drawing, and reload uploads the image again while keeping the chosen filters.
 */
package com.blogspot.lanverio.tictactoe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class Texture {
	String fileName;

	int width;
	int height;

	GlContext glSource;
	AssetOpener assetLoader;

	int minFilter;
	int magFilter;

	int textureId;

	public Texture(BaseGameActivity game, String filename) {
		glSource = game.getGlContext();
		assetLoader = game.getAssetLoader();
		this.fileName = filename;
		loadTexture();
	}

	private void loadTexture() {
		GL10 gl = glSource.getGl();
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];

		InputStream in = null;
		try {
			in = assetLoader.openAsset(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			
			width = bitmap.getWidth();
			height = bitmap.getHeight();

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			// setFilter changes whichever texture is bound, so it must run after the bind above.
			// It also stores nearest filtering as the current filters.
			setFilter(GL10.GL_NEAREST, GL10.GL_NEAREST);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		} catch (IOException e) {
			// Wraps the checked exception so constructor callers need not handle it.
			throw new RuntimeException("Couldn't load texture '"	+ fileName + "'", e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}

	public void bind() {
		glSource.getGl().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	public void setFilter(int minFilter, int magFilter) {
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		GL10 gl = glSource.getGl();
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				minFilter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				magFilter);
	}

	public void reload() {
		// loadTexture generates a new texture name and uploads the image again. It sets nearest
		// filters, so the stored ones are kept aside to be applied again.
		int min = minFilter, mag = magFilter;
		loadTexture();
		bind();
		setFilter(min, mag);
		// Unbinds so later texture calls do not change this texture by accident.
		glSource.getGl().glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}
}
