/*
 * A centre point plus Quad bounds built around it from width and height.
 */
package com.blogspot.lanverio.tictactoe;

public class Tile {
    public final Vector2 position;
    public final Quad bounds;

    public Tile(float x, float y, float w, float h) {
        this.position = new Vector2(x, y);
        this.bounds = new Quad(x - w / 2, y - h / 2, w, h);
    }
}
