/*
 * Turns a pixel rectangle in a texture into 0 to 1 texture coordinates; x 128 and w 64 on a 512
 * wide texture give 0.25 to 0.375.
 */
package com.blogspot.lanverio.tictactoe;

public class CellRect {
    public final float left, top, right, bottom;

    public CellRect(Texture tex, float x, float y, float w, float h) {
        left = x / tex.width;
        top = y / tex.height;
        right = left + w / tex.width;
        bottom = top + h / tex.height;
    }
}
